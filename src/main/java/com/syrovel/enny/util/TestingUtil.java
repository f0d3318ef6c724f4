/*
 * Builds the Android views for a quiz question. One method fills a parent ViewGroup with one
 * answer selection group per entry of the question's answer selections. Three factory methods each
 * wrap the question in a photo, question-response or reading content view. Every view is created
 * from the given Context, or from the parent's, and nothing is kept between calls.
 */
package com.syrovel.enny.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.ui.component.AnswerSelectionGroupView;
import com.syrovel.enny.ui.component.QuestionContentPhotoView;
import com.syrovel.enny.ui.component.QuestionContentQuestionResponseView;
import com.syrovel.enny.ui.component.QuestionContentReadingView;

import java.util.ArrayList;

public class TestingUtil {

    /**
     * parentView must be a ViewGroup, because each group view is cast and added to it; the
     * question is also stored as its tag so it can be read back from the view.
     * question.getAnswers() needs an entry for every selection group, since the correct answer is
     * looked up by the same index.
     */
    public static void buildAnswerSelectionGroupView(final View parentView, Question question) {
        ArrayList<String> questions = question.getQuestions();
        ArrayList<ArrayList<String>> answerSelections = question.getAnswerSelections();

        int answerSelectionGroupCount = answerSelections.size();
        parentView.setTag(question);

        Log.d("------------------------SelectionGroupCount----------------------" + answerSelectionGroupCount);

        for (int index = 0; index < answerSelectionGroupCount; index++) {
            ArrayList<String> answerSelectionGroup = answerSelections.get(index);

            // A fresh group view is made for each selection group and inserted at position index,
            // so groups keep the order of the answer selections.
            AnswerSelectionGroupView selectionGroupView = new AnswerSelectionGroupView(parentView.getContext());
            selectionGroupView.setOnAnswerSelectionClickListener(new AnswerSelectionGroupView.OnAnswerSelectedListener() {
                @Override
                public void onSelected(int selectedPosition) {
                }
            });

            selectionGroupView.setCorrectAnswer(question.getAnswers().get(index));

            // Practice type 6 shows numbered blanks instead of question text
            if (Practice.PracticeTypicalType.INCOMPLETE_TEXT == question.getPracticeType()) {
                // Both placeholders get the one-based number, so the third group (index 2) is
                // formatted with 3 and 3.
                selectionGroupView.setQuestionContent(String.format(parentView.getContext().getResources().getString(R.string.testing_question_content_incomplete_text), index + 1, index + 1));
            } else {
                // Text is set only when the question list is non-empty and this index's entry is
                // not empty; otherwise the group has no question content. A non-empty list still
                // needs an entry for every group index.
                if ((questions.size() > 0) && !TextUtils.isEmpty(questions.get(index))) {
                    // Numbered question text
                    selectionGroupView.setQuestionContent(String.format(parentView.getContext().getResources().getString(R.string.testing_question_content), index + 1, questions.get(index)));
                }
            }

            for (int subIndex = 0; subIndex < answerSelectionGroup.size(); subIndex++) {
                selectionGroupView.setAnswerSelectionContent(question.getPracticeType(), subIndex, answerSelectionGroup.get(subIndex));
            }

            ((ViewGroup) parentView).addView(selectionGroupView, index);
        }
    }


    public static View buildQuestionPhotoContent(Context context, Question question, boolean playAudioResource) {
        QuestionContentPhotoView questionContentPhotoView = new QuestionContentPhotoView(context);
        questionContentPhotoView.setContent(question, playAudioResource);
        return questionContentPhotoView;
    }

    public static View buildQuestionQuestionResponseContent(Context context, Question question, boolean playAudioResource) {
        QuestionContentQuestionResponseView questionContentQRView = new QuestionContentQuestionResponseView(context);
        // When playAudioResource is true the question's bundled audio resource is passed to the
        // view, otherwise its audio URL.
        questionContentQRView.setContent(playAudioResource ? question.getAudioResource() : question.getAudioUrl());
        return questionContentQRView;
    }

    public static View buildQuestionReadingContent(Context context, Question question) {
        QuestionContentReadingView questionContentReadingView = new QuestionContentReadingView(context);
        questionContentReadingView.setReadingContent(question.getReadingContent());
        return questionContentReadingView;
    }

}
