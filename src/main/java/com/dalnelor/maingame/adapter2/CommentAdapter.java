/*
 * Shows a list of comments in a RecyclerView and lets the user add a support (like) to one of them
 * over the network. onBindViewHolder fills each row through bindComment and attaches a
 * CommentSupportListener to the row's support area. A click posts the comment id to the support
 * endpoint. On success, the listener marks the comment in the shared comments list and increments
 * its count, then rebinds every row. The adapter, the listener and the async response handler all
 * read and write the same comments list by position.
 */
package com.dalnelor.maingame.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.CommentBean;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The list is shared by reference with whoever supplied it. The support callback mutates its
	 * elements in place.
	 */
	private List<CommentBean> comments;
	private Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCommentViewHolder(parent, viewType);
	}

	/**
	 * Only swaps the reference without notifying observers, so displayed rows change only after a
	 * notify call.
	 */
	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
	}

	public CommentAdapter(Context context, List<CommentBean> comments) {
		super();
		this.comments = comments;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can exist before data arrives.
		return comments == null ? 0 : comments.size();
	}
	public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false lets the row's layout params come from the
		// RecyclerView without adding the view twice.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_common_item, parent, false);
		CommentViewHolder vh = new CommentViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CommentViewHolder vh = (CommentViewHolder) holder;
		CommentBean comment = comments.get(position);
		bindComment(vh, comment);

		// A new listener is created on every bind, so a recycled row always clicks through to the
		// comment at its latest bound position.
		CommentSupportListener listener = new CommentSupportListener(context, position);
		vh.supportLayout.setOnClickListener(listener);
	}

	public void bindComment(CommentViewHolder vh, CommentBean comment) {

		if (comment != null) {
			// A Myclicke of exactly "1" shows the cancel icon and the red count. Any other value,
			// or an empty one, shows the plain support icon.
			if (StringUtils.isNotEmpty(comment.getMyclicke())) {
				if (comment.getMyclicke().equals("1")) {
					vh.supportButton.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.support_cancel));
					vh.supportCount.setTextColor(context.getResources().getColor(R.color.red_edittext_color));
				} else {
					vh.supportButton.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.support));
				}
			} else {
				vh.supportButton.setBackgroundDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.support));
			}

			vh.nickname.setText(comment.getNickname());
			vh.content.setText(comment.getContent());
			// The time view is left untouched when addtime is empty.
			if (StringUtils.isNotEmpty(comment.getAddtime()))
				vh.time.setText(DateUtil.formatTimeAgo(comment.getAddtime()));
			// The support count is set as a string straight from the bean.
			vh.supportCount.setText(comment.getSupport());

			// With a logo path, the avatar is loaded from BASE_URL plus that path. Without one,
			// the local default picture is shown.
			if (StringUtils.isNotEmpty(comment.getLogofile())) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + comment.getLogofile(), vh.avatar,
						ImageLoaderHelper.meOptions());
			} else {
				vh.avatar.setImageDrawable(ImageUtil.getBitmapDrawable(context, R.mipmap.me_pic));
			}
		}
	}




	/**
	 * Handles taps on the support area for one row, using the position captured when the row was
	 * bound.
	 */
	class CommentSupportListener implements View.OnClickListener {

		private Context context;
		private CommentBean comment;
		private int position;
		public CommentSupportListener(Context context, int position) {
			this.context = context;
			this.position = position;
			// The bean is taken from the list at construction time, so the click check sees the
			// state as of the last bind.
			this.comment = comments.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_comm_relative: {
				if (comment != null) {
					// Any non-empty Myclicke blocks a second request and only shows a toast. An
					// empty one sends the support request.
					if (StringUtils.isNotEmpty(comment.getMyclicke())) {
						Toast.makeText(context, "您已经点赞过", Toast.LENGTH_SHORT).show();
					} else {
						sendSupport(context, comment.getId());
					}
				}
			}
			break;
			default:
				break;
			}
		}

		/**
		 * Posts {commentid: id} asynchronously. The handler parses a JSON body with _Status and
		 * _Message fields, and a body that is not such JSON ends in the json error toast.
		 */
		public void sendSupport(final Context context, String id) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("commentid", id);

			ApiClient.getInstance().post(context, ApiUrls.SIMPLE_COMMENT_SUPPORT_URL, map,
					new com.loopj.android.http.AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int code, Header[] headers, byte[] body) {

					String result = new String(body);
					try {
						JSONObject obj = new JSONObject(result);
						int status = obj.getInt("_Status");
						String msg = obj.getString("_Message");
						if (status == 1) {
							// On status 1 the comment is marked with "1" and a non-empty count is
							// incremented, e.g. "12" becomes "13". notifyDataSetChanged then
							// rebinds the rows so the cancel icon and red count appear.
							comments.get(position).setMyclicke("1");
							if (StringUtils.isNotEmpty(comments.get(position).getSupport())) {
								int count = Integer.parseInt(comments.get(position).getSupport()) + 1;
								comments.get(position).setSupport(count + "");
							}

							notifyDataSetChanged();
						} else if (status == -240) {
							// On status -240 the loading dialog is closed and SdkManager restarts
							// toward login.
							DialogHelper.dismissLoading();
							SdkManager.getInstance(context).restartToLogin(context, "MainActivity",
									false);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
						// The server message is shown for every status that parsed.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Caches the row's views once per inflated layout so binding avoids repeated findViewById
	 * lookups.
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder {

		public ImageView avatar;
		public TextView nickname;
		public TextView content;
		public TextView time;
		public ImageView supportButton;
		public RelativeLayout supportLayout;
		public TextView supportCount;

		public CommentViewHolder(View convertView) {
			super(convertView);
			avatar = convertView.findViewById(R.id.comm_left_img);
			nickname = convertView.findViewById(R.id.game_common_name);
			content = convertView.findViewById(R.id.game_common_content);
			time = convertView.findViewById(R.id.game_common_time);
			supportButton = convertView.findViewById(R.id.zan_button);
			supportLayout = convertView.findViewById(R.id.submit_comm_relative);
			supportCount = convertView.findViewById(R.id.zan_num);
		}

	}


}
