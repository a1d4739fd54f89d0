/*
 * Shows the games the user has played in a paged list with pull-to-refresh and load-more, and lets
 * the user select games whose play time can be exchanged. onCreate binds the views, sets the
 * labels and the adapter, then registers the load listener and requests the first page. Every
 * reply goes through loadGames into showGames, which merges it into gameList and hands that list
 * to GameExchangeAdapter. The page field is shared by the listener, loadGames and showGames. The
 * title's right-hand text doubles as the edit-mode flag: its label decides whether a tap enters or
 * leaves selection mode, and the exchange button works on the adapter's selected games.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.bean.GameItem;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter3.GameExchangeAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.MeGameRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的游戏
 * 我玩过的游戏
 * 点击切换编辑模式，可对游戏时长进行兑换,
 * 再次点击可退出编辑模式
 */
public class MyGameActivity extends BaseActivity implements OnClickListener,ViewInitializer{
	//返回键
	private RelativeLayout leftLayout;
	//编辑
	private TextView rightText;
	
	/**
	 * 标题名称
	 */
	private TextView titleText;
	/**
	 * 兑换
	 */
	private TextView exchangeText;
	/**
	 * 游戏列表
	 */
	private SwipeRecyclerView recyclerView;
	/**
	 * 游戏适配器
	 */
	private GameExchangeAdapter adapter;
	/**
	 * 无数据时显示的布局
	 */
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private Button emptyButton;
	/**
	 * integer for page
	 */
	private int page=1;
	/**
	 * Holds every item loaded so far across pages, and is the list that showGames passes to the
	 * adapter.
	 */
	private List<GameItem> gameList= new ArrayList<GameItem>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_game);
		// findById must run first, because inItView and inItData both use the fields it fills.
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void findById() {
		emptyLayout=findViewById(R.id.nothing_relative);
		emptyText=findViewById(R.id.nothing);
		emptyButton=findViewById(R.id.nothing_button);
		recyclerView=findViewById(R.id.swipeRecyclerView);
		recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		titleText=findViewById(R.id.title_name);
		leftLayout=findViewById(R.id.title_left_linear);
		rightText=findViewById(R.id.title_right_text);
		// An alpha of 80 out of 255 leaves the button background about one third opaque.
		rightText.getBackground().setAlpha(80);
		exchangeText=findViewById(R.id.duihuan);
		rightText.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		rightText.setOnClickListener(this);
		exchangeText.setOnClickListener(this);
		emptyButton.setOnClickListener(this);
	}

	@Override
	public void inItView() {
		emptyText.setText("您还没玩过游戏");
		emptyButton.setText("");
		titleText.setText("");
		rightText.setText("选择");
		adapter=new GameExchangeAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void inItData() {
		recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {

			@Override
			public void onRefresh(){
				//下拉刷新
				page=1;
				loadGames();
			}

			@Override
			public void onLoadMore() {
				//加载更多
					page++;
					loadGames();
			}
		});
		// The full-screen dialog shown here is dismissed by the callbacks in loadGames, after
		// parsing or on failure.
		DialogHelper.showFullScreen(this);
		loadGames();
	}

	public void loadGames() {
		// The page number is sent as a string; the callback parses response.data as a JSON array
		// and turns each element into a GameItem with Gson.
		MeGameRequest.requestMemGames(this, "" + page, new PayCallback() {
			@Override
			public void onSuccess(final ApiResponse response) {
				if(response!=null){
					// response.message is shown on success as well as on failure.
					ToastUtil.getInstance().show(MyGameActivity.this,response.message,null);
					try {
						List<GameItem> gameItemList=new ArrayList<>();
						Gson gson=new Gson();
						AppLog.logInfo("",response.data);
						JSONArray array=new JSONArray(response.data);
						for(int i=0;i<array.length();i++){
							gameItemList.add(gson.fromJson(array.getString(i),GameItem.class));
						}
						// showGames runs before the dialog is dismissed and before
						// recyclerView.complete() is called.
						showGames(gameItemList);
						DialogHelper.dismissFullScreen();
						recyclerView.complete();
					} catch (JSONException e) {
						e.printStackTrace();
						DialogHelper.dismissFullScreen();
						recyclerView.complete();
						// A malformed body counts as a failed page: page goes through
						// decrementCount, as in onFailure.
						page= UpdateManager.decrementCount(page,"");
						ToastUtil.getInstance().show(MyGameActivity.this,MyGameActivity.this.getResources().getString(R.string.jsonerrormsg),null);
					}
				}
			}

			
			@Override
            public void onFailure(final ApiResponse response) {
            	DialogHelper.dismissFullScreen();
            	recyclerView.complete();
            	if(response!=null){
            		ToastUtil.getInstance().show(MyGameActivity.this,response.message,null);
            	}else{
            		ToastUtil.getInstance().show(MyGameActivity.this,"",null);
            	}
            	page=UpdateManager.decrementCount(page,"");
            }       
	    });   
	}
	
	/**
	 * 显示游戏
	 * @param gameItemList
	 */
	public void  showGames(List<GameItem> gameItemList){
		// Fewer than 10 items marks the last page. With 7 items onNoMore is shown; with 10 the
		// list stays in the load-more state through setRecyclerViewStats.
		if(gameItemList!=null&&gameItemList.size()>0){	
		    if(gameItemList.size()<10){
	        	recyclerView.onNoMore("没有更多数据");   
	        }else{
	            setRecyclerViewStats(recyclerView,"","MORE");
	        }
			// Page 1 replaces gameList and later pages append to it. In both cases the incoming
			// list is cleared afterwards, so callers must not reuse it.
			if(page>1){	
				gameList.addAll(gameItemList);
				gameItemList.clear();
			}
			else{
				gameList.clear();
				gameList.addAll(gameItemList);
				gameItemList.clear();
			}
			if(adapter!=null){
				adapter.setGameList(gameList);
				adapter.notifyDataSetChanged();
			}
		}else{
			// An empty reply on page 1 shows the empty layout, and on a later page only the
			// no-more footer. Either way page goes through decrementCount.
			if(page>1){
				recyclerView.onNoMore("没有更多数据");
			}else{
				emptyLayout.setVisibility(View.VISIBLE);
			}
			page=UpdateManager.decrementCount(page,"");
		}
	}


	@Override
	public void onClick(View v) {
		
	    switch(v.getId()){
	    case R.id.duihuan:
	    	// The selected app ids are joined with commas, so ids 5, 8 and 12 give "5,8,12". The
	    	// adapter also receives both title views.
	    	if(adapter.selectedGames!=null) {
	    		String ids = "";
	    		for (int i = 0; i < adapter.selectedGames.size(); i++) {
					if (i == 0) {
						ids = "" + adapter.selectedGames.get(i).getApp_id();
					} else {
						ids = ids + "," + adapter.selectedGames.get(i).getApp_id();
					}
				}
	    		adapter.exchangeTime(this,ids, exchangeText, rightText);
	    	}else{
	    		Toast.makeText(this,"请选择需要兑换的游戏",Toast.LENGTH_SHORT).show();
	    	}
	    	break;
	    case R.id.nothing_button:
	    	// Posts a Record titled "intent" with size 0 on the default EventBus, then closes this
	    	// screen.
	    	Record record=new Record();
	  	    record.setTitle("intent");
	        record.setSize(0);
	        EventBus.getDefault().post(record);
	        finish();
	    	break;
	    case R.id.title_left_linear:
	    	finish();
	        break;
	    
	    case R.id.title_right_text:
	    	if(gameList!=null&&gameList.size()>0){
	    		// The label text is the mode flag. "选择" means not editing, so a tap enters edit
	    		// mode and shows the exchange button; any other label leaves edit mode and hides
	    		// it.
	    		if(rightText.getText().toString().equals("选择")){
			    	// Edit mode is entered only if at least one loaded game can still be
			    	// exchanged.
			    	if(hasExchangeable(gameList)){
						adapter.setEditable(true);
				        rightText.setText("取消");
				        exchangeText.setVisibility(View.VISIBLE);
				        adapter.notifyDataSetChanged();
					}else{
						ToastUtil.getInstance().show(this,"无游戏时长可兑换",null);
					} 
				}else{
					adapter.setEditable(false);
					rightText.setText("选择");
					exchangeText.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}	
	    	}else{
	    		ToastUtil.getInstance().show(this,"您还未玩过游戏",recyclerView);
	    	}
	    	
		    break;
		default:
			break;

		}
	}
	
	/**
	 * 是否有可兑换游戏
	 * @param list
	 * @return true  有  false  无
	 */
	public boolean hasExchangeable(List<GameItem> list){
		// A game qualifies when its is_exchanged value is non-empty and equals "0" and its
		// last-week play hours are not "0". For example, hours "3" with is_exchanged "0" returns
		// true, while hours "0" or is_exchanged "1" is skipped. The loop stops at the first match,
		// and a null or empty list gives false.
		if(list!=null&&list.size()>0){
			boolean has=false;
			for(int i=0;i<list.size();i++){
				GameItem bean=list.get(i);
				if(bean!=null&&StringUtils.isNotEmpty(bean.getIs_exchanged())){
					if(!bean.getLastweek_playtime_hour().equals("0")&&bean.getIs_exchanged().equals("0")){
						has=true;
						break;
					}
				}
			}
			return has;
		}else{
			return false;
		}
	}
	

	
}
