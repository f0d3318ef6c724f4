/*
 * Persistent row type for a word entry: ActiveAndroid maps each annotated field to a column of the
 * AlarmVocabulary table, and getJSonString serializes the whole object with Gson. Every field is a
 * String, so any list or path is stored already encoded as one text value, and any field may be
 * null.
 */
package com.syrovel.enny.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

@Table(name = "AlarmVocabulary")
public class AlarmVocabulary extends Model {

    /**
     * Public and null by default, unlike the other columns, which are private and reached through
     * getters and setters; it is stored as a single text value.
     */
    @Column(name = "flashCardScheduledIds")
    public String flashCardScheduledIds = null;

    /**
     * A text column filled from the constructor's id argument or setmId; it is separate from the
     * row key ActiveAndroid assigns on save.
     */
    @Column(name = "mId")
    private String mId;
    @Column(name = "mWord")
    private String mWord;
    @Column(name = "mDefinition")
    private String mDefinition;
    @Column(name = "mSupportMeaning")
    private String mSupportMeaning;
    @Column(name = "mSentence")
    private String mSentence;
    @Column(name = "mImage")
    private String mImage;
    @Column(name = "mAudio")
    private String mAudio;
    @Column(name = "mSynonyms")
    private String mSynonyms;
    @Column(name = "mAntonyms")
    private String mAntonyms;
    @Column(name = "mPronunciation")
    private String mPronunciation;
    @Column(name = "mWordType")
    private String mWordType;

    /**
     * ActiveAndroid creates instances through this no-argument constructor when loading rows, so
     * it must stay even though it sets nothing; every field then starts null.
     */
    public AlarmVocabulary() {

    }

    /**
     * Arguments map one to one onto the columns in order, with deviceAudioPath stored as mAudio
     * and wordtype as mWordType; nothing is checked, so null arguments are stored as null.
     */
    public AlarmVocabulary(String flashCardScheduledIds, String id, String word, String definition, String supportMeaning, String sentence, String image, String deviceAudioPath, String synonyms, String antonyms, String pronunciation, String wordtype) {
        this.flashCardScheduledIds = flashCardScheduledIds;

        mId = id;
        mWord = word;
        mDefinition = definition;
        mSupportMeaning = supportMeaning;
        mSentence = sentence;
        mImage = image;
        mAudio = deviceAudioPath;
        mSynonyms = synonyms;
        mAntonyms = antonyms;
        mPronunciation = pronunciation;
        mWordType = wordtype;
    }

    public String getFlashCardScheduledIds() {
        return flashCardScheduledIds;
    }

    public void setFlashCardScheduledIds(String flashCardScheduledIds) {
        this.flashCardScheduledIds = flashCardScheduledIds;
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
     * Gson reads the fields by reflection, so the JSON keys are the Java field names (here the
     * same as the column names), and a default Gson leaves null fields out.
     */
    public String getJSonString() {
        Gson gson = new Gson();
        return gson.toJson(this).toString();
    }
}
