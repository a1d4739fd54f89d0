/*
 * Runs a recharge screen where the user picks a fixed amount from a grid or types another amount,
 * chooses one of two payment types, can apply a coupon, and submits the recharge through
 * PayManager. Startup loads the stored user's coin rate and rebate rate, then the coupon list.
 * Amount edits, grid taps, coupon picks from the bottom sheet (delivered over EventBus) and the
 * user-info response all go through updateAmount, which checks the coupon and calls updatePayMoney
 * to set payMoney and couponJson. submitRecharge reads those fields, so they must be current
 * before the button is pressed. Payment outcomes come back through the static handlePayResult,
 * which relies on the static atv instance, or through onActivityResult.
 */
package com.dalnelor.maingame.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter3.RechargeAmountAdapter;
import com.dalnelor.maingame.adapter3.RechargeCardAdapter;
import com.dalnelor.maingame.api.PayManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.Binding;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.ListViewForScrollView;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.HttpClientFactory;
import com.dalnelor.maingame.utilnet.HttpRequest;
import com.dalnelor.maingame.utilnet.InfoRequest;
import com.dalnelor.maingame.utilnet.PayCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 *
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener,
		ViewInitializer {

	private TextView titleText;
	private RelativeLayout titleLeftLayout;
	private LinearLayout rechargeCardLayout;
	private TextView cardNameText;
	/**
	 * Coupon currently applied, where null means none. It is set by an EventBus selection and
	 * cleared by the sheet's no-coupon box, or by updateAmount when the amount falls below the
	 * coupon's threshold.
	 */
	public MallCardBean selectedCoupon = null;
	/**
	 * 可用的卡券列表
	 */
	private List<MallCardBean> couponList;

	private ListViewForScrollView cardList;
	private GridView moneyGrid;
	private RelativeLayout otherMoneyLayout;
	private EditText moneyEdit;
	private TextView yuwanText;
	private Button rechargeButton;

	private RelativeLayout alpLayout;
	private RelativeLayout wxLayout;

	private CheckBox wxCheck;
	private CheckBox alpCheck;
	private CheckBox otherCheck;

	private RechargeAmountAdapter moneyAdapter;
	private LinearLayout cardLinear;
	private TextView orderPayMoneyText;

	private TextView rechargeTipText;

	/**
	 * Most recently created instance, kept static so the static handlePayResult and
	 * showNoNetworkDialog can start activities and build dialogs without being passed a reference.
	 */
	private static Activity atv;

	/**
	 * 选择支付方式的类型 8-微信，3-支付宝
	 */
	private String payType = "8";

	/**
	 * 固定的充值金额列表
	 */
	private String[] amountOptions = { "30", "50", "100", "200", "300", "500",
			"1000", "其他金额" };

	/**
	 * 金额输入方式 1-输入其他金额，2-固定金额
	 */
	private int moneyInputMode = 2;

	/**
	 * 充值金额
	 */
	private String amount = "30";

	/**
	 * 应付金额
	 */
	private String payMoney = "30";

	/**
	 * Coupon payload sent with the recharge. It is empty when no coupon applies, and otherwise
	 * holds the buildCouponJson output written by updatePayMoney.
	 */
	private String couponJson = "";

	/**
	 * 每元兑多少平台币
	 */
	private int coinPerYuan = 0;

	/**
	 * 积分返利比率
	 */
	private int integralRebateRate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechaege);
		// EventBus registration comes before any request so onCardSelected can receive selections.
		// atv is set before any dialog or payment callback needs it, and views are found before
		// inItView and inItData touch them.
		EventBus.getDefault().register(this);
		atv = this;
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering events to a
		// destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Amount field text as it was just before the latest edit, restored when an edit goes over the
	 * input limit.
	 */
	private String lastInput = "";

	@Override
	public void findById() {
		alpLayout = findViewById(R.id.alp_relative);
		wxLayout = findViewById(R.id.wx_relative);
		titleText = findViewById(R.id.title_name);
		titleText.setText("充值");
		cardNameText = findViewById(R.id.card_name);
		orderPayMoneyText = findViewById(R.id.order_pay_money);
		rechargeCardLayout = findViewById(R.id.rechage_card);
		cardLinear = findViewById(R.id.card_linear);
		titleLeftLayout = findViewById(R.id.title_left_linear);
		cardList = findViewById(R.id.card_list);
		moneyGrid = findViewById(R.id.money_gridview);
		otherMoneyLayout = findViewById(R.id.orther_money);
		moneyEdit = findViewById(R.id.money_edit);
		yuwanText = findViewById(R.id.recharge_yuwan);
		rechargeButton = findViewById(R.id.recharge_button);
		wxCheck = findViewById(R.id.wx_check);
		alpCheck = findViewById(R.id.alp_check);
		rechargeTipText = findViewById(R.id.recharge_txt);

		// Clicks on these three views are routed by view id in onClick.
		titleLeftLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		rechargeCardLayout.setOnClickListener(this);
		moneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// Captured before every change so afterTextChanged can roll back.
				lastInput = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = moneyEdit.getText().toString();
				double num = 0;
				// Non-numeric text, including an empty field, leaves num at 0, so only the length
				// check can reject it.
				if (StringUtils.isNumeric(str)) {
					num = Double.parseDouble(str);
				}

				// Rejects five-digit values above 50000, such as 60000, and any text of six or
				// more characters, such as 100000. Restoring the old text fires this watcher again
				// with that value, which passes, and the caret then moves to the end.
				if (str.length() >= 6 || num > 50000) {
					// 充值金额输入限制
					Toast.makeText(RechargeActivity.this, "已是最大充值金额", Toast.LENGTH_SHORT).show();
					moneyEdit.setText(lastInput);
					moneyEdit.setSelection(moneyEdit.getText().length());
					return;
				}

				if (StringUtils.isNumeric(str)) {
					// Coins shown are the whole amount times the rate, so with a rate of 10 an
					// input of 45 shows 450. The amount then goes to updateAmount, so the coupon
					// check and the pay total follow each keystroke.
					int yuwan = Integer.parseInt(str) * coinPerYuan;
					yuwanText
							.setText(Html
									.fromHtml(coinSpanOpen
											+ yuwan
											+ coinSpanClose));
					amount = str;
					//充值金额变化
					updateAmount(amount);
				}



			}
		});

		moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (amountOptions != null) {
					if (moneyAdapter != null) {
						moneyAdapter.setSelectedIndex(position);
						moneyAdapter.notifyDataSetChanged();
					}

					// The last option is the free-input entry, and every other position holds a
					// whole number.
					String numText = amountOptions[position];
					if (position == amountOptions.length - 1) {
						//其他金额
						otherMoneyLayout.setVisibility(View.VISIBLE);
						// Refilling the field with the current amount also fires the text watcher,
						// so the coin label and totals match what is shown. Mode 1 makes the
						// submit button re-read the field.
						moneyEdit.setText(amount);
						updateAmount(amount);
						moneyInputMode = 1;
					} else {
						if (StringUtils.isNumeric(numText)) {
							int num = Integer.parseInt(numText);
							// With a rate of 10, tapping 100 shows 1000 coins and sets amount to
							// "100".
							int yuwan = coinPerYuan * num;
							yuwanText.setText(Html.fromHtml(coinSpanOpen
									+ yuwan + coinSpanClose));
							amount = "" + num;
							//充值金额变化
							updateAmount(amount);
						}

						// Mode 2 makes submit use the amount chosen here rather than the hidden
						// field.
						otherMoneyLayout.setVisibility(View.GONE);
						moneyInputMode = 2;
					}
				}
			}
		});

		wxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Checking wx unchecks alp, whose listener then sees wx checked and does nothing.
				// Unchecking wx while alp is also unchecked re-checks wx, so these listeners never
				// leave both boxes unchecked.
				if (isChecked) {
					payType = "8";
					alpCheck.setChecked(false);
					wxCheck.setChecked(true);
				} else {
					if (!alpCheck.isChecked()) {
						wxCheck.setChecked(true);
						payType = "8";
					}
				}

			}
		});

		wxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row sets the type directly and drives the boxes, and the box
				// listeners then reach the same state.
				payType = "8";
				alpCheck.setChecked(false);
				wxCheck.setChecked(true);

			}
		});

		alpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Same rules as the wx listener, with type "3".
				if (isChecked) {
					payType = "3";
					wxCheck.setChecked(false);
					alpCheck.setChecked(true);
				} else {
					if (!wxCheck.isChecked()) {
						alpCheck.setChecked(true);
						payType = "3";
					}
				}

			}
		});

		alpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = "3";
				wxCheck.setChecked(false);
				alpCheck.setChecked(true);

			}
		});
	}

	/**
	 * HTML wrapped around the coin count: the number goes in the orange span, followed by the
	 * currency label in black.
	 */
	private static final String coinSpanOpen = "<span><font color=\"#f57d27\">";
	private static final String coinSpanClose = "</span><span><font color=\"#000000\"> 平台币</span>";

	@Override
	public void inItView() {
		// The adapter shows amountOptions in grid order, so grid positions index straight into
		// that array.
		moneyAdapter = new RechargeAmountAdapter(this, amountOptions);
		moneyGrid.setAdapter(moneyAdapter);

	}

	@Override
	public void inItData() {
		// The loading dialog stays up until the coupon request started from loadUserInfo, or a
		// failure in loadUserInfo, dismisses it.
		DialogHelper.showLoading(this, "正在加载...", true);
		loadUserInfo(this);
	}

	/**
	 * Recomputes the shown total for a new amount. With no coupon it shows the amount, clears
	 * couponJson, and lets updatePayMoney repeat this for numeric input. With a coupon, it
	 * compares the whole-number amount to the coupon threshold, treating non-numeric values as 0.
	 * At or above the threshold the coupon name is shown; below it, for example amount 50 against
	 * threshold 100, a toast appears and the coupon is dropped before the total is computed.
	 */
	public void updateAmount(String amount) {
		if (selectedCoupon == null) {
			orderPayMoneyText.setText(amount);
			payMoney = "" + amount;
			couponJson = "";
			//优惠券计算
			updatePayMoney(selectedCoupon,amount);
		} else {
			int threshold = 0;
			int amountNum = 0;
			if (StringUtils.isNumeric(amount)) {
				amountNum = Integer.parseInt(amount);
			}

			if (StringUtils.isNumeric(selectedCoupon.getThreshold())) {
				threshold = Integer.parseInt(selectedCoupon.getThreshold());
			}

			if (amountNum >= threshold) {
				// 卡券有效,显示卡券信息
				if (cardNameText != null) {
					cardNameText.setText(selectedCoupon.getDesc());
				}

				if (cardNameText != null) {
					// Type "3" is shown as a discount, so money 0.8 times 10 displays as 8.0
					// followed by 折. Other types show the money followed by 元.
					if (selectedCoupon.getType().equals("3")) {
						// 文字
						if (StringUtils.isNumeric(selectedCoupon.getMoney())) {
							float zhekou = Float.parseFloat(selectedCoupon
									.getMoney()) * 10;
							cardNameText.setText(selectedCoupon.getName()
									+ zhekou + "折");
						}

					} else {
						// 文字
						cardNameText.setText(selectedCoupon.getName()
								+ selectedCoupon.getMoney() + "元");
					}

				}
			} else {
				// 卡券无效
				Toast.makeText(RechargeActivity.this,
						"卡券必须满" + selectedCoupon.getThreshold() + "元使用", Toast.LENGTH_SHORT)
						.show();
				// Clearing the coupon here makes the updatePayMoney call below charge the full
				// amount.
				selectedCoupon = null;
				if (cardNameText != null) {
					cardNameText.setText("不使用卡券");
				}
			}
			updatePayMoney(selectedCoupon,amount);
		}
	}

	/**
	 * 更新实际支付金额
	 * 
	 * @param selectedCoupon
	 */
	public void updatePayMoney(MallCardBean selectedCoupon, String amount) {

		// A non-numeric amount leaves payMoney and couponJson unchanged. The parameter shadows the
		// field, so callers pass the coupon explicitly.
		if (StringUtils.isNumeric(amount)) {
			if (selectedCoupon == null) {
				// 订单金额
				orderPayMoneyText.setText(amount);
				payMoney = "" + amount;
				couponJson = "";
			} else {
				// Results are rounded to two decimals through this format and parsed back to
				// float. So payMoney is written like "80.0", while the deducted amount keeps the
				// "20.00" form.
				DecimalFormat twoDecimals = new DecimalFormat(".00");
				if (selectedCoupon.getType().equals("3")) {
					// 折扣
					float discount = 0;
					float amountNum = 0;

					if (StringUtils.isNumeric(selectedCoupon.getMoney())) {
						discount = Float.parseFloat(selectedCoupon.getMoney());
					}

					if (StringUtils.isNumeric(amount)) {
						amountNum = Float.parseFloat(amount);
					}

					// Discount coupon, where money is the fraction paid. An amount of 100 with
					// money read as 0.8 gives a pay total of 80.0 and a deducted amount of
					// "20.00", which goes into couponJson with the coupon id.
					float payMoneyNum = Float.parseFloat(twoDecimals.format(discount
							* amountNum));
					orderPayMoneyText.setText(payMoneyNum + "");
					payMoney = payMoneyNum + "";
					// 扣去的金额
					String couponMoney = twoDecimals.format(amountNum - payMoneyNum);
					couponJson = buildCouponJson(selectedCoupon.getId(),couponMoney);
				} else {
					// 抵扣券
					float deductMoney = 0;
					float amountNum = 0;
					float residueMoney = 0;

					if (StringUtils.isNumeric(selectedCoupon.getMoney())) {
						deductMoney = Float.parseFloat(selectedCoupon.getMoney());
					}

					if (StringUtils.isNumeric(amount)) {
						amountNum = Float.parseFloat(amount);
					}

					// Deduction coupon: an amount of 100 with money 10 gives 90.0 to pay and
					// "10.00" deducted. A deduction larger than the amount, such as 50 on 30,
					// clamps the shown total and payMoney to 0. The deducted figure is the amount
					// minus the unclamped remainder, 30 - (-20) = "50.00".
					residueMoney = Float.parseFloat(twoDecimals.format(amountNum
							- deductMoney));

					if (residueMoney < 0) {
						orderPayMoneyText.setText("0");
						payMoney = "0";
					} else {
						orderPayMoneyText.setText(residueMoney + "");
						payMoney = residueMoney + "";
					}
					// 扣去的金额
					String couponMoney = twoDecimals.format(amountNum - residueMoney);
					couponJson = buildCouponJson(selectedCoupon.getId(),couponMoney);
				}
			}
		}
	}

	/**
	 * Wraps the id and deducted amount as {"coupon":{"id":...,"amount":...}}. A JSONException
	 * returns an empty string, the same value used when no coupon applies.
	 */
	public String buildCouponJson(String id, String money){

		String json = "";

		try {
			JSONObject couponJson = new JSONObject();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id",id);
			jsonObject.put("amount",money);

			couponJson.put("coupon",jsonObject);

			json = couponJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				this.finish();
				break;
			case R.id.recharge_button:
				// In free-input mode the field is re-read and must be numeric, so an empty field
				// stops submission here; in fixed mode amount was already set by the grid.
				// payMoney and couponJson are not recomputed here and come from the last
				// updateAmount call.
				if (moneyInputMode == 1) {
					if (!StringUtils.isNumeric(moneyEdit.getText().toString())) {
						Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
						return;
					}else{
						amount = moneyEdit.getText().toString();
					}
				}
				this.submitRecharge(amount, payMoney, payType,coinPerYuan,integralRebateRate);
				break;
			case R.id.rechage_card:
				//显示可用的卡券列表
				loadCoupons("click");
				break;
			default:
				break;
		}
	}

	/**
	 * 请求支付
	 */
	public void submitRecharge(String amount, String payMoney, String payType,int coinPerYuan,int integralRebateRate) {
		// Without a stored user bean the tap does nothing. couponJson is read from the field
		// rather than a parameter, so it reflects the last updatePayMoney call.
		ClientInfo bean = (ClientInfo) PreferencesManager
				.readsharedPreferencesBean(this, "usersdkbean");
		if (bean != null) {
			if (HttpClientFactory.isNetworkAvailable(this)) {
				DialogHelper.showLoading(this, "加载中...", true);
				PayManager.startRecharge(this,bean.getMem_id(), amount, payMoney,
						payType,couponJson, coinPerYuan, integralRebateRate);
			} else {
				ToastUtil.getInstance().show(this, "检查网络", null);
			}

		}

	}

	/**
	 * 支付结果
	 *
	 * @param resultInfo
	 */
	public static void handlePayResult(String resultInfo) {
		// Takes the text between the braces of the first ';'-separated part as the status, so a
		// first part like status={9000} yields 9000. Only 9000 opens RechargeCallbackActivity with
		// stat true, finishes the stored instance and posts Counts(4). Any other status, or a null
		// string, shows the charge dialog.
		if (resultInfo != null) {
			String[] resultStrings = resultInfo.split(";");
			int index = resultStrings[0].indexOf("{");
			int lastIndex = resultStrings[0].lastIndexOf("}");
			String strCode = resultStrings[0].substring(index + 1, lastIndex);

			// 获取resultStatus
			int resultStatus = 0;
			resultStatus = Integer.parseInt(strCode);

			// 解析其他值
			index = resultStrings[1].indexOf("{");
			lastIndex = resultStrings[1].lastIndexOf("}");

			resultStrings[1].substring(index + 1, lastIndex);
			switch (resultStatus) {
				case 9000:
					// 支付成功
					Intent intent = new Intent(atv, RechargeCallbackActivity.class);
					intent.putExtra("stat", true);
					atv.startActivity(intent);
					atv.finish();
					EventBus.getDefault().post(new Counts(4));
					break;
				default:
					showNoNetworkDialog();
					break;
			}
		} else {
			showNoNetworkDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent closes the screen without showing a result. Otherwise the "resultCode"
		// extra is compared to "success" ignoring case: a match opens the success screen and posts
		// Counts(4), and anything else shows the charge dialog.
		if(data==null){
			finish();
			return;
		}
		String resultCode2 = data.getExtras().getString("resultCode");
		if (!TextUtils.isEmpty(resultCode2)&&resultCode2.equalsIgnoreCase("success")) {
			Intent intent = new Intent(RechargeActivity.this,
					RechargeCallbackActivity.class);
			intent.putExtra("stat", true);
			RechargeActivity.this.startActivity(intent);
			EventBus.getDefault().post(new Counts(4));
			RechargeActivity.this.finish();
		} else {
			showNoNetworkDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取可用的卡券
	 * 
	 * @param option
	 */
	public void loadCoupons(String option) {

		// A missing user or a non-numeric member id sends the user to login and closes this
		// screen. The request carries the current amount, so the returned coupons depend on the
		// amount at call time.
		ClientInfo bean = (ClientInfo) PreferencesManager
				.readsharedPreferencesBean(this, "usersdkbean");
		if (bean == null || !StringUtils.isNumeric(bean.getMem_id())) {
			UserSession.toLogin(RechargeActivity.this);
			RechargeActivity.this.finish();
			return;
		}

		HttpRequest.requestCoupon(bean.getMem_id(), bean.getUser_toke(),
				"0", RechargeActivity.this, "获取用户卡券", "0", "0",
				"1", amount, new PayCallback() {

					@Override
					public void onSuccess(ApiResponse response) {
						String jsonStr = response.data;
						AppLog.logInfo("可用的卡券", jsonStr);
						if (StringUtils.isNotEmpty(jsonStr)) {
							try {
								// The list is reused and cleared so each response replaces the
								// previous coupons instead of adding to them.
								if (couponList == null) {
									couponList = new ArrayList<MallCardBean>();
								} else {
									couponList.clear();
								}

								Gson gson = new Gson();
								JSONArray array = new JSONArray(jsonStr);
								for (int i = 0; i < array.length(); i++) {
									MallCardBean data = gson
											.fromJson(array.getString(i), MallCardBean.class);
									couponList.add(data);
								}

								// With "init" only the empty-case label is set. Any other option,
								// such as "click", opens the sheet with the list, even when it is
								// empty.
								if (option.equals("init")) {
									if (couponList.size() <= 0) {
										// 没有可用的卡券
										cardNameText.setText("无可用卡券");
									}
								} else {
									showCouponSheet(RechargeActivity.this, couponList);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								DialogHelper.dismissLoading();
							}
						}
						// Runs for both parsed and empty responses, so the startup loading dialog
						// closes here.
						DialogHelper.dismissLoading();
					}

					@Override
					public void onFailure(ApiResponse response) {
						AppLog.logInfo("卡券异常", "接口异常");
						// A failed request also ends the startup loading and marks coupons as
						// unavailable.
						cardNameText.setText("无可用卡券");
						DialogHelper.dismissLoading();
					}
				});
	}



	/**
	 * Builds the dialog on the stored instance. The layout is set after show() so it replaces the
	 * content the AlertDialog installs when first shown. Touching outside does not close it, but
	 * back or the confirm button does.
	 */
	private static void showNoNetworkDialog() {
		final Dialog dialog = new AlertDialog.Builder(atv).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.charge_dialog);
		TextView bakText = window.findViewById(R.id.recharge_bak);
		TextView confirm = window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Kept as a field so onCardSelected and the no-coupon box can close whichever sheet is open.
	 */
	BottomSheetDialog cardSheetDialog = null;
	/**
	 * Builds a new sheet on each call, using atv for the dialog and its layout, while the passed
	 * context goes only to the adapter. Ticking the no-coupon box clears the coupon, recomputes
	 * the totals and closes the sheet. Picking a card arrives separately through onCardSelected.
	 */
	private void showCouponSheet(Context context, List<MallCardBean> couponList){
		View view = null;
		cardSheetDialog = new  BottomSheetDialog(atv);
		view = View.inflate(atv, R.layout.bottom_sheets_layout, null);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		CheckBox unSelectCb = view.findViewById(R.id.un_selectcard);
		unSelectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cardNameText.setText("不使用卡券");
					selectedCoupon = null;
					updateAmount(amount);
					cardSheetDialog.dismiss();
				}
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(atv, LinearLayoutManager.VERTICAL, false));
		RechargeCardAdapter adapter = new RechargeCardAdapter();
		adapter.setData(context, couponList);
		recyclerView.setAdapter(adapter);
		cardSheetDialog.setContentView(view);
		cardSheetDialog.show();
	}

	/**
	 * 改变选择的卡券
	 * @param binding
	 */
	@Subscribe
	public void onCardSelected(Binding binding){
		// Only events named "selectCard" apply. The carried MallCardBean becomes the coupon, and
		// updateAmount checks it against the threshold, which can reject it at once.
		if (StringUtils.isNotEmpty(binding.getName()) && binding.getName().equals("selectCard")) {
			//选择卡券
			if (cardSheetDialog != null) {
				cardSheetDialog.dismiss();
			}
			selectedCoupon = binding.getTarget();
			//充值金额变化
			updateAmount(amount);
		}
	}

	/**
	 * 请求用户的平台币,积分信息
	 * @param context
	 */
	private void loadUserInfo(Context context) {
		// Without a stored user no request is made.
		ClientInfo bean = (ClientInfo) PreferencesManager
				.readsharedPreferencesBean(context, "usersdkbean");
		if(bean != null){
			InfoRequest.requestInfo(context, bean.getMem_id(),
					bean.getUser_toke(),  new PayCallback() {

						@Override
						public void onSuccess(ApiResponse response) {
							String jsonStr = response.data;
							AppLog.logInfo("SDKINFO", jsonStr);
							try {
								JSONObject object = new JSONObject(jsonStr);
								if (object.has("per")
										&& StringUtils.isNumeric(object
										.getString("per"))) {
									// A numeric "per" sets the coin rate and refreshes the totals.
									// It then shows coins for 30, the default amount, so a rate of
									// 10 shows 300.
									coinPerYuan = Integer.parseInt(object
											.getString("per"));
									// 代金券等优惠券显示
									updateAmount(amount);

									int yuwan = coinPerYuan * 30;
									yuwanText
											.setText(Html
													.fromHtml(coinSpanOpen
															+ yuwan
															+ coinSpanClose));

									// 刷新显示
									rechargeTipText
											.setText("(充值1元="
													+ coinPerYuan
													+ "平台币,充值款项无法退回)");
								}

								if (object.has("integral_rebate_rate")
										&& StringUtils.isNumeric(object
										.getString("integral_rebate_rate"))) {
									// This rate is passed on to submitRecharge unchanged.
									integralRebateRate = Integer
											.parseInt(object
													.getString("integral_rebate_rate"));
								}

								// 代金券列表
								loadCoupons("init");
							} catch (JSONException e) {
								e.printStackTrace();
								DialogHelper.dismissLoading();
							}
						}

						@Override
						public void onFailure(ApiResponse response) {
							if (response != null) {
								AppLog.logInfo("info.php",
										response.message);
							}
							DialogHelper.dismissLoading();
						}
					});
		}

	}
}
