/*
 * Lists the user's subscribed games in pages of 10 with pull-to-refresh and load-more, and updates
 * the list when a Level event is posted. findById registers with EventBus and wires the load
 * listener, and inItData creates the adapter and requests page 0. Each reply goes from
 * loadSubscriptions into showSubscriptions, which merges it into subscribeList. Refresh and
 * load-more first read a stored ClientInfo and send a request only when one exists.
 * onSubscribeEvent acts on the adapter's selectedPosition, either removing that item or zeroing
 * its unread count, depending on the event's level.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Level;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter3.SubscribeAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户侧我的订阅页面展示,可删除订阅或标记已读消息
 */
public class MySubscribeActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{

	private TextView titleText;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private ImageView searchImage;
	
	private FullScreenDialog  progressDialog;
	private SubscribeAdapter adapter;

	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private Button emptyButton;
	private SwipeRecyclerView recyclerView;
    /**
     * Zero-based index sent as pageindex. At 0 showSubscriptions replaces the list; above 0 it
     * appends.
     */
    private int page=0;
    /**
     * 删除
     */
    public static final int ACTION_DELETE=1;
    /**
     * 标记已读
     */
    public static final int ACTION_MARK_READ=2;
	
    /**
     * 订阅信息集合
     */
    private List<GameBean> subscribeList=new ArrayList<GameBean>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_title_listview);
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in findById, so EventBus stops delivering events to this
		// finished activity.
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

	@Override
	public void findById() {
		// EventBus.register requires at least one @Subscribe method on the class, and
		// onSubscribeEvent provides it.
		EventBus.getDefault().register(this);
		progressDialog=new FullScreenDialog(MySubscribeActivity.this, R.layout.dialog_full, R.style.progressBar_dialog);
		titleText=findViewById(R.id.title_name);
		leftLayout=findViewById(R.id.title_left_linear);
		rightLayout=findViewById(R.id.title_right_Relative);
		rightLayout.setVisibility(View.GONE);
		searchImage=findViewById(R.id.title_right_serch_imgview);
		searchImage.setVisibility(View.VISIBLE);
		emptyLayout=findViewById(R.id.nothing_relative);
		emptyText=findViewById(R.id.nothing);
		emptyButton=findViewById(R.id.nothing_button);
		recyclerView=findViewById(R.id.swipeRecyclerView);
		recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {

			@Override
			public void onRefresh() {
				page=0;
				// With no ClientInfo stored under "usersdkbean", no request is made. complete() is
				// still called so the list is told the load has ended.
				ClientInfo bean= (ClientInfo) PreferencesManager.readsharedPreferencesBean(MySubscribeActivity.this,"usersdkbean");
			    if(bean!=null){
				    loadSubscriptions(MySubscribeActivity.this);
			    }
			    else{
			    	recyclerView.complete();
				    Toast.makeText(MySubscribeActivity.this, "", Toast.LENGTH_SHORT).show();
			    }
			}

			@Override
			public void onLoadMore() {
				page++;
				ClientInfo bean= (ClientInfo) PreferencesManager.readsharedPreferencesBean(MySubscribeActivity.this,"usersdkbean");
			    if(bean!=null){
				    loadSubscriptions(MySubscribeActivity.this);
			    }
			    else{
			    	recyclerView.complete();
			    	Toast.makeText(MySubscribeActivity.this, "", Toast.LENGTH_SHORT).show();
			    }
			}
		});
		leftLayout.setOnClickListener(this);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		titleText.setText("");	
		emptyText.setText("没有已订阅的游戏");
		emptyButton.setText("");
	}

	@Override
	public void inItData() {
		adapter=new SubscribeAdapter(this);
		recyclerView.setAdapter(adapter);
		// The first load skips the ClientInfo check that refresh and load-more make.
		if(progressDialog!=null){
			progressDialog.show();
		}
		loadSubscriptions(MySubscribeActivity.this);
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.nothing_button:
	    	Record record=new Record();
  	        record.setTitle("intent");
            record.setSize(0);
            EventBus.getDefault().post(record);
	    	finish();
	    	break;
	    case R.id.title_left_linear:
	    	finish();
	    	break;
	    default:
	    	break;
		}
	}
    
	
	/**
	 * 加载订阅游戏
	 */
	public void loadSubscriptions(final Context context){
		Map<String, String> params=new HashMap<String, String>();
	    // The page size of 10 is what showSubscriptions compares against to decide whether more
	    // pages exist.
	    params.put("pageindex",""+page);
	    params.put("pagesize","10");
	    ApiClient.getInstance().post(context, ApiUrls.SUBSCRIPTION_LIST_URL, params,new AsyncHttpResponseHandler() {  
		    @Override  
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
		    	String responseString=new String(responseBody);
		    	AppLog.logInfo("我订阅的游戏",responseString);
		    	try {
		    		Gson gson=new Gson();
					JSONObject json=new JSONObject(responseString);
					// The reply is an object with _Status, _Message and _RESULT, where _RESULT
					// holds a JSON array string of GameBean items.
					int status=json.getInt("_Status");
					String message=json.getString("_Message");
					// Status 1 is success. Status -240 sends the user back to log in through
					// SdkManager. Any other status shows the empty layout and the server message.
					if(status==1){
						List<GameBean> subscribeLists=new ArrayList<GameBean>();
						String result=json.getString("_RESULT");
						JSONArray array=new JSONArray(result);
						for(int i=0;i<array.length();i++){
							subscribeLists.add(gson.fromJson(array.getString(i), GameBean.class));
						}
						showSubscriptions(subscribeLists);
					}else if(status==-240){
						// 未登录
						if(progressDialog!=null){
				        	 progressDialog.dismiss();
				        }
						SdkManager.getInstance(MySubscribeActivity.this).restartToLogin(MySubscribeActivity.this,"MySubscribeActivity",false);
						Toast.makeText(MySubscribeActivity.this,message, Toast.LENGTH_SHORT).show();
					}else{
						// This page failed, so page goes through UpdateManager.decrementCount and
						// its result is kept.
						page=UpdateManager.decrementCount(page,"");
						emptyLayout.setVisibility(View.VISIBLE);
						Toast.makeText(MySubscribeActivity.this,message, Toast.LENGTH_SHORT).show();
					}
				    // Runs after every status branch: it closes the dialog and calls complete() on
				    // the list.
				    if(progressDialog!=null){
			    	    progressDialog.dismiss();
			        }
			        recyclerView.complete();
		    	} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body is handled like a failed page.
					Toast.makeText(context, R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
					page=UpdateManager.decrementCount(page,"");
			        if(progressDialog!=null){
		        	    progressDialog.dismiss();
		            }
			        recyclerView.complete();
				}
		    }  
		    @Override  
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  
		            Throwable error) {  
		    	// On a network or HTTP failure it shows a generic error toast, passes page through
		    	// decrementCount, and closes the dialog and list state as onSuccess does.
		    	Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
		    	page=UpdateManager.decrementCount(page,"");
		        if(progressDialog!=null){
		             progressDialog.dismiss();
		        }
		        recyclerView.complete();
		    }  
    	});
	}
	
	/**
	 * 显示用户订阅的游戏
	 * @param subscribeLists
	 */
	public void showSubscriptions(List<GameBean> subscribeLists){	
		// The adapter is normally created in inItData; this guard covers a call made before that.
		if(adapter==null){
			adapter=new SubscribeAdapter(this);
			recyclerView.setAdapter(adapter);
		}
		if(subscribeLists!=null&&subscribeLists.size()>0){
			emptyLayout.setVisibility(View.GONE);
			// Fewer than 10 items means the last page. For example, 4 items on page 0 replace the
			// list and show the no-more footer, while 10 items on page 2 are appended and keep
			// load-more on.
			if(subscribeLists.size()<10){
	        	recyclerView.onNoMore("没有更多数据");   
	        }else{
	            setRecyclerViewStats(recyclerView,"","MORE");
	        }
			if(page>0){	
				subscribeList.addAll(subscribeLists);
				subscribeLists.clear();
			}
			else{
				subscribeList.clear();
				subscribeList.addAll(subscribeLists);
				subscribeLists.clear();
			}
			if(adapter!=null){
				adapter.setSubscribes(subscribeList);
				adapter.notifyDataSetChanged();
			}
		}else{
			// An empty page 0 shows the empty layout; an empty later page only shows the no-more
			// footer.
			if(page>0){
				recyclerView.onNoMore("没有更多数据");
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
			}
			page=UpdateManager.decrementCount(page,"");
		}
	}
	
	/**
	 * 根据动作标记更新数据
	 * @param level
	 */
	@Subscribe
	public void onSubscribeEvent(Level level){
		// With no threadMode given, EventBus calls this on the posting thread, and the method
		// changes views. A selectedPosition of -1 means nothing is selected and leaves the list
		// unchanged; other positions are checked against the size of subscribeList.
		int currentPosition=adapter.selectedPosition;
		switch(level.getLevel()){
	       case ACTION_DELETE:
      		   if(currentPosition!=-1){
				  if(subscribeList!=null&&subscribeList.size()>currentPosition){
					  subscribeList.remove(currentPosition);
	    		  }
				  if(adapter!=null){
					  adapter.setSubscribes(subscribeList);
					  adapter.notifyDataSetChanged();
				  }
			      // Removing the last subscription brings back the empty layout.
			      if(subscribeList.size()<=0){
			    	  emptyLayout.setVisibility(View.VISIBLE);
			      }
				}
	    	   break;
	       case ACTION_MARK_READ:
	    	   if(currentPosition!=-1){
	    		  if(subscribeList!=null&&subscribeList.size()>currentPosition){
	    			  // Only the local item changes: its unread count becomes "0" and the adapter
	    			  // is refreshed.
	    			  subscribeList.get(currentPosition).setUnreadcount("0");
	    		  }
	    		  if(adapter!=null){	 
	    			  adapter.setSubscribes(subscribeList);
				      adapter.notifyDataSetChanged();
	    		  }
			   }
	    	  
	    	   break;
		   default:
		       break;
		}
	}
	
}
