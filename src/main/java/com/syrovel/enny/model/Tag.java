/*
 * Serializable id-and-name pair, set only by parseFromJson.
 */
package com.syrovel.enny.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Tag implements Serializable {

    private static final long serialVersionUID = -2341810073439800593L;

    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static Tag parseFromJson(JSONObject obj) {
        Tag result = new Tag();
        // A missing id stays null and a missing name becomes empty, which Thread.parseFromJson
        // relies on to keep nameless tags out of its list of tag names.
        result.mId = obj.optString("id", null);
        result.mName = obj.optString("name", "");

        return result;
    }
}
