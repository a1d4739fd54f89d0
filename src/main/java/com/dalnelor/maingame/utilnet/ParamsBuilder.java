/*
 * Collects SDK request parameters as string pairs in one map, then renders that map two ways:
 * getParamsString gives the ordered key=value text and buildParams gives the JSON body. Callers
 * run the setters first and read either output afterwards. A setter run twice overwrites its key,
 * so only the last value counts. Keys never set are absent from both outputs rather than empty.
 */
package com.dalnelor.maingame.utilnet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * SDK请求参数。每个setter对应请求JSON中同名的键。
 */
public class ParamsBuilder {

    /**
     * Kept sorted by key, so getParamsString gives the same text whatever order the setters ran in.
     * A null value is kept as an empty string.
     */
    private final Map<String, String> params = new TreeMap<String, String>();

    /**
     * Every setter writes through here, so mapping null to "" means a setter called with null
     * still yields its key in both outputs, e.g. setCode(null) gives code= in the text.
     */
    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setImei(String imei) {
        put("imei", imei);
    }

    public void setDeviceinfo(String deviceinfo) {
        put("deviceinfo", deviceinfo);
    }

    public void setUserua(String userua) {
        put("userua", userua);
    }

    public void setFrom(String from) {
        put("from", from);
    }

    public void setAgentgame(String agentgame) {
        put("agentgame", agentgame);
    }

    public void setCode(String code) {
        put("code", code);
    }

    public void setClient_id(String client_id) {
        put("client_id", client_id);
    }

    public void setApi_token(String api_token) {
        put("api_token", api_token);
    }

    public void setIpaddrid(String ipaddrid) {
        put("ipaddrid", ipaddrid);
    }

    public void setParams_key(String params_key) {
        put("params_key", params_key);
    }

    public void setUserid(String userid) {
        put("userid", userid);
    }

    public void setUser_token(String user_token) {
        put("user_token", user_token);
    }

    public void setVersion(String version) {
        put("version", version);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPayway(String payway) {
        put("payway", payway);
    }

    public void setServer(String server) {
        put("server", server);
    }

    public void setProductname(String productname) {
        put("productname", productname);
    }

    public void setProductdesc(String productdesc) {
        put("productdesc", productdesc);
    }

    public void setAttach(String attach) {
        put("attach", attach);
    }

    public void setAmount(String amount) {
        put("amount", amount);
    }

    public void setRole(String role) {
        put("role", role);
    }

    public void setIssend(String issend) {
        put("issend", issend);
    }

    public void setSendcode(String sendcode) {
        put("sendcode", sendcode);
    }

    public void setPage(String page) {
        put("page", page);
    }

    public void setUserphone(String userphone) {
        put("userphone", userphone);
    }

    /**
     * The parameters set so far as key=value pairs joined by '&', in key order. This is the text
     * that params_key signs.
     */
    public String getParamsString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, so there is no leading or
            // trailing '&'; with no parameters set the result is the empty string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys and values are appended unencoded, in TreeMap order by String.compareTo, so
            // user_token comes before userid because '_' (95) is below 'i' (105), and appid=7 with
            // code=ab gives appid=7&code=ab.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The request body: one JSON string value per parameter set.
     */
    public JSONObject buildParams() {
        JSONObject json = new JSONObject();
        // One catch covers the whole loop, so a failure part-way would return only the pairs
        // already added; keys come only from the setters' literals and values are never null.
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Every value stays a JSON string, even for numeric fields such as amount or page,
                // so an amount of 6 is sent as "6".
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
