/*
 * Binds MallCardBean coupons into RecyclerView rows: it fills in the text from the bean, then
 * picks one of three colour schemes. Type "3" cards show a discount figure and other types a money
 * amount. An end date already passed overrides the type and paints the card grey. bindCardStyle
 * applies a scheme by setting every background and image of the holder, so a recycled row never
 * keeps an earlier card's look. setCoupons only stores the list, and the caller refreshes the
 * RecyclerView.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class CouponCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<MallCardBean> coupons;

	public CouponCardAdapter(Context context) {
		this.context = context;
	}

	public void setCoupons(List<MallCardBean> coupons) {
		this.coupons = coupons;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent with attachToRoot false gives the row layout params from
		// the RecyclerView without attaching it.
		View inflaterView = LayoutInflater.from(context).inflate(R.layout.activity_hongbao_item1, parent, false);
		CouponCardViewHolder holder = new CouponCardViewHolder(inflaterView);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		CouponCardViewHolder holder = (CouponCardViewHolder) viewHolder;
		MallCardBean card = coupons.get(position);
		// A null entry binds nothing.
		if (card != null) {
			holder.timeText.setText("有效期：" + card.getStart_time() + "至" + card.getEnd_time());
			holder.typeText.setText(card.getName());
			holder.titleText.setText(card.getSummary());
			holder.detailText.setText(card.getDesc());

			// Type "3" is shown as a discount: the money is multiplied by ten before display. For
			// example, "0.8" parses to 0.8f, becomes 8.0, and "8.0" goes through
			// StringUtils.formatDecimal. An empty money shows 0. In both cases the discount label
			// replaces the plain money label.
			if (card.getType().equals("3")) {
				if (StringUtils.hasText(card.getMoney())) {
					float money = Float.parseFloat(card.getMoney()) * 10;
					holder.quotoText.setText(StringUtils.formatDecimal(money + ""));
					holder.moneyText.setVisibility(View.GONE);
					holder.moneyDiscountText.setVisibility(View.VISIBLE);
				} else {
					holder.quotoText.setText(0 + "");
					holder.moneyDiscountText.setVisibility(View.VISIBLE);
					holder.moneyText.setVisibility(View.GONE);
				}
			} else {
				// Other types show the money string unchanged, next to the plain money label.
				holder.quotoText.setText(card.getMoney());
				holder.moneyText.setVisibility(View.VISIBLE);
				holder.moneyDiscountText.setVisibility(View.GONE);
			}

			// 判断是否过期
			boolean isUnexpired = false;
			// With no end time the flag stays false, so the card keeps its type's colours.
			if (StringUtils.hasText(card.getEnd_time())) {
				// The current date-time and the first ten characters of end_time are both turned
				// into seconds with the same yyyy-MM-dd pattern. end_time must be at least ten
				// characters long, or substring throws.
				long nowDate = Integer.parseInt(DateUtil.parseDateToSeconds(DateUtil.nowDateTime(), "yyyy-MM-dd"));
				long endDate = Long
						.parseLong(DateUtil.parseDateToSeconds(card.getEnd_time().substring(0, 10), "yyyy-MM-dd"));
				// Only a strictly greater current value sets the flag.
				if (nowDate > endDate) {
					isUnexpired = true;
				}
			}
			// A true isUnexpired here means the end has passed, so style "3" (grey) wins over the
			// type. Otherwise type "1" gets style "1" and every other type gets style "2".
			if (isUnexpired) {
				bindCardStyle(holder, "3");
			} else {
				if (card.getType().equals("1")) {
					bindCardStyle(holder, "1");
				} else {
					bindCardStyle(holder, "2");
				}
			}
		}
	}

	/**
	 * Styles "1" and "3" pick the orange-aj and grey resource sets. Any other string, including
	 * "2", falls through to the orange-aa set. Every branch writes the same seven views, so one
	 * call fully replaces the previous style.
	 */
	public void bindCardStyle(CouponCardViewHolder holder, String style) {
		if (style.equals("1")) {
			holder.leftItem.setBackgroundResource(R.drawable.background_orangeaj_lefttop);
			holder.centerItem.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
			holder.rightItem.setBackgroundResource(R.drawable.background_orangeaj_righttop);
			holder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
			holder.bottomImage.setImageResource(R.mipmap.card_bottom_r);
			holder.topImage.setImageResource(R.mipmap.card_top_r);
			holder.rightImage.setBackgroundResource(R.mipmap.mall_cardr_right);
		} else if (style.equals("3")) {
			holder.leftItem.setBackgroundResource(R.drawable.background_grayj_lefttop);
			holder.centerItem.setBackgroundColor(context.getResources().getColor(R.color.grayyx));
			holder.rightItem.setBackgroundResource(R.drawable.background_grayj_righttop);
			holder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.grayyx));
			holder.bottomImage.setImageResource(R.mipmap.card_bottom_g);
			holder.topImage.setImageResource(R.mipmap.card_top_g);
			holder.rightImage.setBackgroundResource(R.mipmap.mall_cardg_right);
		} else {
			holder.leftItem.setBackgroundResource(R.drawable.background_orangeaa_lefttop);
			holder.centerItem.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
			holder.rightItem.setBackgroundResource(R.drawable.background_orangeaa_righttop);
			holder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
			holder.bottomImage.setImageResource(R.mipmap.card_bottom_o);
			holder.topImage.setImageResource(R.mipmap.card_top_o);
			holder.rightImage.setBackgroundResource(R.mipmap.mall_card_right);
		}
	}

	/**
	 * Looks up every card view once per inflated row. The fields are public so onBindViewHolder
	 * and bindCardStyle can set them directly.
	 */
	class CouponCardViewHolder extends RecyclerView.ViewHolder {
		public TextView quotoText;
		// typetext
		public TextView typeText;
		// title
		public TextView titleText;
		// detialtext
		public TextView detailText;
		// datetime
		public TextView timeText;
		public LinearLayout meCardLayout;
		// right_img
		public ImageView rightImage;
		// money
		public TextView moneyText;
		// moneydiscount
		public TextView moneyDiscountText;
		public RelativeLayout leftItem;
		public LinearLayout centerItem;
		public RelativeLayout rightItem;
		public LinearLayout centerLayout;
		public ImageView bottomImage;
		public ImageView topImage;
		public View centerView;

		public CouponCardViewHolder(View view) {
			super(view);

			quotoText = view.findViewById(R.id.mall_card_quoto);
			typeText = view.findViewById(R.id.mall_card_type);
			titleText = view.findViewById(R.id.mall_card_title);
			detailText = view.findViewById(R.id.mall_card_detial);
			timeText = view.findViewById(R.id.mall_card_time);
			meCardLayout = view.findViewById(R.id.me_card_linear);
			rightImage = view.findViewById(R.id.card_right_img);
			moneyText = view.findViewById(R.id.textmoney);
			moneyDiscountText = view.findViewById(R.id.textmoneyzk);
			leftItem = view.findViewById(R.id.mall_card_item_left);
			centerItem = view.findViewById(R.id.mall_card_item_center);
			rightItem = view.findViewById(R.id.mall_card_item_right);
			centerLayout = view.findViewById(R.id.mall_card_center);
			bottomImage = view.findViewById(R.id.mall_card_bottom);
			topImage = view.findViewById(R.id.mall_card_top);
			centerView = view.findViewById(R.id.mall_card_center_view);
		}
	}
}
