/*
 * Holds the fixed addresses the app calls, built on two hosts: HOST for the portal API and its
 * app. and m. subdomains, and the separate host in SDK_BASE_URL for login, registration, payment
 * and account endpoints. Every value is a compile-time constant made only of literals and other
 * constants, so the compiler folds each into one string and declaration order changes no value.
 * Request code passes these strings to the HTTP clients as they are, sometimes with text appended.
 */
package com.dalnelor.maingame.util;

public class ApiUrls {
	
	public final static String TOPIC_GAME_URL = "http://" + ApiUrls.HOST + "/api/app/topic_game";
	public final static String IMAGE_GROUP_DATA_URL = "http://" + ApiUrls.HOST + "/api/media/imagegroup_data";
	public final static String GIFT_DATA_URL = "http://" + ApiUrls.HOST + "/api/app/giftdata";
	public final static String GIFT_RECEIVE_URL = "http://" + ApiUrls.HOST + "/api/appgift/receive";
	public final static String RECEIVED_GIFT_DATA_URL = "http://" + ApiUrls.HOST + "/api/appgift/received_data";
	public final static String GIFT_DELETE_URL = "http://" + ApiUrls.HOST + "/api/appgift/delete";
	public final static String COMMON_INFO_URL = "http://" + ApiUrls.HOST + "/api/app/common_info";
	public final static String MEMBER_SUBSCRIBE_GIFT_URL = "http://" + ApiUrls.HOST + "/api/app/member_subscribte_gift";
	public final static String SDK_SIGNIN_URL = "http://" + ApiUrls.HOST + "/api/member/SdkSignin";
	public final static String SDK_SIGNIN_DATA_URL = "http://" + ApiUrls.HOST + "/api/member/sdksignin_data";
    public final static String UNREAD_TIDINGS_URL = "http://" + ApiUrls.HOST + "/api/app/unreadtidings";
    public final static String READ_TIDINGS_URL = "http://" + ApiUrls.HOST + "/api/app/readtidings";
    public final static String MEMBER_READ_TIDINGS_URL = "http://" + ApiUrls.HOST + "/api/member/readtidings";
    /**
     * Lives under /fapp rather than /api, unlike the other HOST endpoints around it.
     */
    public final static String DOWNLOAD_STAT_URL = "http://" + ApiUrls.HOST + "/fapp/dlstat";
	public final static String VERSION_UPDATE_URL = "http://" + ApiUrls.HOST + "/api/app/version_update";
	public final static String MESSAGE_COMMIT_URL = "http://" + ApiUrls.HOST + "/api/messageboard/commit";
	public final static String MESSAGE_DATA_URL = "http://" + ApiUrls.HOST + "/api/messageboard/msg_data";
    public final static String GIFT_USE_SCORE_RECEIVE_URL = "http://" + ApiUrls.HOST + "/api/appgiftusescore/receive";
    public final static String SHARE_RECEIVED_DATA_URL = "http://" + ApiUrls.HOST + "/api/appShare/received_data";
    /**
     * Ends with "userName=", so callers append the user name to form the full link.
     */
    public final static String INVITE_URL = "http://" + ApiUrls.HOST + "/member/invite?userName=";

    public final static String LUCK_DRAW_URL = ApiUrls.MOBILE_BASE_URL + "appH5Page/LuckDrawIndex.shtml";
    public final static String CARD_USE_URL = ApiUrls.MOBILE_BASE_URL + "appH5Page/cardUse.shtml";
    public final static String REGISTER_PRO_URL = ApiUrls.MOBILE_BASE_URL + "appH5Page/registerPro.shtml";
    public final static String HELP_INDEX_URL = ApiUrls.MOBILE_BASE_URL + "appH5Page/helpIndex.shtml";
    public final static String ABOUT_US_URL = ApiUrls.APP_BASE_URL + "aboutus.shtml";
	/**
	 * Everything built on SDK_BASE_URL goes to a different host from HOST, so the HUOSHUID cookie
	 * that ApiClient scopes to HOST is not sent here.
	 */
	public final static String SEND_SMS_CODE_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/sendSmsCode";
	public final static String APP_ID = "124";

	public final static String PLAYTIME_EXCHANGE_URL = ApiUrls.SDK_BASE_URL + "sdk/game/playtime_exchange.php";
	public final static String INTEGRAL_EXCHANGE_URL = ApiUrls.SDK_BASE_URL + "sdk/coupon/exchange_from_integral.php";
	public final static String HEARTBEAT_URL = ApiUrls.SDK_BASE_URL + "sdk/heartbeat.php";
	public final static String REGISTER_VERIFY_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Register/verify";

	public final static String RESET_PWD_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/resetPwdByMobile";
	public final static String BIND_MOBILE_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/bindMobile";
	public final static String UPDATE_PWD_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/updatePwd";

    public final static String USER_INFO_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/getUserInfo";
	public final static String CHECK_SMS_CODE_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/checkSmsCode";
	public final static String UPDATE_USER_INFO_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/updateUserInfo";
	public final static String UPDATE_AVATAR_URL = ApiUrls.SDK_BASE_URL + "index.php/Web/Api/updateAvatar";

	/**
	 * Unlike SDK_BASE_URL this has no trailing slash, so a path added to it must start with "/".
	 */
	public final static String SDK_BASE_PATH_URL = ApiUrls.SDK_BASE_URL + "sdk";
	
	public final static String SDK_INIT_URL = ApiUrls.SDK_BASE_URL + "sdk/init.php";
	public final static String RECHARGE_PTB_CREATE_URL =
			ApiUrls.SDK_BASE_URL + "sdk/order/rechargeptb/create.php";
	public final static String RECHARGE_PTB_PAY_URL =
			ApiUrls.SDK_BASE_URL + "sdk/order/rechargeptb/pay.php";
	public final static String DUOBAO_PAY_URL = ApiUrls.SDK_BASE_URL +
			"sdk/order/duobao/pay.php";

	public final static String LOGIN_URL = ApiUrls.SDK_BASE_URL + "sdk/login.php";
    public final static String LOGIN_OAUTH_URL = ApiUrls.SDK_BASE_URL + "sdk/loginOauth.php";
	public final static String LOGOUT_URL = ApiUrls.SDK_BASE_URL + "sdk/logout.php";
	
	public final static String REGISTER_MOBILE_URL = ApiUrls.SDK_BASE_URL + "sdk/registerMobile.php";
	public final static String REGISTER_NEW_URL = ApiUrls.SDK_BASE_URL + "sdk/registerNew.php";
	/**
	 * These already carry "?noencrypt=1", so a caller building a query by hand must join further
	 * parameters with "&".
	 */
	public final static String GET_COUPON_URL = ApiUrls.SDK_BASE_URL + "sdk/coupon/get_coupon.php" + "?noencrypt=1";
	public final static String GET_RELATIVE_COUPON_URL = ApiUrls.SDK_BASE_URL + "sdk/coupon/get_relative_coupon.php" + "?noencrypt=1";
	public final static String GET_COUPON_MEM_URL = ApiUrls.SDK_BASE_URL + "sdk/coupon/get_coupon_mem.php";
	public final static String PTB_INOUT_RECORD_URL = ApiUrls.SDK_BASE_URL + "sdk/ptb/get_ptb_inout_record.php" + "?noencrypt=1";
	public final static String INFO_URL = ApiUrls.SDK_BASE_URL + "sdk/info.php";
	/**
	 * The literal "?" starts the query string, so "/api/getshop/glist" after it is sent as the
	 * query, not as part of the path.
	 */
	public final static String DUOBAO_SHOP_URL = ApiUrls.SDK_BASE_URL + "duobao/?/api/getshop/glist";
    public final static String INTEGRAL_LOG_URL = ApiUrls.SDK_BASE_URL + "sdk/integral/get_integral_log.php";
	public final static String MEM_GAME_URL = ApiUrls.SDK_BASE_URL + "sdk/game/get_mem_game.php";

	/**
	 * Changing HOST moves every portal address at once, including the app. and m. bases, but not
	 * SDK_BASE_URL, which is written out in full.
	 */
	public final static String HOST = "test.gameportal.example";
	/**
	 * BASE_URL and WEB_BASE_URL hold the same string.
	 */
	public final static String BASE_URL = "http://" + HOST + "/";
	public final static String SDK_BASE_URL = "http://bak.sdk.gameservice.example/";
	public final static String WEB_BASE_URL = "http://" + HOST + "/";
	public final static String APP_BASE_URL = "http://app." + HOST + "/";
	public final static String MOBILE_BASE_URL = "http://m." + HOST + "/";

	public final static String ADV_DATA_URL = "http://" + ApiUrls.HOST + "/api/adv/data";

	public final static String RANKING_URL = "http://" + ApiUrls.HOST + "/api/app/ranking";
	
		public final static String CATALOG_LIST_URL = "http://" + ApiUrls.HOST + "/api/contentcore/catalog_list";
	public final static String SEARCH_WORD_URL = "http://" + ApiUrls.HOST + "/api/app/searchword";
	public final static String GIFT_SEARCH_WORD_URL = "http://" + ApiUrls.HOST + "/api/app/gift_searchword";
	public final static String SEARCH_DATA_URL = "http://" + ApiUrls.HOST + "/api/app/searchdata";
	public final static String DETAIL_URL = "http://" + ApiUrls.HOST + "/api/app/detail";
	public final static String SCREENSHOTS_URL = "http://" + ApiUrls.HOST + "/api/app/screenshots";
	public final static String CONTENT_DATA_URL = "http://" + ApiUrls.HOST + "/api/app/contentdata";
	public final static String SIMPLE_COMMENT_DATA_URL = "http://" + ApiUrls.HOST + "/api/simplecomment/data";
	public final static String SUBSCRIBE_URL = "http://" + ApiUrls.HOST + "/api/app/subscribe";
	public final static String UNSUBSCRIBE_URL = "http://" + ApiUrls.HOST + "/api/app/unsubscribe";
	public final static String SUBSCRIPTION_LIST_URL = "http://" + ApiUrls.HOST + "/api/app/subscription_list";
    
    public final static String TIDINGS_DATA_URL = "http://" + ApiUrls.HOST + "/api/member/tidings_data";
    public final static String MEMBER_TIDINGS_DATA_URL = "http://" + ApiUrls.HOST + "/api/app/member_tidings_data";
	public final static String SIMPLE_COMMENT_SUBMIT_URL = "http://" + ApiUrls.HOST + "/api/simplecomment/submit";
	public final static String SIMPLE_COMMENT_SUPPORT_URL = "http://" + ApiUrls.HOST + "/api/simplecomment/support";
	public final static String TAGS_DATA_URL = "http://" + ApiUrls.HOST + "/api/tags/data";
    /**
     * Resolves to the same address as CONTENT_DATA_URL.
     */
    public final static String CONTENT_DATA_ALT_URL = "http://" + ApiUrls.HOST + "/api/app/contentdata";
}
