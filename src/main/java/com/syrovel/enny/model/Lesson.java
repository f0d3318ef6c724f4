/*
 * Serializable holder for a lesson's id, name, thumbnail and question type, built by the
 * constructor or by parseFromJson from a JSON object.
 */
package com.syrovel.enny.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Lesson implements Serializable {
    private String mId;
    private String mName;
    /**
     * Backs getThumbnail and setThumbnail, whose names differ from this field's spelling.
     */
    private String mThubnail;
    private Integer mQuestionType;

    public Lesson(String id, String name, String thumbnail, Integer questionType) {
        this.mId = id;
        this.mName = name;
        this.mThubnail = thumbnail;
        this.mQuestionType = questionType;
    }

    public Lesson() {

    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getThumbnail() {
        return mThubnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThubnail = thumbnail;
    }

    public Integer getQuestionType() {
        return mQuestionType;
    }

    public void setQuestionType(Integer questionType) {
        this.mQuestionType = questionType;
    }

    public static Lesson parseFromJson(JSONObject obj) {
        Lesson result = new Lesson();
        try {
            result.mId = obj.optString("id", null);
            result.mName = obj.optString("name", "");
            result.mThubnail = obj.optString("thumbnail", "");
            // The one-argument optInt falls back to 0, so a missing or non-numeric question_type
            // becomes 0, never null; a missing id stays null.
            result.mQuestionType = obj.optInt("question_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
