/*
 * Discussion thread parsed from a JSON object, with its author, content, creation date, counters,
 * tags and nested answers. parseFromJson reads the author from the same object through
 * User.parseFromJson, converts created_at with TimeUtil, collects tags along with a list of their
 * non-empty names, and parses each entry of answers recursively as another Thread. Threads sort by
 * creation date and are equal when their ids match.
 */
package com.syrovel.enny.model;

import android.text.TextUtils;

import com.syrovel.enny.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that provide Thread data structure
 */
public class Thread implements Comparable<Thread>, Serializable {

    private static final long serialVersionUID = 8682647377590747705L;

    /**
     * String codes for thread types; owner is "2" and following is "3", not in declaration order.
     */
    public interface ThreadType {
        String THREAD_COMMON = "1";
        String THREAD_FOLLOWING = "3";
        String THREAD_OWNER = "2";
    }

    protected String mId;
    protected User mHost;
    protected String mContent;
    protected Date mCreatedDate;
    private ArrayList<Tag> mTags = new ArrayList<Tag>();
    private ArrayList<String> mTagContents = new ArrayList<String>();
    private int mFollowingCount;
    private int mCommentCount;
    private String mQuestionId;
    private boolean mFollowing;
    private int mLanguage;
    private ArrayList<Thread> mDiscussions = new ArrayList<Thread>();

    /**
     * Protected so ThreadAnswer can extend it; other code outside the package gets instances only
     * from parseFromJson.
     */
    protected Thread() {

    }

    public static Thread parseFromJson(JSONObject obj) {
        Thread result = new Thread();
        try {
            result.mId = obj.optString("id", null);
            // User.parseFromJson prefers user_id and falls back to id, so without user_id the host
            // takes this thread's own id.
            result.mHost = User.parseFromJson(obj);
            long createdDate = obj.optLong("created_at", TimeUtil.DEFAULT_EPOCH_TIME);
            result.mCreatedDate = TimeUtil.fromEpoch(createdDate);

            result.mFollowingCount = obj.optInt("following_count", 0);
            result.mCommentCount = obj.optInt("comment_count", 0);
            result.mLanguage = obj.optInt("language_id", 1);
            result.mQuestionId = obj.optString("question_id", "");
            result.mFollowing = obj.optBoolean("following", false);
            result.mContent = obj.optString("content", "");

            // getJSONObject throws when an element is not an object; the catch below then returns
            // the thread with only what was parsed so far, skipping later tags and all answers.
            JSONArray tags = obj.optJSONArray("tags");
            if (tags != null) {
                for (int i = 0; i < tags.length(); i++) {
                    Tag tag = Tag.parseFromJson(tags.getJSONObject(i));
                    result.mTags.add(tag);
                    if (!TextUtils.isEmpty(tag.getName())) {
                        result.mTagContents.add(tag.getName());
                    }
                }
            }

            JSONArray discussions = obj.optJSONArray("answers");
            if (discussions != null) {
                for (int i = 0; i < discussions.length(); i++) {
                    // Each answer is parsed as a full Thread, so its own answers nest further.
                    result.mDiscussions.add(Thread.parseFromJson(discussions.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getId() {
        return mId;
    }

    public User getHost() {
        return mHost;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public int getLanguage() {
        return mLanguage;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    public int getFollowingCount() {
        return mFollowingCount;
    }

    public void setFollowingCount(int newCount) {
        mFollowingCount = newCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public boolean isFollowing() {
        return mFollowing;
    }

    public void setFollowing(boolean flag) {
        mFollowing = flag;
    }

    public String getContent() {
        return mContent;
    }

    public ArrayList<Tag> getTags() {
        return mTags;
    }

    public ArrayList<String> getTagContents() {
        return mTagContents;
    }

    public ArrayList<Thread> getDiscussions() {
        return mDiscussions;
    }

    @Override
    public int compareTo(Thread otherThread) {
        // Ascending by creation date, so sorting puts the oldest thread first.
        return getCreatedDate().compareTo(otherThread.getCreatedDate());
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Thread)) {
            return false;
        }

        // TextUtils.equals treats two null ids as equal, and a ThreadAnswer with the same id
        // equals a Thread.
        return TextUtils.equals(mId, ((Thread) object).mId);
    }
}
