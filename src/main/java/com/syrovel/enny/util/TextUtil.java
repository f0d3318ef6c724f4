package com.syrovel.enny.util;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Text helpers.
 */
public class TextUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Joins the text of each part with "_", so (3, "12") and ("3", 12) both give "3_12".
     */
    public static String buildFileName(Object... parts) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                name.append('_');
            }
            name.append(String.valueOf(parts[i]));
        }
        return name.toString();
    }

    /**
     * Splits "a, b,c" into [a, b, c]. Blank entries are skipped, so "" gives an empty list.
     */
    public static ArrayList<String> parseListFromJsonByComma(String text) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        if (isEmpty(text)) {
            return list;
        }
        for (String item : text.split(",")) {
            item = item.trim();
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }
}
