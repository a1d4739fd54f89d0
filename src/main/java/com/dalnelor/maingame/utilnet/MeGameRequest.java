/*
 * Holds two calls for the member's game screen: fetching a page of the member's games and
 * exchanging play time for a game. Both check connectivity and build parameters signed with their
 * own method name. Both post on MainApplication.executor and dispatch the result under the same
 * "MeGameActivity" tag. Because the tag is shared, only the callback tells the two responses
 * apart.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.NetworkUtils;

public class MeGameRequest {
    /**
     * 我的游戏列表。
     * /sdk/game/get_mem_game.php
     * 的请求参数
     */
    public static void requestMemGames(final Context context, String page, final PayCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // fillCommonParams reads the device info while the parameters are built here. A later
            // change to MainApplication.deviceInfo does not reach a request that has already been
            // serialized.
            Object requestParams = buildMemGameParams(page);
            final String paramStr = requestParams.toString();
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result) {
                    ResultDispatcher.dispatch(context, "MeGameActivity", 1, result, callback);
                }
            }.executeOnExecutor(MainApplication.executor,context, ApiUrls.MEM_GAME_URL, paramStr, true, true, true, true);
        } else {//无网络走失败
            ResultDispatcher.dispatch(context, "MeGameActivity", 1, null, callback);
        }
    }

    private static Object buildMemGameParams(String page) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.setPage(page);
        // "getMemGame" is the method name signed into api_token for the games list request.
        SdkApi.fillCommonParams(builder, "getMemGame");
        return builder.buildParams();
    }

    /**
     * 兑换游戏时长
     * /sdk/game/playtime_exchange.php
     * 的请求参数
     */
    public static void requestPlaytimeExchange(final Context context, String game_id, final PayCallback callback) {
        // Without a network no task is created. The callback still gets a dispatch with a null
        // result under the same tag.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Object requestParams = buildPlaytimeExchangeParams(game_id);
            final String paramStr = requestParams.toString();
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result) {
                    ResultDispatcher.dispatch(context, "MeGameActivity", 1, result, callback);
                }
            }.executeOnExecutor(MainApplication.executor,context, ApiUrls.PLAYTIME_EXCHANGE_URL, paramStr, true, true, true, true);
        } else {//无网络走失败
            ResultDispatcher.dispatch(context, "MeGameActivity", 1, null, callback);
        }
    }

    private static Object buildPlaytimeExchangeParams(String game_id) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.setPassword(game_id);
        // "playtimeExchange" is the method name signed into api_token for this request.
        SdkApi.fillCommonParams(builder, "playtimeExchange");
        return builder.buildParams();
    }
}
