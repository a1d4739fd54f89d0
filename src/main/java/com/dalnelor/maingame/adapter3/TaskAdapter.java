/*
 * Lists tasks with each task's name, its count against a daily maximum, and a content panel that
 * is open for at most one row at a time. A tap records the row as selected. The first row instead
 * launches InvitefriendsActivity, while any other row triggers a redraw that shows its panel and
 * hides all the others.
 */
package com.dalnelor.maingame.adapter3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.TaskBean;
import com.dalnelor.maingame.activity.me.InvitefriendsActivity;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
    private Context context;
    private List<TaskBean> tasks;
    /**
     * Held as a field rather than a local, so each getView call overwrites it; it only refers to
     * the row being bound at that moment.
     */
    TaskViewHolder holder = null;
    /**
     * -1 matches no row, so every panel starts closed.
     */
    private int selectedPosition = -1;//选中的位置

    public TaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify observers; callers refresh the list themselves.
     */
    public void setTasks(List<TaskBean> items) {
        this.tasks = items;
    }

    @Override
    public int getCount() {
        return tasks != null ? tasks.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            holder = new TaskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_task_item, null);
            holder.nameText = convertView.findViewById(R.id.task_name);
            holder.countText=convertView.findViewById(R.id.task_count);
            holder.contentText=convertView.findViewById(R.id.task_context);
            holder.itemLayout = convertView.findViewById(R.id.item_linear);
            holder.dividerImage = convertView.findViewById(R.id.gray_line);
            holder.contentPanel = convertView.findViewById(R.id.content_relative);
            convertView.setTag(holder);
        }else
            holder = (TaskViewHolder) convertView.getTag();

        TaskBean item = tasks.get(position);
        holder.nameText.setText(item.getName());
        // The count reads completed over daily maximum, for example 2/5.
        holder.countText.setText(item.getComplete_count()+"/"+item.getMaxdaycount());
        holder.contentText.setText(item.getContent());
        // The last row hides its divider, so the list ends without a trailing line.
        if(position==tasks.size()-1)
            holder.dividerImage.setVisibility(View.GONE);
        else
            holder.dividerImage.setVisibility(View.VISIBLE);
        if(position==selectedPosition)
            holder.contentPanel.setVisibility(View.VISIBLE);
        else
            holder.contentPanel.setVisibility(View.GONE);

        // A new listener on each bind captures this row's position.
        TaskClickListener itemListener=new TaskClickListener(position);
        holder.itemLayout.setOnClickListener(itemListener);
        return convertView;
    }

    public class TaskClickListener implements View.OnClickListener{
        int position;
        public TaskClickListener(int position) {
            super();
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // Set before the branch, so row 0 also becomes selected; its panel appears only on a
            // later redraw, because that branch does not call notifyDataSetChanged.
            selectedPosition = position;
            // The invite screen is tied to position 0, so reordering the task list changes which
            // task opens it.
            if (position == 0) {
                Intent intent = new Intent(TaskAdapter.this.context, InvitefriendsActivity.class);
                TaskAdapter.this.context.startActivity(intent);
            } else {

                TaskAdapter.this.notifyDataSetChanged();
            }
        }
    }
    private class TaskViewHolder {
        public TextView nameText;
        public TextView countText;
        public TextView contentText;
        public LinearLayout itemLayout;
        public ImageView dividerImage;
        private RelativeLayout contentPanel;
        }


}
