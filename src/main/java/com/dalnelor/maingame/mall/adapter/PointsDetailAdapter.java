/*
 * Lists PayRecord entries as rows showing a date, a time, a description, a signed amount and a
 * type icon, and opens RechargeCallbackActivity for a tapped record. The caller supplies the list
 * through setItems and must notify the adapter itself. Each bind creates a click listener holding
 * that row's position.
 */
package com.dalnelor.maingame.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.me.RechargeCallbackActivity;
import com.dalnelor.maingame.bean.PayRecord;

import java.util.List;

/**
 *充值记录的adapter类
 */
public class PointsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public PointsDetailAdapter(Context context){
        this.context = context;
    }

    /**
     * Null until setItems is called; getItemCount treats null as empty.
     */
    private List<PayRecord> items;

    public void setItems(List<PayRecord> items) {
        this.items = items;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null? 0 : items.size() ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent ,int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_jifen_detial_item,
                parent, false);
        PointsDetailHolder holder = new PointsDetailHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PointsDetailHolder holder = (PointsDetailHolder) viewHolder;
        PayRecord record = items.get(position);
        if(record!= null){
            // The date joins the year field and the month-day field with a dash; the time is shown
            // from create_hi as given.
            holder.dateView.setText(record.getCreate_y()+"-"+record.getCreate_md());
            holder.timeView.setText(record.getCreate_hi());
            holder.nameView.setText(record.getFlag_desc());
            // in_out "1" marks income and prefixes "+ ", and any other value prefixes "- ". A null
            // in_out or flag throws NullPointerException from equals.
            if(record.getIn_out().equals("1")){
                holder.ptbView.setText("+ "+record.getPtb_cnt());
            }else {
                holder.ptbView.setText("- "+record.getPtb_cnt());
            }
            // Flag codes pick the icon: 4 uses me_ptb_r, 5 and 7 share me_ptb_rf, -1 uses
            // me_ptb_xf and -2 uses me_ptb_db. Other codes leave the icon as it is.
            if(record.getFlag().equals("4")){
                holder.typeView.setImageResource(R.mipmap.me_ptb_r);
            }else if(record.getFlag().equals("7") || record.getFlag().equals("5")){
                holder.typeView.setImageResource(R.mipmap.me_ptb_rf);
            }else if(record.getFlag().equals("-1")){
                holder.typeView.setImageResource(R.mipmap.me_ptb_xf);
            }else if(record.getFlag().equals("-2")){
                holder.typeView.setImageResource(R.mipmap.me_ptb_db);
            }

            // The listener is attached only for non-null records.
            PointsDetailClickListener listener = new PointsDetailClickListener(context, position);
            holder.itemLayout.setOnClickListener(listener);
        }
    }

    class PointsDetailHolder extends RecyclerView.ViewHolder{
        public TextView dateView;
        public TextView timeView;
        public TextView nameView;
        public TextView ptbView;
        public ImageView typeView;
        public LinearLayout itemLayout;

        public PointsDetailHolder(View itemView){
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            nameView = itemView.findViewById(R.id.name);
            ptbView = itemView.findViewById(R.id.ptb);
            typeView = itemView.findViewById(R.id.type);
            itemLayout = itemView.findViewById(R.id.item_linear);
        }
    }


    /**
     * Holds its own context and the bound position, and reads the record from the adapter's list
     * at click time.
     */
    public class PointsDetailClickListener implements View.OnClickListener{
        private int position;
        private Context context;
        public PointsDetailClickListener(Context context,int position){
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.item_linear:
                    PayRecord record = items.get(position);
                    if(record!= null){
                        Intent intent = new Intent(context, RechargeCallbackActivity.class);
                        intent.putExtra("stat", true);
                        // putExtra needs the record as a Serializable or Parcelable, so PayRecord
                        // must implement one of them; "stat" is passed as true.
                        intent.putExtra("ptbBean", record);
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
