/*
 * Renders chat messages with one row layout that holds both an incoming and an outgoing bubble,
 * showing one and hiding the other per message. The logged-in user is read once from UserSession
 * in the constructor and supplies the avatar for outgoing bubbles through the shared ImageLoader.
 * Rows are disabled, so the list only displays. setMessages swaps the list without notifying, so
 * callers refresh the view themselves.
 */
package com.dalnelor.maingame.adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ChatMessage;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMessage> messages;
	private UserBean user;
	public ChatAdapter(Context context,List<ChatMessage> messages){
		this.context=context;
		this.messages=messages;
		// Read once here, so a session change after construction is not reflected in the avatar.
		user=UserSession.getUserBean(context);
	}
	public void setMessages(List<ChatMessage> messages){
		this.messages=messages;
	}
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they rely
		// on getCount having returned a positive size.
		return messages == null ? 0 : messages.size();
	}
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		if(convertView==null){
			holder=new ChatViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.chat_lv_item, null);
			holder.fromContainer=convertView.findViewById(R.id.chart_from_container);
			holder.toContainer=convertView.findViewById(R.id.chart_to_container);
			holder.fromContent=convertView.findViewById(R.id.chatfrom_content);
			holder.toContent=convertView.findViewById(R.id.chatto_content);
			holder.toAvatar=convertView.findViewById(R.id.chatto_icon);
			holder.fromAvatar=convertView.findViewById(R.id.chatfrom_icon);
			holder.timeText=convertView.findViewById(R.id.chat_time);
			holder.sendingProgress=convertView.findViewById(R.id.loadingto);
			convertView.setTag(holder);
		}else{
			holder=(ChatViewHolder)convertView.getTag();
		}
		// A fromOrTo of 0 selects the incoming container. Any other value, not just 1, is drawn as
		// outgoing.
		if(messages.get(position).fromOrTo==0){
			holder.toContainer.setVisibility(View.GONE);
			holder.fromContainer.setVisibility(View.VISIBLE);
			holder.fromContent.setText(messages.get(position).getContent());
			// The addtime string is formatted with the full date-time pattern only when it has
			// text; otherwise the time text is not set for this row.
			if(StringUtils.hasText(messages.get(position).getAddtime())){
				holder.timeText.setText(DateUtil.formatTimestamp(messages.get(position).getAddtime(), "yyyy-MM-dd HH:mm:ss"));
			}
		}else{
			holder.toContainer.setVisibility(View.VISIBLE);
			holder.fromContainer.setVisibility(View.GONE);
			holder.toContent.setText(messages.get(position).getContent());
			if(StringUtils.hasText(messages.get(position).getAddtime())){
				holder.timeText.setText(DateUtil.formatTimestamp(messages.get(position).getAddtime(), "yyyy-MM-dd HH:mm:ss"));
			}
			// With no session user, no outgoing avatar is loaded.
			if(user!=null){
				ImageLoader.getInstance().displayImage(user.getAvatar(), holder.toAvatar, ImageLoaderHelper.meOptions());
			}
			// An issend of 0 shows the sending spinner. 1 and every other value hide it, so the
			// spinner appears only for exactly 0.
			if(messages.get(position).getIssend()==1){
				holder.sendingProgress.setVisibility(View.GONE);
			}else if(messages.get(position).getIssend()==0){
				holder.sendingProgress.setVisibility(View.VISIBLE);
			}else{
				holder.sendingProgress.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	/**
	 * Returning false for every position keeps rows from being clicked or highlighted, and
	 * areAllItemsEnabled returns false to match.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	/**
	 * Caches the views of one inflated row; getView stores it in the row's tag and reads it back
	 * on reuse.
	 */
	class ChatViewHolder{
		ViewGroup fromContainer;
		ViewGroup toContainer;
		TextView fromContent;
		TextView toContent;
		TextView timeText;
		ImageView toAvatar;
		ImageView fromAvatar;
		ProgressBar sendingProgress;
	}

}
