/*
 * Holds one decoded platform response in public fields and provides one parse method per response
 * shape, each mapping a different set of keys onto those fields. Every read turns an absent or
 * JSON-null key into 0 or "", so each field a method reaches gets a non-null value. Fields are
 * never reset, so a reused instance keeps any value the latest parse method did not touch. toJson
 * and getJsonKey both return null, so the class is only filled from JSON, as ResultDispatcher does
 * with parseStandard.
 */
package com.dalnelor.maingame.utilnet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口统一响应，parseXxx方法按各接口的返回结构读取字段。
 */
public class ApiResponse implements JsonModel {

    /**
     * Returns null, so this model offers nothing to send back as JSON.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * Reads keys "a" to "f" into code, title, description, remark, time and message in that order.
     * A JSONException stops the reads at the failing key: earlier fields stay set and later ones
     * keep their old values.
     */
    @Override
    public void fromJson(JSONObject json) {
        try {
            code = json.isNull("a") ? 0 : json.getInt("a");
            title = json.isNull("b") ? "" : json.getString("b");
            description = json.isNull("c") ? "" : json.getString("c");
            remark = json.isNull("d") ? "" : json.getString("d");
            // "e" 字段可能为空串
            if ("".equals(json.getString("e"))) {
                time = 0;
            } else {
                // A non-empty "e" that is JSON null also gives 0. Any other value must be readable
                // as a long.
                time = json.isNull("e") ? 0 : json.getLong("e");
            }
            message = json.isNull("f") ? "" : json.getString("f");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- parse 系列：按接口返回结构提取 ----

    public void parseSimple(JSONObject json) {
        // Reads code from "a", data from "b" as a string and message from "c". parseBody,
        // parseInfo and parseSummary use this same mapping.
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the long key names "code", "data" and "msg". For example,
     * {"code":1,"data":"x","msg":"ok"} gives code 1, data "x" and message "ok", while {"msg":"ok"}
     * alone gives code 0 and data "".
     */
    public void parseStandard(JSONObject json) {
        try {
            code = json.isNull(KEY_CODE) ? 0 : json.getInt(KEY_CODE);
            data = json.isNull(KEY_DATA) ? "" : json.getString(KEY_DATA);
            message = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads code from "a" and message from "b", with no data field. parseStatus, parseMessage and
     * parseResult repeat this mapping.
     */
    public void parseBasic(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            message = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keys as parseSimple, but the emptiness of "b" is decided by
     * JsonModelParser.isEmptyField rather than isNull. Any exception is swallowed without logging,
     * and fields already read stay in place.
     */
    public void parseWithBoolean(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = JsonModelParser.isEmptyField(json, FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (Exception e) {
            return;
        }
    }

    // 下单接口：data字段里是个JSON串，先取出orderNo
    public void parseOrder(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = JsonModelParser.isEmptyField(json, FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
            // An empty data ends the method here with orderNo untouched, so a previous value
            // survives on a reused instance.
            if ("".equals(data)) {
                return;
            }
            // For example, "b" holding the string {"orderNo":"A7"} gives orderNo "A7". A "b" that
            // is not valid JSON throws, and the catch returns with code, data and message already
            // set.
            JSONObject dataObj = new JSONObject(data);
            orderNo = dataObj.isNull(KEY_ORDER_NO) ? "" : dataObj.getString(KEY_ORDER_NO);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * In this shape message comes from "g" and detail from "f", unlike fromJson, where "f" is the
     * message. "d" fills remark, and "e" is turned into time the same way as in fromJson.
     */
    public void parseDetail(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            title = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            description = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
            message = json.isNull(FIELD_G) ? "" : json.getString(FIELD_G);
            remark = json.isNull(FIELD_D) ? "" : json.getString(FIELD_D);
            detail = json.isNull(FIELD_F) ? "" : json.getString(FIELD_F);
            if ("".equals(json.getString(FIELD_E))) {
                time = 0;
            } else {
                time = json.isNull(FIELD_E) ? 0 : json.getLong(FIELD_E);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the long key "code" at the top level and the other fields from a nested "user" object.
     * Both email and userEmail get the same "email" value, and "normal" is kept as a string in
     * isNormal.
     */
    public void parseUser(JSONObject json) {
        try {
            // A missing user, or one that is not an object, is null here: code is still read.
            JSONObject userJson = json.optJSONObject("user");
            code = json.isNull(KEY_CODE) ? 0 : json.getInt(KEY_CODE);
            if (userJson == null) {
                return;
            }
            userEmail = userJson.isNull(FIELD_EMAIL) ? "" : userJson.getString(FIELD_EMAIL);
            email = userJson.isNull(FIELD_EMAIL) ? "" : userJson.getString(FIELD_EMAIL);
            nickname = userJson.isNull("nickname") ? "" : userJson.getString("nickname");
            isNormal = userJson.isNull("normal") ? "" : userJson.getString("normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseStatus(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            message = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here "b" fills title instead of data.
     */
    public void parseItem(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            title = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three integer keys, each 0 when absent: "a" into code, "b" into total and "c" into
     * count, plus "d" into message. For example, {"a":1,"b":40,"c":10} gives total 40, count 10
     * and message "".
     */
    public void parseCount(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            total = json.isNull(FIELD_B) ? 0 : json.getInt(FIELD_B);
            count = json.isNull(FIELD_C) ? 0 : json.getInt(FIELD_C);
            message = json.isNull(FIELD_D) ? "" : json.getString(FIELD_D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here "b" fills orderNo, so this shape carries an order number where parseSimple carries
     * data.
     */
    public void parseTitle(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            orderNo = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseMessage(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            message = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseBody(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseInfo(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads token from "b", message from "c" and orderNo from "d".
     */
    public void parseExtended(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            token = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
            orderNo = json.isNull(FIELD_D) ? "" : json.getString(FIELD_D);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseSummary(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            data = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
            message = json.isNull(FIELD_C) ? "" : json.getString(FIELD_C);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseResult(JSONObject json) {
        try {
            code = json.isNull(FIELD_A) ? 0 : json.getInt(FIELD_A);
            message = json.isNull(FIELD_B) ? "" : json.getString(FIELD_B);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJsonKey() {
        return null;
    }

    // ---- 字段定义 ----

    private static final String KEY_CODE = "code";
    private static final String KEY_DATA = "data";
    private static final String KEY_ORDER_NO = "orderNo";
    private static final String FIELD_EMAIL = "email";
    /**
     * These short key names are shared across the parse methods, and each method gives them its
     * own meaning, so the same key lands in different fields depending on the shape.
     */
    private static final String FIELD_A = "a";
    private static final String FIELD_B = "b";
    private static final String FIELD_C = "c";
    private static final String FIELD_D = "d";
    private static final String FIELD_E = "e";
    private static final String FIELD_F = "f";
    private static final String FIELD_G = "g";

    /**
     * Set to 0 when the key is absent or null, so a missing code cannot be told apart from a real
     * 0.
     */
    public int code;
    public String token;
    public String data;
    public String nickname;
    public String email;
    public String isNormal;
    public String userEmail;

    public String title;
    public String description;
    public String remark;
    /**
     * Filled only by fromJson and parseDetail, from "e". It is 0 when that value is an empty
     * string or null.
     */
    public long time;
    /**
     * tag, extraData and extraInfo start as "", and no parse method in this class writes them.
     */
    public String tag = "";
    public String orderNo;
    public String message;
    public String extraData = "";
    public String extraInfo = "";

    /**
     * total and count are filled only by parseCount.
     */
    public int total;
    public int count;

    /**
     * Filled only by parseDetail, from "f".
     */
    public String detail;
}
