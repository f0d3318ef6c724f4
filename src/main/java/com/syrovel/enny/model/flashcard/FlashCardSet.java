/*
 * Holds one flash card set's id, name, word count and learning progress, built from JSON by
 * parseFromJson; the progress can later be replaced through updateProgress.
 */
package com.syrovel.enny.model.flashcard;

import java.io.Serializable;

import org.json.JSONObject;

public class FlashCardSet implements Comparable<com.syrovel.enny.model.Thread> , Serializable{

	private static final long serialVersionUID = -4974390802101675379L;
	private String mId;
	private String mName;
	private int mToTalWord;
	/**
	 * parseFromJson does not set this field, so a parsed set reports 0 users.
	 */
	private int mTotalUser;
	private float mProgress;
	public int getToTalWord() {
		return mToTalWord;
	}
	public void setToTalWord(int mToTalWord) {
		this.mToTalWord = mToTalWord;
	}
	public String getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}

	public int getTotalUser() {
		return mTotalUser;
	}
	public float getProgress() {
		return mProgress;
	}

	public void updateProgress(float progress){
		mProgress = progress;
	}
	public static FlashCardSet parseFromJson(JSONObject jsonObject) {
		FlashCardSet flashCardSet = new FlashCardSet();
		try{
			flashCardSet.mId = jsonObject.optString("id", null);
			flashCardSet.mName = jsonObject.optString("name", "");
			// optInt converts numeric text, so "12" gives 12, while non-numeric text such as "abc"
			// or a missing key gives 0.
			flashCardSet.mToTalWord = jsonObject.optInt("total_word", 0);
			// The JSON number is read as a double and narrowed to float; a missing key gives 0.
			flashCardSet.mProgress =(float) jsonObject.optDouble("progress", 0);		
		} catch (Exception e) {
			e.printStackTrace();

		}
		return flashCardSet;
	}
	@Override
	public int compareTo(com.syrovel.enny.model.Thread arg0) {
		return 0;
	}
}
