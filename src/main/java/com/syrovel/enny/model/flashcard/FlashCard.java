/*
 * Holds one vocabulary flash card as eleven text fields and builds it from a server JSON object.
 * parseFromJson fills every field in one step, and the setters let other code change single fields
 * later. Each field has two getters, a plain one such as getWord and an m-prefixed one such as
 * getmWord, and both return the same field. The class is Serializable and extends BaseParcelable,
 * so a card can be passed between components.
 */
package com.syrovel.enny.model.flashcard;

import com.syrovel.enny.util.BaseParcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class FlashCard extends BaseParcelable implements Serializable{

	/**
	 * Fixed serialization version; if it changes, cards serialized under the old value no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 4360604588883210403L;
	/**
	 * Null when the JSON has no "id"; every other field that parseFromJson sets gets a non-null
	 * default instead.
	 */
	private String mId;
	private String mWord;
	private String mDefinition;
	private String mSupportMeaning;
	private String mSentence;
	private String mImage;
	private String mAudio;
	private String mSynonyms;
	private String mAntonyms;
	private String mPronunciation;
	private String mWordType;
	
	
	public String getId() {
		return mId;
	}
	public String getWord() {
		return mWord;
	}
	public String getDefinition() {
		return mDefinition;
	}
	public String getSupportMeaning() {
		return mSupportMeaning;
	}
	public String getSentence() {
		return mSentence;
	}
	public String getImage() {
		return mImage;
	}
	public String getAudio() {
		return mAudio;
	}
	public String getSynonyms() {
		return mSynonyms;
	}
	public String getAntonyms() {
		return mAntonyms;
	}
	public String getPronunciation() {
		return mPronunciation;
	}
	public String getWordType() {
		return mWordType;
	}
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public String getmWord() {
		return mWord;
	}
	public void setmWord(String mWord) {
		this.mWord = mWord;
	}
	public String getmDefinition() {
		return mDefinition;
	}
	public void setmDefinition(String mDefinition) {
		this.mDefinition = mDefinition;
	}
	public String getmSupportMeaning() {
		return mSupportMeaning;
	}
	public void setmSupportMeaning(String mSupportMeaning) {
		this.mSupportMeaning = mSupportMeaning;
	}
	public String getmSentence() {
		return mSentence;
	}
	public void setmSentence(String mSentence) {
		this.mSentence = mSentence;
	}
	public String getmImage() {
		return mImage;
	}
	public void setmImage(String mImage) {
		this.mImage = mImage;
	}
	public String getmAudio() {
		return mAudio;
	}
	public void setmAudio(String mAudio) {
		this.mAudio = mAudio;
	}
	public String getmSynonyms() {
		return mSynonyms;
	}
	public void setmSynonyms(String mSynonyms) {
		this.mSynonyms = mSynonyms;
	}
	public String getmAntonyms() {
		return mAntonyms;
	}
	public void setmAntonyms(String mAntonyms) {
		this.mAntonyms = mAntonyms;
	}
	public String getmPronunciation() {
		return mPronunciation;
	}
	public void setmPronunciation(String mPronunciation) {
		this.mPronunciation = mPronunciation;
	}
	public String getmWordType() {
		return mWordType;
	}
	public void setmWordType(String mWordType) {
		this.mWordType = mWordType;
	}
	/**
	 * Parse from JSON object.
	 * @param jsonObject
	 * @return models.
	 */
	public static FlashCard parseFromJson(JSONObject jsonObject) {
		// Each key is read with optString, so a missing key falls back to the given default
		// instead of throwing. A null jsonObject throws NullPointerException on the first read;
		// the catch below absorbs it and a card with every field null is returned.
		FlashCard flashCard = new FlashCard();
		try {
			flashCard.mId = jsonObject.optString("id", null);
			flashCard.mWord = jsonObject.optString("word", "");
			flashCard.mDefinition = jsonObject.optString("definition", "");
			flashCard.mSupportMeaning = jsonObject.optString("support_meaning", "");
			flashCard.mSentence = jsonObject.optString("sentence", "");
			flashCard.mImage = jsonObject.optString("image", "");
			flashCard.mAudio = jsonObject.optString("audio", "");
			flashCard.mSynonyms = jsonObject.optString("synonyms", "");
			flashCard.mAntonyms = jsonObject.optString("antonyms", "");
			flashCard.mPronunciation = jsonObject.optString("pronunciation", "");
			// A card without "word_type" is treated as a verb.
			flashCard.mWordType = jsonObject.optString("word_type", "verb");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flashCard;
	}
	/**
	 * Static accessor for the serialization version constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
