/*
 * Account data parsed from a JSON object: id, token, name, avatar, language, follow lists,
 * notification switches, achievements and a premium-until value. parseFromJson recurses for each
 * followings and followers entry and stamps mLastUpdate with the parse time. Achievements are
 * taken from the shared static UserHistory.achivements list when it has entries, and
 * getAchivements checks that shared list again each time it is read.
 */
package com.syrovel.enny.model;

import android.text.TextUtils;

import com.syrovel.enny.model.quiz.Achivement;
import com.syrovel.enny.model.structure.UserHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = -9195767351319148644L;

    private String mId;
    private String mToken;
    private String mUsername;
    private String mAvatarUrl;
    private int mLanguageOption;

    //Client save setting notification
    private boolean localNofitication = true;
    /**
     * Both switches start true and change only when notification_settings sets them to false.
     */
    private boolean threadNofitication = true;

    private ArrayList<User> mFollowings = new ArrayList<User>();
    private ArrayList<User> mFollowers = new ArrayList<User>();
    private ArrayList<Achivement> mAchivements = new ArrayList<Achivement>();
    private Date mLastUpdate;
    /**
     * -1 means no premium_until value was parsed; otherwise it holds the number from the JSON
     * unchanged.
     */
    private long mPremiumUntil = -1L;

    /**
     * Private: instances come only from parseFromJson.
     */
    private User() {

    }

    public static User parseFromJson(JSONObject obj) {
        User result = new User();
        try {
            // An absent or empty user_id falls back to id, so {"id":"7"} gives mId "7"; with
            // neither key the id is null.
            String strId = obj.optString("user_id", null);
            if (TextUtils.isEmpty(strId)) {
                strId = obj.optString("id", null);
            }

            result.mId = strId;
            result.mToken = obj.optString("token", "");
            result.mUsername = obj.optString("username", "");
            result.mAvatarUrl = obj.optString("avatar_url", "");

            result.mLanguageOption = obj.optInt("language_id", 1);


            // When the shared list has entries the user holds that same list object, not a copy,
            // so later changes to UserHistory.achivements show through this user.
            int size = UserHistory.achivements.size();

            if (size > 0) {
                result.mAchivements = UserHistory.achivements;
            } else {
                // Otherwise the user gets seven default entries with zero values, in this fixed
                // order.
                result.mAchivements.add(new Achivement(1, 0, 0));
                result.mAchivements.add(new Achivement(2, 0, 0));
                result.mAchivements.add(new Achivement(5, 0, 0));
                result.mAchivements.add(new Achivement(6, 0, 0));
                result.mAchivements.add(new Achivement(7, 0, 0));
                result.mAchivements.add(new Achivement(4, 0, 0));
                result.mAchivements.add(new Achivement(3, 0, 0));
            }


            JSONArray followings = obj.optJSONArray("followings");
            if (followings != null) {
                for (int i = 0; i < followings.length(); i++) {
                    // getJSONObject throws on a non-object element, and the outer catch then skips
                    // the remaining lists, settings and premium value.
                    result.mFollowings.add(User.parseFromJson(followings.getJSONObject(i)));
                }
            }

            JSONArray followers = obj.optJSONArray("followers");
            if (followers != null) {
                for (int i = 0; i < followers.length(); i++) {
                    result.mFollowers.add(User.parseFromJson(followers.getJSONObject(i)));
                }
            }

            JSONObject objSetting = obj.optJSONObject("notification_settings");
            if (objSetting != null) {
                result.localNofitication = objSetting.optBoolean("sched_notify", true);
                result.threadNofitication = objSetting.optBoolean("thread_notify", true);
            }

            try {
                // The one-argument optString returns an empty string for a missing key, so the
                // length check leaves -1; "12345" parses to 12345, while "abc" throws
                // NumberFormatException and resets the value to -1.
                String premiumUntil = obj.optString("premium_until");
                if (premiumUntil.length() > 0) {
                    result.mPremiumUntil = Long.parseLong(premiumUntil);
                }

            } catch (Exception e) {

                result.mPremiumUntil = -1;
            }

            // Set last, so a parse cut short by a JSONException leaves it null.
            result.mLastUpdate = new Date();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getId() {
        return mId;
    }


    public String getToken() {
        return mToken;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public int getLanguageOption() {
        return mLanguageOption;
    }

    public void setLanguageOption(int language_enum_value) {
        mLanguageOption = language_enum_value;
    }

    public ArrayList<User> getFollowings() {
        return mFollowings;
    }

    public ArrayList<User> getFollowers() {
        return mFollowers;
    }

    public ArrayList<Achivement> getAchivements() {
        // The latest POST /user/history reply counts, whether it landed before or after this user
        // was parsed or restored.
        return UserHistory.achivements.size() > 0 ? UserHistory.achivements : mAchivements;
    }

    public Date getLastUpdate() {
        return mLastUpdate;
    }

    public boolean getLocalNotifySetting() {
        return localNofitication;
    }

    public boolean getThreadNotifySetting() {
        return threadNofitication;
    }

    public long getPremiumUntil() {
        return mPremiumUntil;
    }

    public void setPremiumUntil(long newTime) {
        mPremiumUntil = newTime;
    }
}
