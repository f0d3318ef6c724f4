/*
 * Pairs a user id with a notification id and converts the pair to and from JSON.
 */
package com.syrovel.enny.model;

import org.json.JSONObject;

public class NotificationRegister {
    public String getId() {
        return mId;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(String notificationId) {
        this.mNotificationId = notificationId;
    }

    private String mId;
    private String mNotificationId;

    /**
     * Used only by parseFromJson, which fills both fields directly.
     */
    private NotificationRegister() {}

    public NotificationRegister(String userId, String notificationId) {
        mId = userId;
        mNotificationId = notificationId;
    }

    /**
     * Builds the JSON by plain string formatting; for ids u1 and abc it yields {"id":"u1",
     * "notification_id":"abc"}, and a null field becomes the quoted text null.
     */
    public String writeToJson() {
        return String.format("{\"id\":\"%s\", \"notification_id\":\"%s\"}", mId, mNotificationId);
    }

    public static NotificationRegister parseFromJson(JSONObject jsonObject) {
        NotificationRegister result = new NotificationRegister();
        try {
            // The one-argument optString gives an empty string, not null, for a missing key.
            result.mId = jsonObject.optString("id");
            result.mNotificationId = jsonObject.optString("notification_id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
