/*
 * Supplies the cells of a grid of recharge amounts, one cell per string in the array, and paints
 * exactly one cell in the selected style. The caller moves the highlight with setSelectedIndex and
 * must then refresh the grid, because the setter alone redraws nothing.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnelor.maingame.R;

public class RechargeAmountAdapter extends BaseAdapter {
    private Context context;
    private String[] amounts;
    /**
     * Starts at 0, so the first amount is highlighted until the caller picks another; an index
     * outside the array leaves every cell in the unselected style.
     */
    private int selectedIndex = 0;

    public RechargeAmountAdapter(Context context, String[] amounts) {
        this.context = context;
        this.amounts = amounts;
    }

    /**
     * Only stores the index; call notifyDataSetChanged afterwards or the old highlight stays on
     * screen.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty grid.
        return amounts == null ? 0 : amounts.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        AmountViewHolder holder;
        if (convertView == null) {
            holder = new AmountViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_recharge_gridview_item, null);
            holder.amountText = convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (AmountViewHolder) convertView.getTag();
        }
        if (i == selectedIndex) {
            holder.amountText.setBackgroundResource(R.drawable.button_game_down);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.amountText.setBackgroundResource(R.drawable.button_white_gray);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.grayyy));
        }
        // The last entry is shown exactly as given, while every other entry gets the 元 suffix; for
        // {"10", "50", "other"} the cells read 10元, 50元 and other.
        if (i == amounts.length - 1)
            holder.amountText.setText(amounts[i]);
        else
            holder.amountText.setText(amounts[i] + "元");
        return convertView;
    }

    class AmountViewHolder {
        public TextView amountText;
    }
}
