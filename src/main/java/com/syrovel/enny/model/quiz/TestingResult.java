/*
 * Collects the outcome of one quiz run and carries it between Android components as a Parcelable.
 * Answers arrive one at a time through addQuestionResult, which keeps the correct and wrong
 * tallies in step with the result list. The expected question count, elapsed time, practice ids
 * and flash-card data are set separately, and isTestCompleted compares the tallies with the
 * expected count. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them, so the two change together.
 */
package com.syrovel.enny.model.quiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TestingResult implements Parcelable {
	private int mCurrentPracticeId;
	private int mCurrentPracticeLevel;
	private int mCurrentPracticeType;
	private int mNextPracticeId;
	private int mTotalQuestion;
	/**
	 * Filled by addQuestionResult or the Parcel constructor; getAnswerResults returns this same
	 * list, so adding to it there leaves the tallies unchanged.
	 */
	private ArrayList<QuestionResult> mQuestionResults;
	private int mTotalCorrectAnswers;
	private int mTotalWrongAnswer;
	private float mTestTimeInMinute;
	/**
	 * Kept as an int; isFlashCardQuizMode treats only 1 as flash-card mode and any other value as
	 * not.
	 */
	private int mFlashCardQuizMode;
	private String mFlashCardJsonString;
	private boolean mFromLessonDetail;

	public TestingResult() {
		mQuestionResults = new ArrayList<QuestionResult>();
	}

	public void addQuestionResult(QuestionResult result) {
		mQuestionResults.add(result);
		// Each result raises exactly one tally, so after n calls on a fresh object correct plus
		// wrong equals n.
		if (result.isCorrect())
			mTotalCorrectAnswers += 1;
		else
			mTotalWrongAnswer += 1;
	}

	public ArrayList<QuestionResult> getAnswerResults() {
		return mQuestionResults;
	}

	public int getTotalCorrectAnswers() {
		return mTotalCorrectAnswers;
	}

	public int getTotalWrongAnswers() {
		return mTotalWrongAnswer;
	}

	public int getTotalQuestion() {
		return mTotalQuestion;
	}

	public void setTotalQuestion(int totalQuestions) {
		mTotalQuestion = totalQuestions;
	}

	public float getTestTimeInMinute() {
		return mTestTimeInMinute;
	}

	public void setTestTimeInMinute(float minute) {
		mTestTimeInMinute = minute;
	}

	/**
	 * The <= counts extra answers as complete too; e.g. total 10 with 7 correct and 3 wrong gives
	 * 10 <= 10, true, and a total of 0 is complete before any answer.
	 */
	public boolean isTestCompleted() {
		// total correct + wrong
		return mTotalQuestion <= mTotalCorrectAnswers + mTotalWrongAnswer;
	}
	public void setCurrentPracticeId(int id) {
		mCurrentPracticeId = id;
	}

	public int getCurrentPracticeId() {
		return mCurrentPracticeId;
	}
	
	public void setCurrentPracticeType(int type) {
		mCurrentPracticeType = type;
	}

	public int getCurrentPracticeType() {
		return mCurrentPracticeType;
	}
	public void setCurrentPracticeLevel(int level) {
		mCurrentPracticeLevel = level;
	}

	public int getCurrentPracticeLevel() {
		return mCurrentPracticeLevel;
	}
	public void setNextPracticeId(int id) {
		mNextPracticeId = id;
	}

	public int getNextPracticeId() {
		return mNextPracticeId;
	}
	
	public boolean isFlashCardQuizMode() {
		return mFlashCardQuizMode == 1;
	}

	public void setFlashCardQuizMode(int isFlashCardQuiz) {
		mFlashCardQuizMode = isFlashCardQuiz;
	}


	/**
	 * A lesson test is loaded by subject, so its redo must start it the lesson way again.
	 */
	public boolean isFromLessonDetail() {
		return mFromLessonDetail;
	}

	public void setFromLessonDetail(boolean fromLessonDetail) {
		mFromLessonDetail = fromLessonDetail;
	}

	public String getFlashCardJsonString() {
		return mFlashCardJsonString;
	}

	public void setFlashCardJsonString(String mFlashCardJsonString) {
		this.mFlashCardJsonString = mFlashCardJsonString;
	}

	/*******************************************************************************
	 * implement Parcelable for this object
	 *******************************************************************************/
	public static final Parcelable.Creator<TestingResult> CREATOR = new Parcelable.Creator<TestingResult>() {

		@Override
		public TestingResult createFromParcel(Parcel source) {
			// Hands off to the private Parcel constructor, the only path by which other code
			// rebuilds a TestingResult from a Parcel.
			return new TestingResult(source);
		}

		@Override
		public TestingResult[] newArray(int size) {
			return new TestingResult[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Each read matches writeToParcel field for field; a change in order on one side shifts every
	 * later value.
	 */
	private TestingResult(Parcel in) {
		mCurrentPracticeId = in.readInt();
		mCurrentPracticeLevel = in.readInt();
		mCurrentPracticeType = in.readInt();
		mNextPracticeId = in.readInt();
		mTotalQuestion = in.readInt();
		// The QuestionResult class loader lets the list elements be recreated; this constructor
		// does not run the public one, so the list comes only from here.
		mQuestionResults = in.readArrayList(QuestionResult.class
				.getClassLoader());
		mTotalCorrectAnswers = in.readInt();
		mTotalWrongAnswer = in.readInt();
		mTestTimeInMinute = in.readFloat();
		mFlashCardQuizMode = in.readInt();
		mFlashCardJsonString = in.readString();
		// The boolean travels as an int, 1 for true and 0 for false.
		mFromLessonDetail = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCurrentPracticeId);
		dest.writeInt(mCurrentPracticeLevel);
		dest.writeInt(mCurrentPracticeType);
		dest.writeInt(mNextPracticeId);
		dest.writeInt(mTotalQuestion);
		dest.writeList(mQuestionResults);
		dest.writeInt(mTotalCorrectAnswers);
		dest.writeInt(mTotalWrongAnswer);
		dest.writeFloat(mTestTimeInMinute);
		dest.writeInt(mFlashCardQuizMode);
		dest.writeString(mFlashCardJsonString);
		dest.writeInt(mFromLessonDetail ? 1 : 0);
	}

}
