/*
 * Shows a question with up to five radio options, A to E, and later grades the user's choice.
 * Callers fill the view through setQuestionContent, setAnswerSelectionContent and
 * setCorrectAnswer. A radio change records the chosen child index and reports it to the listener.
 * checkAnswer then locks the options, reveals each stored option text and colours the correct
 * option blue and a wrong choice red. Selection and grading share the zero-based indexes 0 to 4,
 * held in mCurrentSelectedAnswer and mCorrectAnswer.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.Practice;

public class AnswerSelectionGroupView extends LinearLayout {

	private TextView mQuestionContent;
	private RadioGroup mGroup;
	private RadioButton mButton1, mButton2, mButton3, mButton4, mButton5;
	
	/**
	 * Zero-based option index that checkAnswer compares with the current selection. It defaults to
	 * 0 (option A) if setCorrectAnswer is never called.
	 */
	private int mCorrectAnswer;
	/**
	 * -1 means nothing is chosen yet. checkAnswer then returns false and marks no option red,
	 * because -1 reaches the default branch of setWrongSelectionView.
	 */
	private int mCurrentSelectedAnswer = -1;
	
	/**
	 * Full formatted option texts kept for checkAnswer, which writes them onto the buttons even
	 * when the buttons showed only a letter.
	 */
	private String mSelectionContent1;
	private String mSelectionContent2;
	private String mSelectionContent3;
	private String mSelectionContent4;
	private String mSelectionContent5;
	
	private OnAnswerSelectedListener mOnSelectedListener;
	
	public interface OnAnswerSelectedListener {
		void onSelected(int answer);
	}
	
	public AnswerSelectionGroupView(Context context) {
		this(context, null);
	}

	public AnswerSelectionGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.enny_answer_selection_group_view, this, true);
		mGroup = (RadioGroup) findViewById(R.id.answer_selection_group_view);
		mQuestionContent = (TextView) findViewById(R.id.question_content_text_view);
		mButton1 = (RadioButton) findViewById(R.id.answer_option_1);
		mButton2 = (RadioButton) findViewById(R.id.answer_option_2);
		mButton3 = (RadioButton) findViewById(R.id.answer_option_3);
		mButton4 = (RadioButton) findViewById(R.id.answer_option_4);
		mButton5 = (RadioButton) findViewById(R.id.answer_option_5);

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button is looked up through the group's checked id rather than the
				// callback's checkedId argument.
				View radioButton = findViewById(group.getCheckedRadioButtonId());
				// All backgrounds are reset first so that only the newly chosen button keeps the
				// selected drawable.
				resetSelectionState();
				radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal_selected));
				// The stored index is the button's child position in the group, and checkAnswer
				// compares that position with mCorrectAnswer.
				int index = group.indexOfChild(radioButton);
				mCurrentSelectedAnswer = index;
				if (mOnSelectedListener != null) {
					mOnSelectedListener.onSelected(index);
				}
			}
		});
	}
	
	public void setOnAnswerSelectionClickListener (OnAnswerSelectedListener listener) {
		mOnSelectedListener = listener;
	}
	
	public void setCorrectAnswer(int correctAnswer) {
		mCorrectAnswer = correctAnswer;
	}
	
	public int getCheckedOptionId() {
		return mCurrentSelectedAnswer;
	}
	
	public void setQuestionContent(String questionContent) {
		mQuestionContent.setVisibility(View.VISIBLE);
		// The question is wrapped in bold tags and parsed as HTML, so any markup inside
		// questionContent is also rendered.
		mQuestionContent.setText(Html.fromHtml("<b>" + questionContent + "</b>"));
	}

	// Question types 1 and 2 show only the option letter until the answer is checked
	public void setAnswerSelectionContent(int questionType, int optionIndex, String content) {
		// optionIndex 0 to 4 picks buttons A to E, and any other index does nothing. For example,
		// index 2 makes button C visible and stores the testing_question_selection format filled
		// with "C" and the content.
		switch (optionIndex) {
		case 4:
			mButton5.setVisibility(View.VISIBLE);
			mSelectionContent5 = String.format(getResources().getString(R.string.testing_question_selection), "E", content);
			if (questionType == Practice.PracticeTypicalType.PHOTO || questionType == Practice.PracticeTypicalType.QUESTION_ANSWER) {
				mButton5.setText(getResources().getString(R.string.testing_selection) + " E");
			} else {
				mButton5.setText(mSelectionContent5);
			}
			break;

		case 3:
			mButton4.setVisibility(View.VISIBLE);
			mSelectionContent4 = String.format(getResources().getString(R.string.testing_question_selection), "D", content);
			if (questionType == Practice.PracticeTypicalType.PHOTO || questionType == Practice.PracticeTypicalType.QUESTION_ANSWER) {
				mButton4.setText(getResources().getString(R.string.testing_selection) + " D");
			} else {
				mButton4.setText(mSelectionContent4);
			}
			break;

		case 2:
			mButton3.setVisibility(View.VISIBLE);
			mSelectionContent3 = String.format(getResources().getString(R.string.testing_question_selection), "C", content);
			if (questionType == Practice.PracticeTypicalType.PHOTO || questionType == Practice.PracticeTypicalType.QUESTION_ANSWER) {
				mButton3.setText(getResources().getString(R.string.testing_selection) + " C");
			} else {
				mButton3.setText(mSelectionContent3);	
			}
			break;

		case 1:
			mButton2.setVisibility(View.VISIBLE);
			mSelectionContent2 = String.format(getResources().getString(R.string.testing_question_selection), "B", content);
			if (questionType == Practice.PracticeTypicalType.PHOTO || questionType == Practice.PracticeTypicalType.QUESTION_ANSWER) {
				mButton2.setText(getResources().getString(R.string.testing_selection) + " B");
			} else {
				mButton2.setText(mSelectionContent2);	
			}
			break;

		case 0:
			mButton1.setVisibility(View.VISIBLE);
			mSelectionContent1 = String.format(getResources().getString(R.string.testing_question_selection), "A", content);
			if (questionType == Practice.PracticeTypicalType.PHOTO || questionType == Practice.PracticeTypicalType.QUESTION_ANSWER) {
				mButton1.setText(getResources().getString(R.string.testing_selection) + " A");
			} else {
				mButton1.setText(mSelectionContent1);	
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called on every selection change so that earlier selection highlights are cleared.
	 */
	public void resetSelectionState() {
		mButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal));
		mButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal));
		mButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal));
		mButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal));
		mButton5.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_normal));
	}
	
	/**
	 * Disables all options so the graded state cannot change, then marks the correct option. The
	 * result is true only when the selected index equals the correct one. For example, with
	 * correct 2 and selection 0, C turns blue, A turns red and false is returned.
	 */
	public boolean checkAnswer() {
		mButton1.setEnabled(false);
		mButton2.setEnabled(false);
		mButton3.setEnabled(false);
		mButton4.setEnabled(false);
		mButton5.setEnabled(false);
		
		// Restores the full texts, including the texts of letter-only question types.
		mButton1.setText(mSelectionContent1);
		mButton2.setText(mSelectionContent2);
		mButton3.setText(mSelectionContent3);
		mButton4.setText(mSelectionContent4);
		mButton5.setText(mSelectionContent5);
		
		setCorrectSelectionView(mCorrectAnswer);
		if (mCorrectAnswer != mCurrentSelectedAnswer) {
			setWrongSelectionView(mCurrentSelectedAnswer);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets the graded selection directly, without checking a radio button or calling the listener.
	 */
	public void setSelectedOption(int selectedOption) {
		mCurrentSelectedAnswer = selectedOption;
	}

	/**
	 * Any index outside 1 to 4, including 0 and negative values, highlights option A.
	 */
	private void setCorrectSelectionView(int correctAnswer) {
		switch (correctAnswer) {
		case 4:
			mButton5.setTextColor(Color.WHITE);
			mButton5.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_blue_pressed));
			break;

		case 3:
			mButton4.setTextColor(Color.WHITE);
			mButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_blue_pressed));
			break;

		case 2:
			mButton3.setTextColor(Color.WHITE);
			mButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_blue_pressed));
			break;

		case 1:
			mButton2.setTextColor(Color.WHITE);
			mButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_blue_pressed));
			break;

		case 0:
		default:
			mButton1.setTextColor(Color.WHITE);
			mButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_blue_pressed));
			break;
		}
	}

	/**
	 * Indexes outside 0 to 4, such as the -1 for no selection, leave every button unchanged.
	 */
	private void setWrongSelectionView(int wrongAnswer) {
		switch (wrongAnswer) {
		case 4:
			mButton5.setTextColor(Color.WHITE);
			mButton5.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_red_pressed));
			break;

		case 3:
			mButton4.setTextColor(Color.WHITE);
			mButton4.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_red_pressed));
			break;

		case 2:
			mButton3.setTextColor(Color.WHITE);
			mButton3.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_red_pressed));
			break;

		case 1:
			mButton2.setTextColor(Color.WHITE);
			mButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_red_pressed));
			break;

		case 0:
			mButton1.setTextColor(Color.WHITE);
			mButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_answer_option_red_pressed));
			break;

		default:
			break;
		}
	}

}
