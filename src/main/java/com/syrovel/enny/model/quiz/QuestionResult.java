/*
 * Carries the outcome of one answered question between Android components as a Parcelable: its
 * practice type, question id, correctness and chosen option indexes.
 */
package com.syrovel.enny.model.quiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QuestionResult implements Parcelable {
	private int mPracticeTypeId;
	private String mQuestionId;
	private boolean mIsCorrect;
	private ArrayList<Integer> mSelectedOptions;
	
	public int getPracticeTypeId() {
		return mPracticeTypeId;
	}
	public String getQuestionId() {
		return mQuestionId;
	}
	
	public boolean isCorrect() {
		return mIsCorrect;
	}
	
	public ArrayList<Integer> getSelectedOptions() {
		return mSelectedOptions;
	}
	
	public QuestionResult( int prTypeId, String questionId, boolean isCorrect, ArrayList<Integer> selectedOptions){
		mPracticeTypeId = prTypeId;
		mQuestionId = questionId;
		mIsCorrect = isCorrect;
		mSelectedOptions = selectedOptions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes an int, a string, a byte and a list, in that order. The private Parcel
		// constructor must read them back in exactly the same order, or the fields get mixed up.
		dest.writeInt(mPracticeTypeId);
		dest.writeString(mQuestionId);
		// The boolean is stored as the byte 1 or 0 and read back as true for any non-zero byte.
		dest.writeByte((byte) (mIsCorrect?1:0));
		dest.writeList(mSelectedOptions);
	}
	
	private QuestionResult(Parcel in) {
		mPracticeTypeId = in.readInt();
		mQuestionId = in.readString();
		mIsCorrect = in.readByte() != 0;
		// List elements are loaded with the Integer class loader.
		mSelectedOptions = in.readArrayList(Integer.class.getClassLoader());
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<QuestionResult> CREATOR
    = new Parcelable.Creator<QuestionResult>() {
		  @Override
		  public QuestionResult createFromParcel(Parcel in) {
		      return new QuestionResult(in);
		  }
		  
		  @Override
		  public QuestionResult[] newArray(int size) {
		      return new QuestionResult[size];
		  }
		};
}
