/*
 * Shows a list of items in a RecyclerView, each with an image, two prices, an HTML title and a
 * progress bar, and opens an item's link in a detail screen on tap. onBindViewHolder skips null
 * entries; otherwise bindDuoBao fills the row and one DuoBaoClickListener is set on the card view.
 * A tap needs a stored user bean in preferences; without one it goes to login instead of the
 * detail screen.
 */
package com.dalnelor.maingame.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.DuobaoBean;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoDetialActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

public class MallDuoBaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setItems, and getItemCount then reports 0; setItems only swaps the reference, so
     * the caller has to notify the adapter.
     */
    private List<DuobaoBean> items;

    public MallDuoBaoAdapter(Context context) {
        super();
        this.context=context;
    }

    public void setItems(List<DuobaoBean> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_fragment_mallduobao_item,parent,false);
        RecyclerView.ViewHolder holder=new DuoBaoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DuoBaoViewHolder duoBaoViewHolder=(DuoBaoViewHolder)holder;
        DuobaoBean bean=items.get(position);
        // A null entry gets neither data nor a new listener, so a recycled holder keeps the
        // previous row's content and click target.
        if (null!=bean){
            bindDuoBao(duoBaoViewHolder,bean);
            DuoBaoClickListener duoBaoClickListener=new DuoBaoClickListener(context,position);
            duoBaoViewHolder.cardView.setOnClickListener(duoBaoClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    class DuoBaoViewHolder extends RecyclerView.ViewHolder{
        public TextView primaryMoneyText;
        public TextView moneyText;
        public TextView progressText;
        public TextView nameText;
        public ProgressBar progressBar;
        public ImageView image;
        public CardView cardView;
        public DuoBaoViewHolder(View itemView) {
            super(itemView);
            primaryMoneyText=itemView.findViewById(R.id.mall_duobao_primarymoney);
            // setFlags replaces all paint flags with strike-through plus anti-aliasing; done once
            // per holder since the flags persist across rebinds.
            primaryMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            moneyText=itemView.findViewById(R.id.mall_duobao_money);
            progressText=itemView.findViewById(R.id.mall_duobao_jindu);
            nameText=itemView.findViewById(R.id.mall_duobao_name);
            progressBar=itemView.findViewById(R.id.mall_duobao_progressbar);
            image=itemView.findViewById(R.id.mall_duobao_img);
            cardView=itemView.findViewById(R.id.mall_duobao_cardview);
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }
    public void bindDuoBao(DuoBaoViewHolder duoBaoViewHolder, DuobaoBean duoBaoBean){
        // Concatenating with "" turns the money value into text whatever its type.
        duoBaoViewHolder.primaryMoneyText.setText(duoBaoBean.getMoney()+"");
        duoBaoViewHolder.moneyText.setText(duoBaoBean.getYunjiage());
        // Html.fromHtml renders the label and the progress value, wrapped in a blue font tag, in a
        // single TextView.
        String progress = "<span>开奖进度</span> <span ><font size='12px' color='#427ee2'>" + duoBaoBean.getProgress() + "</font></span>";
        duoBaoViewHolder.progressText.setText(Html.fromHtml(progress));
        duoBaoViewHolder.nameText.setText(Html.fromHtml(duoBaoBean.getTitle()));
        ImageLoader.getInstance().displayImage(duoBaoBean.getThumb(), duoBaoViewHolder.image, ImageLoaderHelper.defaultOptions());
        // The bar uses the same progress string without its percent sign, truncated to an int:
        // "45.6%" gives 45, "%" gives 0, and non-numeric text throws NumberFormatException.
        String percent=duoBaoBean.getProgress();
        percent=percent.replace("%","");
        if (StringUtils.isNotEmpty(percent)){
            float progressValue=Float.parseFloat(percent);
            duoBaoViewHolder.progressBar.setProgress((int)progressValue);
        }else {
            duoBaoViewHolder.progressBar.setProgress(0);
        }
    }
    class DuoBaoClickListener implements View.OnClickListener{
        private Context context;
        private int position;
        public DuoBaoClickListener(Context context,int position){
            this.context=context;
            this.position=position;
        }
        @Override
        public void onClick(View view) {
            // Only the card view carries this listener, so the single case covers every click.
            switch (view.getId()){
                case R.id.mall_duobao_cardview:
                    if (null!=items){
                        // Login is checked at click time from preferences, so logging in after the
                        // row was bound takes effect without a rebind.
                        UserBean userBean= (UserBean) PreferencesManager.readsharedPreferencesBean(context,"userBean");
                        if (null!=userBean){
                            DuobaoBean bean=items.get(position);
                            if (null!=bean){
                                Intent intent=new Intent(context, MallDuoBaoDetialActivity.class);
                                // Only the item's URL goes to the detail screen, under "link".
                                intent.putExtra("link",bean.getUrl());
                                context.startActivity(intent);
                            }
                        }else {
                            UserSession.toLogin(context);
                        }
                    }
                    break;
            }
        }
    }
}
