/*
 * Renders a list of purchasable cards in a RecyclerView and runs the redeem flow for one card.
 * onBindViewHolder fills each row through bindCard, which picks one of two visual styles by card
 * type via applyCardStyle, then attaches one CardClickListener to both the buy button and the row.
 * The buy button opens showRedeemDialog, a bottom sheet that reads the stored user from
 * preferences, compares the user's points with the card's point price, and shows a pay button, an
 * earn-points prompt or a login prompt. The row opens the card detail screen. Binding and click
 * handling share the card list, so a position captured at bind time indexes whatever list is
 * current at click time.
 */
package com.dalnelor.maingame.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.MallCardBean;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.activity.gamemall.MallCardBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallCardDetialActivity;
import com.dalnelor.maingame.activity.me.MeJifenTaskActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.HttpRequest;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.toolviews.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import common.app.util.ActivityStack;

import java.util.List;

public class MallCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflation, resources, preference reads, starting activities and building the
     * BottomSheetDialog, so it has to be a context that can host a dialog and start activities.
     */
    private Context context;
    /**
     * Null until setCards is called; getItemCount reports 0 then, so no bind runs against it.
     */
    private List<MallCardBean> cards;

    public MallCardAdapter(Context context) {
        super();
        this.context=context;
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter, for example with
     * notifyDataSetChanged, for rows to rebind with the new list.
     */
    public void setCards(List<MallCardBean> cards) {
        this.cards = cards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView's layout params
        // apply while RecyclerView adds the view itself.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_fragment_mallcard_item,parent,false);
        RecyclerView.ViewHolder holder=new CardViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder=(CardViewHolder)holder;
        MallCardBean bean=cards.get(position);
        bindCard(cardViewHolder,bean);
        // A new listener is made on each bind, holding this bind's position; rebinding a recycled
        // holder replaces the listener, so it tracks the row now shown.
        CardClickListener cardClickListener=new CardClickListener(context,position);
        cardViewHolder.buyButton.setOnClickListener(cardClickListener);
        cardViewHolder.itemLinear.setOnClickListener(cardClickListener);
    }

    /**
     * Fills every text view of the row; a null bean leaves the holder's previous contents in
     * place, which on a recycled holder means the last card shown there.
     */
    private void bindCard(CardViewHolder cardViewHolder, MallCardBean bean) {
        if (null!=bean){
            cardViewHolder.typeText.setText(bean.getName());
            if (StringUtils.isNotEmpty(bean.getName())){
                cardViewHolder.typeText.setText(bean.getName());
            }else {
                cardViewHolder.typeText.setText("");
            }
            if (StringUtils.isNotEmpty(bean.getSummary())){
                cardViewHolder.titleText.setText(bean.getSummary());
            }else {
                cardViewHolder.titleText.setText("");
            }

            // An empty description shows a placeholder text instead of a blank line.
            if (StringUtils.isNotEmpty(bean.getDesc())){
                cardViewHolder.detailText.setText(bean.getDesc());
            }else {
                cardViewHolder.detailText.setText("无更多内容");
            }
            // Start and end times are concatenated as given, so a null value appears as the text
            // "null".
            cardViewHolder.timeText.setText("有效期："+bean.getStart_time()+"至"+bean.getEnd_time());
            // Remaining stock falls back to 0 when empty: a remain of "12" gives 剩余12件, an empty
            // one gives 剩余0件.
            if (StringUtils.isNotEmpty(bean.getRemain())){
                cardViewHolder.surplusText.setText("剩余"+bean.getRemain()+"件");
            }else {
                cardViewHolder.surplusText.setText("剩余"+"0"+"件");
            }

            cardViewHolder.jifenText.setText(bean.getIntegral_price());
            // Type "3" shows the money value times ten with the second money label visible; a
            // money of "0.85" becomes 8.5 before StringUtils.formatDecimal formats it, and
            // non-numeric text throws NumberFormatException. Every other type shows money
            // unchanged with the first label.
            if (bean.getType().equals("3")) {
                if (StringUtils.isNotEmpty(bean.getMoney())){
                    float money = Float.parseFloat(bean.getMoney()) * 10;
                    cardViewHolder.quotaText.setText(StringUtils.formatDecimal(money + ""));
                    cardViewHolder.moneyText.setVisibility(View.GONE);
                    cardViewHolder.moneyZkText.setVisibility(View.VISIBLE);
                }else {
                    cardViewHolder.quotaText.setText("0");
                    cardViewHolder.moneyText.setVisibility(View.GONE);
                    cardViewHolder.moneyZkText.setVisibility(View.VISIBLE);
                }
            }else {
                cardViewHolder.quotaText.setText(bean.getMoney() );
                cardViewHolder.moneyText.setVisibility(View.VISIBLE);
                cardViewHolder.moneyZkText.setVisibility(View.GONE);
            }
            // Shown with a yuan sign and struck through by the paint flags set in the holder.
            cardViewHolder.priceText.setText("￥"+bean.getPrice());
            // Only type "1" gets style 1; every other type, including "3", gets style 2.
            if (bean.getType().equals("1")){
                applyCardStyle(cardViewHolder,1);
            }else {
                applyCardStyle(cardViewHolder,2);
            }
        }

    }
    /**
     * Both branches set the same group of views, so a recycled holder never keeps resources from
     * the other style; style 1 uses the _r top and bottom images, the orangeraj colour and
     * mall_cardr_right, any other value uses the _o images, orangeraa and mall_card_right. Both
     * share the dotted_line_o divider.
     */
    private void applyCardStyle(CardViewHolder cardViewHolder, int style) {
        if(style==1){
            BitmapDrawable topDrawable= ImageUtil.getBitmapDrawable(context,R.mipmap.card_top_r);
            ImageUtil.setDrawable(cardViewHolder.topImage,topDrawable);
            BitmapDrawable bottomDrawable= ImageUtil.getBitmapDrawable(context,R.mipmap.card_bottom_r);
            ImageUtil.setDrawable(cardViewHolder.bottomImage,bottomDrawable);
            cardViewHolder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
            cardViewHolder.centerView.setBackgroundResource(R.drawable.dotted_line_o);
            cardViewHolder.rightLayout.setBackgroundResource(R.drawable.background_orangeaj_righttop);
            cardViewHolder.leftLayout.setBackgroundResource(R.drawable.background_orangeaj_lefttop);
            cardViewHolder.centerItemLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraj));
            cardViewHolder.cardImage.setBackgroundResource(R.mipmap.mall_cardr_right);
        }else {
            BitmapDrawable topDrawable= ImageUtil.getBitmapDrawable(context,R.mipmap.card_top_o);
            ImageUtil.setDrawable(cardViewHolder.topImage,topDrawable);
            BitmapDrawable bottomDrawable= ImageUtil.getBitmapDrawable(context,R.mipmap.card_bottom_o);
            ImageUtil.setDrawable(cardViewHolder.bottomImage,bottomDrawable);
            cardViewHolder.centerLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
            cardViewHolder.centerView.setBackgroundResource(R.drawable.dotted_line_o);
            cardViewHolder.rightLayout.setBackgroundResource(R.drawable.background_orangeaa_righttop);
            cardViewHolder.leftLayout.setBackgroundResource(R.drawable.background_orangeaa_lefttop);
            cardViewHolder.centerItemLayout.setBackgroundColor(context.getResources().getColor(R.color.orangeraa));
            cardViewHolder.cardImage.setBackgroundResource(R.mipmap.mall_card_right);

        }

    }

    @Override
    public int getItemCount() {
        // Null-safe count: 0 until a list is set.
        return cards==null?0:cards.size();
    }

    /**
     * Looks up each view once per holder so later binds reuse the references instead of searching
     * the view tree.
     */
    class CardViewHolder extends RecyclerView.ViewHolder{
        public TextView typeText;
        public TextView detailText;
        public TextView titleText;
        public TextView timeText;
        public TextView surplusText;
        public TextView jifenText;
        public TextView quotaText;
        public TextView priceText;
        public Button buyButton;
        public TextView moneyText;
        public TextView moneyZkText;
        public LinearLayout itemLinear;
        public ImageView topImage;
        public ImageView bottomImage;
        public LinearLayout centerLayout;
        public View centerView;
        public RelativeLayout rightLayout;
        public RelativeLayout leftLayout;
        public LinearLayout centerItemLayout;
        public ImageView cardImage;
        public CardViewHolder(View itemView) {
            super(itemView);
            priceText=itemView.findViewById(R.id.mall_card_price);
            // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is
            // set again alongside strike-through; done once per holder because the flags persist
            // across rebinds.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            buyButton=itemView.findViewById(R.id.card_buy_button);
            quotaText=itemView.findViewById(R.id.mall_card_quoto);
            moneyText=itemView.findViewById(R.id.textmoney);
            typeText=itemView.findViewById(R.id.mall_card_type);
            titleText=itemView.findViewById(R.id.mall_card_title);
            detailText=itemView.findViewById(R.id.mall_card_detial);
            timeText=itemView.findViewById(R.id.mall_card_time);
            jifenText=itemView.findViewById(R.id.mall_card_jifen);
            surplusText=itemView.findViewById(R.id.mall_card_surplus);
            itemLinear=itemView.findViewById(R.id.item_linear);
            moneyZkText=itemView.findViewById(R.id.textmoneyzk);
            topImage=itemView.findViewById(R.id.mall_card_top);
            bottomImage=itemView.findViewById(R.id.mall_card_bottom);
            centerLayout=itemView.findViewById(R.id.mall_card_center);
            centerView=itemView.findViewById(R.id.mall_card_center_view);
            rightLayout=itemView.findViewById(R.id.mall_card_item_right);
            leftLayout=itemView.findViewById(R.id.mall_card_item_left);
            centerItemLayout=itemView.findViewById(R.id.mall_card_item_center);
            cardImage=itemView.findViewById(R.id.mall_card);
        }
    }

    /**
     * Dispatches on the clicked view's id, so one instance serves both the buy button and the row
     * container.
     */
    class CardClickListener implements View.OnClickListener{
        /**
         * Receives the adapter's own context from onBindViewHolder.
         */
        private Context context;
        private int position;
        public CardClickListener(Context context,int position){
            this.context=context;
            this.position=position;
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // Re-reads cards.get(position) at click time; an index now out of range throws
                // IndexOutOfBoundsException, while a null entry is ignored.
                case R.id.card_buy_button:
                    if (null!=cards){
                        if (null!=cards.get(position)){
                            showRedeemDialog(cards.get(position));
                        }
                    }
                    break;
                case R.id.item_linear:
                    if (null!=cards){
                        if (null!=cards.get(position)){
                            Intent intent=new Intent(context, MallCardDetialActivity.class);
                            // The bean goes in as an extra under "hbbean", so MallCardBean has to
                            // be Serializable or Parcelable for this putExtra overload to compile.
                            intent.putExtra("hbbean",cards.get(position));
                            context.startActivity(intent);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Builds a new bottom sheet on every call; login and points are read once here, so the click
     * handlers below work on that snapshot rather than fresh preferences.
     */
    public void showRedeemDialog(final MallCardBean bean){
        if (null!=bean){
            final BottomSheetDialog dialog=new BottomSheetDialog(context);
            View view=View.inflate(context, R.layout.dialog_mallcard_layout,null);
            TextView orderTitleText=view.findViewById(R.id.card_oder_title);
            TextView orderMethodText=view.findViewById(R.id.card_oder_method);
            TextView orderMoneyText=view.findViewById(R.id.card_oder_money);
            TextView payMoneyText=view.findViewById(R.id.card_pay_money);
            ImageView dialogClose=view.findViewById(R.id.dialog_close_img);
            TextView payBtn=view.findViewById(R.id.card_pay_button);
            final RelativeLayout bottomLinear=view.findViewById(R.id.card_bottom_relative);
            TextView bottomCase=view.findViewById(R.id.card_bottom_case);
            TextView bottomButton=view.findViewById(R.id.card_bottom_action);
            // Both stored beans have to be present for the user to count as logged in; either one
            // missing takes the login-prompt branch.
            final UserBean userBean=(UserBean) PreferencesManager.readsharedPreferencesBean(context,"userBean");
            final ClientInfo userSdkBean=(ClientInfo) PreferencesManager.readsharedPreferencesBean(context,"usersdkbean");
            if (userBean!=null && userSdkBean!=null){//登录成功
                // When either point value is empty the comparison is skipped and the pay button
                // stays as the layout defines it; non-numeric values throw NumberFormatException.
                // A price of "500" against "300" points takes the short branch.
                if (StringUtils.isNotEmpty(bean.getIntegral_price()) && StringUtils.isNotEmpty(userBean.getIntegral())){
                    int price =Integer.parseInt(bean.getIntegral_price());
                    int mincePrice=Integer.parseInt(userBean.getIntegral());
                    if (mincePrice<price){
                        bottomLinear.setVisibility(View.VISIBLE);
                        payBtn.setVisibility(View.GONE);
                        bottomCase.setText("积分不足");
                        bottomButton.setText("去赚积分");
                    }
                }
            }else {
                // Logged out: the pay button is hidden and the bottom bar offers login instead.
                bottomLinear.setVisibility(View.VISIBLE);
                payBtn.setVisibility(View.GONE);
                bottomCase.setText("需要登录后才能兑换");
                bottomButton.setText("去登录");
            }

            orderTitleText.setText(bean.getName());
            orderMoneyText.setText("￥"+bean.getPrice());
            payMoneyText.setText(bean.getIntegral_price());
            // Repeats the dialog's checks on click: logged out goes to login, short on points goes
            // to the points task screen, and a logged-in user with enough points gets no action.
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price = 0;
                    int mincePrice = 0;
                    if (userBean!=null && userSdkBean!=null) {//登录成功
                        if (StringUtils.isNotEmpty(bean.getIntegral_price()) && StringUtils.isNotEmpty(userBean.getIntegral())) {
                            price = Integer.parseInt(bean.getIntegral_price());
                            mincePrice=Integer.parseInt(userBean.getIntegral());
                            if (mincePrice<price) {//积分不足
                                Intent intent = new Intent(context, MeJifenTaskActivity.class);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    }else {
                        UserSession.toLogin(context);
                        dialog.dismiss();
                    }
                }
            });
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet closes before the request starts, so the result shows through the
                    // loading indicator, a toast or the next screen, not through the dialog.
                    dialog.dismiss();
                    // The card id and the tag "MainActivity" are passed as given to
                    // HttpRequest.exchangeIntegral.
                    HttpRequest.exchangeIntegral(bean.getId(), context, "MainActivity", new PayCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            DialogHelper.dismissLoading();
                            // Posts Counts(4) on the default EventBus for any subscribers, then
                            // finishes an open detail screen so back navigation from the result
                            // screen does not return to it.
                            EventBus.getDefault().post(new Counts(4));
                            ActivityStack.getInstance().finishActivity(MallCardDetialActivity.class);
                            Intent intent=new Intent(context,MallCardBackActivity.class);
                            intent.putExtra("cardid",bean.getId());
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            DialogHelper.dismissLoading();
                            // Prefers the server's message and falls back to the errormsg string
                            // resource when the response or its message is missing.
                            if (null!=response && StringUtils.isNotEmpty(response.message)){
                                ToastUtil.getInstance().show(context,response.message,null);
                            }else {
                                ToastUtil.getInstance().show(context,context.getResources().getString(R.string.errormsg),null);
                            }
                        }
                    });
                }
            });
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Runs after setOnClickListener, which makes a view clickable again, so the disabled
            // state set here holds; it checks only the stored user bean, not the client info.
            disableIfPointsShort(bean.getIntegral_price(), payBtn);
            // Strikes through the listed price, matching the row's price text.
            orderMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Leaves the button untouched when the price or stored points are empty or no user is stored;
     * a price of "500" with 499 points greys and disables it, with 500 points it stays active.
     */
    public void disableIfPointsShort(String jifen, TextView button) {
        if (StringUtils.isNotEmpty(jifen)) {
            UserBean userBean = (UserBean) PreferencesManager.readsharedPreferencesBean(context, "userBean");

            if (null != userBean && StringUtils.isNotEmpty(userBean.getIntegral())) {
                int price=Integer.parseInt(jifen);
                int userMoney = Integer.parseInt(userBean.getIntegral());
                if (userMoney < price) {
                    button.setClickable(false);
                    button.setFocusable(false);
                    button.setBackgroundColor(context.getResources().getColor(R.color.grays));
                    button.setText("积分不足，请先赚取积分");
                }
            }
        }
    }
}
