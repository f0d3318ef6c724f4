/*
 * Serializable value object for a chapter, filled by the full constructor, the setters, or
 * parseFromJson from a JSON object. parseFromJson does not fail on missing keys: it stores null
 * for the id, empty strings for the text fields and 0 for the two numbers.
 */
package com.syrovel.enny.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Chapter implements Serializable {
    private String mId;
    private String mName;
    private String mTargetAudience;
    private String mCourseTarget;
    private String mPrequisite;
    /**
     * Boxed Integers: the constructor and setters may store null, while parseFromJson always
     * stores a number.
     */
    private Integer mLevel;
    private Integer mCurrentSubjectId;

    public Chapter(String id, String name, String targetAudience, String courseTarget, String prequisite, Integer level, Integer currentSubjectId) {
        mId = id;
        mName = name;
        mTargetAudience = targetAudience;
        mCourseTarget = courseTarget;
        mPrequisite = prequisite;
        mLevel = level;
        mCurrentSubjectId = currentSubjectId;

    }

    public Chapter() {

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

    public String getTargetAudience() {
        return mTargetAudience;
    }

    public void setTargetAudience(String targetAudience) {
        this.mTargetAudience = targetAudience;
    }

    public String getCourseTarget() {
        return mCourseTarget;
    }

    public void setCourseTarget(String courseTarget) {
        this.mCourseTarget = courseTarget;
    }

    public String getPrequisite() {
        return mPrequisite;
    }

    public void setPrequisite(String prequisite) {
        this.mPrequisite = prequisite;
    }

    public Integer getLevel() {
        return mLevel;
    }

    public void setLevel(Integer level) {
        this.mLevel = level;
    }

    public Integer getCurrentSubjectId() {
        return mCurrentSubjectId;
    }

    public void setCurrentSubjectId(Integer currentSubjectId) {
        this.mCurrentSubjectId = currentSubjectId;
    }

    /**
     * optInt coerces numeric strings, so {"level":"3"} gives 3, while an absent or non-numeric
     * level gives 0; a missing id stays null so callers can tell it apart from an empty one.
     */
    public static Chapter parseFromJson(JSONObject obj){
        Chapter result = new Chapter() ;
        try {
            result.mId          = obj.optString("id",null);
            result.mName       = obj.optString("name", "");
            result.mTargetAudience = obj.optString("target_audience", "");
            result.mCourseTarget = obj.optString("course_target", "");
            // Read only from the key prequisite as spelled here; any other spelling in the JSON is
            // not picked up.
            result.mPrequisite =obj.optString("prequisite", "");
            result.mLevel = obj.optInt("level", 0);
            result.mCurrentSubjectId = obj.optInt("current_subject_id", 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
