/*
 * Lists the user's gift codes and handles three row actions: opening the detail screen, copying
 * the code, and deleting the gift on the server. editMode, set from outside, swaps the copy button
 * for the remove button on every row. A deletion posts the gift's giftcodeid through ApiClient.
 * Only a success status removes the entry from the shared gifts list and redraws the adapter. The
 * loading dialog opened by the click handler is dismissed on every response path.
 */
package com.dalnelor.maingame.adapter3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<GiftBean> gifts;
	/**
	 * Read by bindGift when a row is bound, so rows switch buttons only after the caller refreshes
	 * the adapter.
	 */
	private boolean editMode = false;

	public GiftAdapter(Context context) {
		this.context = context;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setGifts(List<GiftBean> gifts) {
		this.gifts = gifts;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflaterView = LayoutInflater.from(context).inflate(R.layout.layout_megift_item, parent, false);
		GiftViewHolder holder = new GiftViewHolder(inflaterView);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		GiftViewHolder holder = (GiftViewHolder) viewHolder;
		GiftBean gift = gifts.get(position);
		if (gift != null) {
			bindGift(holder, gift);
			// A new listener is built on every bind with the current position. After
			// notifyDataSetChanged, each visible row gets a listener that matches its new index.
			GiftClickListener listener = new GiftClickListener(position);
			holder.copyButton.setOnClickListener(listener);
			holder.removeButton.setOnClickListener(listener);
			holder.itemLayout.setOnClickListener(listener);
		}
	}

	public void bindGift(GiftViewHolder holder, GiftBean gift) {
		if (gift != null) {
			if (editMode) {
				holder.copyButton.setVisibility(View.GONE);
				holder.removeButton.setVisibility(View.VISIBLE);
			} else {
				holder.copyButton.setVisibility(View.VISIBLE);
				holder.removeButton.setVisibility(View.GONE);
			}

			// The logo URL is BASE_URL followed by the 120 by 120 thumbnail path that
			// ImageLoaderHelper builds from logofile.
			String logoImgUrl = ApiUrls.BASE_URL;
			logoImgUrl += ImageLoaderHelper.buildThumbnailUrl(gift.getLogofile(), 120, 120);
			ImageLoader.getInstance().displayImage(logoImgUrl, holder.logoImage, ImageLoaderHelper.defaultOptions());

			holder.codeText.setText(gift.getGiftcode());
			holder.nameText.setText(gift.getName());

			// Both stay 0 when endtime is empty. nowTime > endTime is then false, so the copy
			// button stays enabled.
			long endTime = 0;
			long nowTime = 0;

			if (StringUtils.hasText(gift.getEndtime())) {
				// endtime is read as a seconds value from its first ten characters. It must be at
				// least ten characters long and those characters must be digits, or substring or
				// parseLong throws.
				endTime = Long.parseLong(gift.getEndtime().substring(0, 10));
				nowTime = Long.parseLong(DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd HH:mm:ss"));
			}

			// A passed end greys out the copy button, disables it and relabels it. Both branches
			// reset background, clickability, focus and text so a recycled row does not keep the
			// other state.
			if (nowTime > endTime) {
				holder.copyButton.setBackgroundResource(R.drawable.game_comment_submit_button);
				holder.copyButton.setClickable(false);
				holder.copyButton.setFocusable(false);
				holder.copyButton.setText("已过期");
			} else {
				holder.copyButton.setBackgroundResource(R.drawable.me_register_button_backgound);
				holder.copyButton.setClickable(true);
				holder.copyButton.setFocusable(true);
				holder.copyButton.setText("复制");
			}

			// The whole endtime string goes to formatSecondsAsDate, not the ten-character prefix
			// parsed above.
			String endTimeString = DateUtil.formatSecondsAsDate(gift.getEndtime());
			holder.endTimeText.setText("有效期:" + endTimeString);
		}
	}

	class GiftViewHolder extends RecyclerView.ViewHolder {
		public ImageView logoImage;
		public TextView nameText;
		public TextView endTimeText;
		public TextView codeText;
		public Button copyButton;
		public Button removeButton;
		public RelativeLayout itemLayout;

		public GiftViewHolder(View view) {
			super(view);

			logoImage = view.findViewById(R.id.gift_left_img);
			nameText = view.findViewById(R.id.item_gift_name);
			endTimeText = view.findViewById(R.id.item_gift_timeend);
			codeText = view.findViewById(R.id.item_gift_code);
			copyButton = view.findViewById(R.id.item_giftcopy_button);
			removeButton = view.findViewById(R.id.item_giftremove_button);
			itemLayout = view.findViewById(R.id.gift_item_layout);
		}
	}

	/**
	 * 礼包点击事件
	 */
	class GiftClickListener implements View.OnClickListener {
		GiftBean gift;
		int position;

		/**
		 * gift is captured when the row is bound and used for the copy action. The detail and
		 * delete actions read gifts.get(position) at click time.
		 */
		public GiftClickListener(int position) {
			this.position = position;
			this.gift = gifts.get(position);
		}

		@Override
		public void onClick(View view) {
			// One listener serves the row, the copy button and the remove button, and dispatches
			// on the clicked view's id.
			switch (view.getId()) {
			case R.id.gift_item_layout:// 点击查看礼包详情
				Intent intent = new Intent(context, GameGiftDetialActivity.class);
				intent.putExtra("giftbean", gifts.get(position));
				context.startActivity(intent);
				break;
			case R.id.item_giftcopy_button: {// 复制
				if (gift != null) {
					GiftManager.copyToClipboard(context, gift.getGiftcode());
					Toast.makeText(context, "已经复制：" + gift.getGiftcode(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.item_giftremove_button: {// 删除
				// Guards against a list that has shrunk since binding, so a stale position never
				// indexes past the end.
				if (gifts == null || gifts.size() <= position) {
					return;
				}
				// The cast requires the adapter's context to be an Activity, otherwise a
				// ClassCastException is thrown before the request is sent.
				DialogHelper.showLoading((Activity) context, "删除中,请稍候...", true);
				deleteGift(context, gifts.get(position).getGiftcodeid(), position);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * position is the index captured when the row was bound. On status 1 that index is removed
	 * from gifts and the whole adapter is redrawn.
	 */
	private void deleteGift(final Context context, String giftcodeid, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("giftcodeid", giftcodeid);
		ApiClient.getInstance().post(context, ApiUrls.GIFT_DELETE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseString = new String(responseBody);
				AppLog.logInfo("删除我的礼包", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					// _Status picks the path: 1 removes the row, -240 goes through SdkManager's
					// restart-to-login with "MeGift", and any other value only shows _Message. A
					// missing key throws JSONException, which is handled below.
					int status = response.getInt("_Status");
					String message = response.getString("_Message");
					if (status == 1) {
						gifts.remove(position);
						notifyDataSetChanged();
						DialogHelper.dismissLoading();
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					} else if (status == -240) {
						DialogHelper.dismissLoading();
						SdkManager.getInstance(context).restartToLogin(context, "MeGift", false);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					} else {
						DialogHelper.dismissLoading();
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogHelper.dismissLoading();
					Toast.makeText(context, R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogHelper.dismissLoading();
				Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
