/*
 * Exposes startPay to JavaScript in a WebView through @JavascriptInterface and turns its string
 * arguments into a purchase started by PayManager.startDuoBaoPurchase for the stored SDK user.
 * Before starting, it saves a short order summary to preferences and, when cards are used, builds
 * a card JSON with getCardJson.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.api.PayManager;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PayJsBridge  {
    private Activity activity;

    public PayJsBridge(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 跳转至支付界面
     */
    @JavascriptInterface
    public void startPay(String productId,String issue,String totalAmount,String productName,String cardCount,String productPrice,String cardAmount,String luckyCount,String codeNo){
        // The loading dialog is shown before the user check; when no "usersdkbean" is stored,
        // nothing else happens in this method.
        DialogHelper.showLoading(activity, "请求支付中.", true);

        ClientInfo userBean = (ClientInfo) PreferencesManager.readsharedPreferencesBean(activity, "usersdkbean");
        if(userBean!=null){
            String userId = userBean.getMem_id();

            String cardResult = "";
            // A cardCount of "0" sends an empty card string; cardCount must not be null.
            if(!cardCount.equals("0")){
                cardResult = getCardJson(cardCount,cardAmount);
            }

            // E.g. productName "A", issue "7" and luckyCount "3" store "A,7,3," with a trailing
            // comma under "DUOBAOORDER".
            String orderResult = productName+","+issue+","+luckyCount+",";
            MainApplication.preferenceHelper.setStringValueAndCommit("DUOBAOORDER", orderResult);
            PayManager.startDuoBaoPurchase(activity,userId,productId,totalAmount,codeNo,cardResult,
                    issue, productName);
        }
    }



    /**
     * E.g. count "2" and amount "10" give {"ptb":{"count":"2","amount":"10"}}; returns an empty
     * string if building the JSON fails.
     */
    public String  getCardJson(String cardCount,String cardAmount){
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            JSONObject obj2 = new JSONObject();
            obj2.put("count",cardCount);
            obj2.put("amount",cardAmount);
            obj.put("ptb",obj2);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
