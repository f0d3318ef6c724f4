/*
 * Holds a named group of flash card sets and builds it, together with its sets, from one JSON
 * object shaped like the sample in the class comment. parseFromJson reads the group's own text
 * fields first. It then hands each element of "flashcardsets" to FlashCardSet.parseFromJson and
 * appends the results in array order.
 */
package com.syrovel.enny.model.flashcard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashCardGroup implements Serializable{
	/**
	 * {
  		"id": "group_id",
  		"name": "group_name",
  		"description": "group_description",
  		"image": "image_url",
  		"flashcardsets": [
    		{
      		"id": "flashcardset_id",
      		"name": "flashcardset_name",
      		"total_word": "abc",
      		"progress": "xyz"
    		}
   		]
	}
	 */
	private static final long serialVersionUID = 2124111120820124974L;
	private String mId;
	private String mName;
	private String mDescription;
	private String mImage;
	private String mCoutWords;
	/**
	 * Starts empty and is never reassigned, so getFlashCardSets never returns null, even when
	 * parsing stops early.
	 */
	private ArrayList<FlashCardSet> mFlashCardSets =new ArrayList<FlashCardSet>();
	public String getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
	public String getDescription() {
		return mDescription;
	}
	public String getImageUrl() {
		return mImage;
	}
	public ArrayList<FlashCardSet> getFlashCardSets() {
		return mFlashCardSets;
	}
	public static FlashCardGroup parseFromJson(JSONObject jsonObject) {
		FlashCardGroup flashCardGroup = new FlashCardGroup();
		try {
			flashCardGroup.mId = jsonObject.optString("id", null);
			flashCardGroup.mName = jsonObject.optString("name", "");
			flashCardGroup.mDescription = jsonObject.optString("description", "");
			flashCardGroup.mImage = jsonObject.optString("image", "");
			// getJSONArray throws when "flashcardsets" is missing or is not an array. The catch
			// then returns the group with its text fields set and no sets.
			JSONArray jsonArray = jsonObject.getJSONArray("flashcardsets");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i = 0; i< jsonArray.length(); i++){
					FlashCardSet flashCardSet = FlashCardSet.parseFromJson(jsonArray.getJSONObject(i));
					flashCardGroup.mFlashCardSets.add(flashCardSet);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flashCardGroup;
	}
}
