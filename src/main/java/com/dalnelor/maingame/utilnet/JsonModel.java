/*
 * Contract for models that convert to and from JSON, each also naming its JSON key.
 */
package com.dalnelor.maingame.utilnet;

import org.json.JSONObject;

/**
 * 可与JSON互相转换的数据模型。
 */
public interface JsonModel {
    JSONObject toJson();

    void fromJson(JSONObject json);

    String getJsonKey();
}
