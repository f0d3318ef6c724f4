/*
 * Shows one row per practice category. Each row shows the category's total question count. The
 * category type picks the row's title, icon, skill label and description from app resources. The
 * adapter reads the list it is given, by reference, and never changes it.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Practice.PracticeTypical;

import java.util.ArrayList;

public class TypicalPracticeListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Shared with the caller, so changes to it show up after the list refreshes.
	 */
	private ArrayList<PracticeTypical> mData;

	
	public TypicalPracticeListAdapter(Context context, ArrayList<PracticeTypical> data) {
		mContext = context;
		mData = data;
	}


	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}


	@Override
	public PracticeTypical getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (mData != null && mData.size() > position) {
			return mData.get(position);
		}
		return null;
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PracticeTypical practiceTypical = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Each call inflates a fresh row with no parent, and convertView is not reused.
		View view = inflater.inflate(R.layout.enny_practice_typical_item, null);
		TextView titleTextView = (TextView)view.findViewById(R.id.practice_typical_title_text_view);
		TextView descriptionTextView = (TextView)view.findViewById(R.id.practice_typical_description_text_view);
		ImageView iconImageView = (ImageView)view.findViewById(R.id.practice_typical_icon_image_view);
		TextView typicalTextView = (TextView)view.findViewById(R.id.practice_typical_type_text_view);
		TextView countTextView = (TextView)view.findViewById(R.id.practice_typical_question_count_text_view);
		// The question total is set before the type switch, so it is filled for every type.
		countTextView.setText(String.valueOf(practiceTypical.getTotalQuestions()));
		// The cases compare against Practice.PracticeTypicalType constants; a type matching none
		// of the seven cases leaves the title, icon, skill label and description as the layout
		// defines them.
		switch (practiceTypical.getType()) {
		// The photo, question-response, short-talk and short-conversation categories all carry the
		// listening skill label.
		case Practice.PracticeTypicalType.PHOTO:
			// Titles are upper-cased with String.toUpperCase, so the device's default locale
			// decides the casing.
			titleTextView.setText(mContext.getString(R.string.practice_typical_photo).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_photo));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_listening));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_photo_description));
			break;
		case Practice.PracticeTypicalType.QUESTION_ANSWER:
			titleTextView.setText(mContext.getString(R.string.practice_typical_question_response).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_question_response));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_listening));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_question_response_description));
			break;
		case Practice.PracticeTypicalType.SHORT_TALK:
			titleTextView.setText(mContext.getString(R.string.practice_typical_short_talk).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_short_talk));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_listening));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_short_talk_description));
			break;
		case Practice.PracticeTypicalType.SHORT_CONVERSATION:
			titleTextView.setText(mContext.getString(R.string.practice_typical_short_conversation).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_short_conversation));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_listening));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_short_conversation_description));
			break;
		// The incomplete-sentence and incomplete-text categories carry the grammar skill label.
		case Practice.PracticeTypicalType.INCOMPLETE_SENTENCE:
			titleTextView.setText(mContext.getString(R.string.practice_typical_incomplete_sentence).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_incompletion_sentence));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_grammar));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_incomplete_sentence_description));
			break;
		case Practice.PracticeTypicalType.INCOMPLETE_TEXT:
			titleTextView.setText(mContext.getString(R.string.practice_typical_incomplete_text).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_incompletion_text));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_grammar));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_incomplete_text_description));
			break;
		// Reading comprehension is the only category with the reading skill label, and it uses the
		// single-passage icon.
		case Practice.PracticeTypicalType.READING_COMPREHENSION:
			titleTextView.setText(mContext.getString(R.string.practice_typical_reading_comprehension).toUpperCase());
			iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.practice_single_passage));
			typicalTextView.setText(mContext.getString(R.string.practice_skill_reading));
			descriptionTextView.setText(mContext.getString(R.string.practice_typical_reading_comprehension_description));
			break;
			
		}
		return view;
	}

}
