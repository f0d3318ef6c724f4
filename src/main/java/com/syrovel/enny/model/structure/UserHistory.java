/*
 * Holds one answered question (practice type, question id, result) and parses the server's history
 * array. parseFromJsonUserHistory turns each JSON object into an entry, then for practice types 1
 * to 7 counts entries and correct ones, refilling the shared static achivements list with one
 * Achivement per type.
 */
package com.syrovel.enny.model.structure;

import com.syrovel.enny.model.quiz.Achivement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserHistory {

	private String mPraticeTypeId;
	private String mQuestionId;
	private Boolean result;
	/**
	 * Static and shared; each completed parse clears it and leaves exactly seven entries, types 1
	 * to 7 in order.
	 */
	public static ArrayList<Achivement> achivements = new ArrayList<Achivement>(); 

	public UserHistory(String praticeTypeId, String mQuestionId, Boolean result) {
		this.mPraticeTypeId = praticeTypeId;
		this.mQuestionId = mQuestionId;
		this.result = result;
	}

	public UserHistory() {

	}

	public static UserHistory parseFromJsonUserHistory(JSONArray response) {
		UserHistory userHistory = new UserHistory();
		ArrayList<UserHistory> userHistoryList = new ArrayList<UserHistory>();
		achivements.clear();
		for (int i = 0; i < response.length(); i++) {
			try {
				// One scratch object is reused for every element and copied into a new
				// UserHistory, so the returned object holds the last parsed element's fields, or
				// nulls for an empty array.
				userHistory.mPraticeTypeId = response.getJSONObject(i).optString(
						"practice_type_id", "");
				userHistory.mQuestionId = response.getJSONObject(i).optString(
						"question_id", "");
				userHistory.result = response.getJSONObject(i).optBoolean("result", false);
				userHistoryList.add(new UserHistory(userHistory.mPraticeTypeId, userHistory.mQuestionId, userHistory.result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Count answered and correct questions for each practice type 1..7
		for (int i = 1; i <= 7; i++) {
			int rightCount = 0;
			int lengthType = 0;
			for (int j = 0; j < userHistoryList.size(); j++) {
				if (Integer.valueOf(userHistoryList.get(j).getmPraticeTypeId()) == i) {
					 lengthType += 1;
					 if (userHistoryList.get(j).getResult()) {
						 rightCount += 1;
					 }
				}
			}
			// E.g. type 3 entries with results true, false, true give type 3, count 3, correct 2;
			// a type with no entries gets counts 0 and 0.
			Achivement achivement = new Achivement(i, lengthType, rightCount);
			achivements.add(achivement);
		}
		return userHistory;
	}


	public String getmPraticeTypeId() {
		return mPraticeTypeId;
	}

	public void setmPraticeTypeId(String mPraticeTypeId) {
		this.mPraticeTypeId = mPraticeTypeId;
	}

	public String getmQuestionId() {
		return mQuestionId;
	}

	public void setmQuestionId(String mQuestionId) {
		this.mQuestionId = mQuestionId;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

}
