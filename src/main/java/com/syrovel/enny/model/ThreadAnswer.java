/*
 * Reduced Thread built from an answer object: only id, author, content and creation date are read,
 * and the counters, flags, tags and answers keep their defaults.
 */
package com.syrovel.enny.model;

import com.syrovel.enny.util.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ThreadAnswer extends Thread implements Serializable {

    private static final long serialVersionUID = -2497604791271063475L;

    /**
     * This static method hides Thread.parseFromJson rather than overriding it, so the class named
     * at the call decides which one runs.
     */
    public static ThreadAnswer parseFromJson(JSONObject obj) {
        ThreadAnswer result = new ThreadAnswer();
        result.mId = obj.optString("id", null);
        result.mHost = User.parseFromJson(obj);
        result.mContent = obj.optString("content", "");
        long createdDate = obj.optLong("created_at", TimeUtil.DEFAULT_EPOCH_TIME);
        result.mCreatedDate = TimeUtil.fromEpoch(createdDate);
        return result;
    }
}
