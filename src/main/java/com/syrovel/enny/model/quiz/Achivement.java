/*
 * Stores, for one practice type, how many questions were viewed and how many were answered
 * correctly. The constructor sets all three counts once, and afterwards they are only read.
 */
package com.syrovel.enny.model.quiz;

import com.syrovel.enny.util.BaseParcelable;

import java.io.Serializable;

public class Achivement extends BaseParcelable implements Serializable {

	private static final long serialVersionUID = -6937517567852393340L;
	private int mPracticeTypeId;
	private int mTotalViewedQuestions;
	private int mCorrectAnswersCount;

	public Achivement(int mPracticeTypeId, int mTotalViewedQuestions,
			int mCorrectAnswersCount) {
		this.mPracticeTypeId = mPracticeTypeId;
		this.mTotalViewedQuestions = mTotalViewedQuestions;
		this.mCorrectAnswersCount = mCorrectAnswersCount;
	}
	public int getPracticeTypeId() {
		return mPracticeTypeId;
	}
	public int getCorrectAnswersCount() {
		return mCorrectAnswersCount;
	}
	public int getTotalViewedQuestions() {
		return mTotalViewedQuestions;
	}
}
