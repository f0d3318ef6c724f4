/*
 * Serializable value object for one subject, filled by the full constructor, the setters, or
 * parseFromJson. Every field is a String, including the order, chapter id and question type, so
 * numbers in the JSON arrive in their text form. parseFromJson leaves the id null when it is
 * absent and sets every other missing field to an empty string.
 */
package com.syrovel.enny.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Subject implements Serializable {

    private String mId;
    /**
     * Stored as text; parseFromJson turns a JSON number 2 into "2".
     */
    private String mSubjectOrder;
    private String mName;
    private String mContent;
    private String mVideoUrl;
    private String mVideoChuaBai;
    private String mExtraQuestionUrl;
    private String mChapterId;
    private String mQuestionType;

    /**
     * Arguments are stored in field order with no checks, so null arguments stay null.
     */
    public Subject(String id, String subjectOrder, String name, String content, String videoUrl, String videoChuaBai, String extraQuestionUrl, String chapterId, String questionType) {
        mId = id;
        mSubjectOrder = subjectOrder;
        mName = name;
        mContent = content;
        mVideoUrl = videoUrl;
        mVideoChuaBai = videoChuaBai;
        mExtraQuestionUrl = extraQuestionUrl;
        mChapterId = chapterId;
        mQuestionType = questionType;
    }

    public Subject() {

    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getSubjectOrder() {
        return mSubjectOrder;
    }

    public void setSubjectOrder(String subjectOrder) {
        this.mSubjectOrder = subjectOrder;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    public String getVideoChuaBai() {
        return mVideoChuaBai;
    }

    public void setVideoChuaBai(String videoChuaBai) {
        this.mVideoChuaBai = videoChuaBai;
    }

    public String getExtraQuestionUrl() {
        return mExtraQuestionUrl;
    }

    public void setExtraQuestionUrl(String extraQuestionUrl) {
        this.mExtraQuestionUrl = extraQuestionUrl;
    }

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterId(String chapterId) {
        this.mChapterId = chapterId;
    }

    public String getQuestionType() {
        return mQuestionType;
    }

    public void setQuestionType(String questionType) {
        this.mQuestionType = questionType;
    }

    /**
     * optString does not throw, so each key is read on its own: a missing video_url gives "",
     * while a missing id gives null so a caller can detect an entry without one.
     */
    public static Subject parseFromJson(JSONObject obj) {
        Subject result = new Subject();
        try {
            result.mId = obj.optString("id", null);
            result.mSubjectOrder = obj.optString("subject_order", "");
            result.mName = obj.optString("name", "");
            result.mContent = obj.optString("content", "");
            result.mVideoUrl = obj.optString("video_url", "");
            result.mVideoChuaBai = obj.optString("video_chua_bai", "");
            result.mExtraQuestionUrl = obj.optString("extra_question_url", "");
            // Read as text even when the JSON holds a number, so 5 becomes "5".
            result.mChapterId = obj.optString("chapter_id", "");
            result.mQuestionType = obj.optString("question_type", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
