/*
 * Static JSON field check: isNull covers both a missing key and JSON null, and optString covers
 * the empty text.
 */
package com.dalnelor.maingame.utilnet;

import org.json.JSONObject;

public class JsonModelParser {

    /**
     * A key that is missing, JSON null or an empty string counts as empty.
     */
    public static boolean isEmptyField(JSONObject json, String key) {
        if (json.isNull(key)) {
            return true;
        }
        return "".equals(json.optString(key));
    }
}
