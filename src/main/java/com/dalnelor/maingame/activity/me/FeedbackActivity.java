/*
 * Shows a chat-style feedback screen: earlier messages passed in the intent extra "feedbackBeens"
 * are listed in a DropdownListView through a ChatAdapter, and tapping send appends an outgoing
 * message and posts its text to the server. When the server answers, updateSendStatus finds that
 * message again through indexMap and marks it delivered or failed; on success it also appends a
 * canned reply. indexMap is filled by addSentMessage, so it must run before submitFeedback for the
 * same message. Pulling the list down waits one second on a background thread, then redraws
 * through the handler and ends the refresh.
 */
package com.dalnelor.maingame.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.ui.input.KeyboardUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter3.ChatAdapter;
import com.dalnelor.maingame.bean.ChatMessage;
import com.dalnelor.maingame.toolviews.DropdownListView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        ViewInitializer, DropdownListView.OnDropdownListener {


    private RelativeLayout titleLeftLayout; //返回布局
    private TextView titleName; // 标题名称
    private DropdownListView chatListView; // 反馈列表
    private EditText inputEdit; // 输入内容
    private Button sendButton; // 发送按钮

    private List<ChatMessage> feedbackList; // 历史反馈记录
    private ChatAdapter adapter;
    /**
     * Keys are the int timestamp stored in each added message's iconFromResId, turned into a
     * string; values are that message's index in feedbackList, recorded just before it is
     * appended.
     */
    private Map<String, Integer> indexMap = new HashMap<String, Integer>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findById();
        inItView();
        inItData();
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        chatListView = findViewById(R.id.message_chat_listview);
        inputEdit = findViewById(R.id.input_sms);
        sendButton = findViewById(R.id.send_sms);

        sendButton.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        chatListView.setOnDropdownListener(this);
        // Hides the keyboard on the first touch. Returning false lets the list still handle the
        // same touch for scrolling and pull-down.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtil.hideSoftInput(FeedbackActivity.this,
                            chatListView);
                }
                return false;
            }
        });
    }

    @Override
    public void inItView() {
        // The extra may be absent, in which case the list starts empty so the adapter and later
        // appends always have a list.
        feedbackList = (List<ChatMessage>)getIntent().getSerializableExtra("feedbackBeens");
        titleName.setText("意见反馈");
        if (feedbackList == null) {
            feedbackList = new ArrayList<>();
        }
        adapter = new ChatAdapter(this, feedbackList);
        chatListView.setAdapter(adapter);
        // Jumps to the newest message; with an empty list the position passed is -1.
        chatListView.setSelection(feedbackList.size()-1);    }

    @Override
    public void inItData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.send_sms:
                // The text is read here before the field is cleared below, so submitFeedback
                // receives what was typed. An empty field only shows a toast and sends nothing.
                if (StringUtils.isNotEmpty(inputEdit.getText().toString())) {
                    ChatMessage chatMessage = addSentMessage(inputEdit.getText().toString());
                    // 提交到服务器
                    submitFeedback(this, inputEdit.getText().toString(), chatMessage);
                } else {
                    Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                }
                inputEdit.setText("");
                break;
        }
    }
    /**
     * 发送反馈信息，并刷新
     */
    public ChatMessage addSentMessage(String message) {
        // Milliseconds are cast to int and the same value becomes both the icon id and the
        // indexMap key, which is how updateSendStatus finds this message later. Example: with 3
        // messages already listed, the key maps to 3 and the new message is added at index 3.
        int now = (int) DateUtil.currentMillis();
        // 增加新消息
        ChatMessage sentMessage = new ChatMessage();
        sentMessage.setContent(message);
        sentMessage.setAddtime(DateUtil.currentMillis()+"");
        // fromOrTo 1 here versus 0 in addReceivedMessage separates sent from received messages;
        // issend 0 stays until updateSendStatus sets 1 or -1.
        sentMessage.setFromOrTo(1);
        sentMessage.setIssend(0);
        sentMessage.setIconFromResId(now);

        // 将新内容增加到列表中
        if (feedbackList == null) {
            feedbackList = new ArrayList<ChatMessage>();
        }
        indexMap.put(now+"", feedbackList.size());
        feedbackList.add(sentMessage);

        // The list is updated even when the adapter does not exist yet; the screen only redraws
        // once it does.
        if (adapter != null) {
            adapter.setMessages(feedbackList);
            adapter.notifyDataSetChanged();
            chatListView.setSelection(feedbackList.size()-1);
        }

        return sentMessage;
    }

    /**
     * 模拟收到服务器返回内容，并刷新
     */
    public ChatMessage addReceivedMessage(String message) {
        // Same bookkeeping as addSentMessage, except the message is incoming and starts with
        // issend 1.
        int now = (int) DateUtil.currentMillis();
        // 增加新消息
        ChatMessage receivedMessage = new ChatMessage();
        receivedMessage.setContent(message);
        receivedMessage.setAddtime(DateUtil.currentMillis()+"");
        receivedMessage.setFromOrTo(0);
        receivedMessage.setIssend(1);
        receivedMessage.setIconFromResId(now);

        // 将新内容增加到列表中
        if (feedbackList == null) {
            feedbackList = new ArrayList<ChatMessage>();
        }
        indexMap.put(now+"", feedbackList.size());
        feedbackList.add(receivedMessage);

        if (adapter != null) {
            adapter.setMessages(feedbackList);
            adapter.notifyDataSetChanged();
            chatListView.setSelection(feedbackList.size() - 1);
        }

        return receivedMessage;
    }

    /**
     * 更新反馈发送状态信息，如果收到返回结果，会更新feedbackList中此条信息发送状态
     *
     * @param chatMessage 需要更新的信息
     * @param sendStatus 更新后的状态
     */
    public void updateSendStatus(ChatMessage chatMessage, int sendStatus){
        // With nothing added yet there is no index to look up, so the reply is ignored.
        if(indexMap == null || indexMap.size() <= 0){
            return;
        }
        // Status 1 marks the message delivered and appends the auto reply, which adds its own
        // indexMap entry; any other value marks it -1 with no reply.
        if (sendStatus == 1) {
            int position = indexMap.get(""+chatMessage.getIconFromResId());

            feedbackList.get(position).setIssend(1);
            adapter.notifyDataSetChanged();

            // 执行自动回复
            addReceivedMessage("感谢您的反馈，我们将第一时间解决问题，并回复！");

        } else {
            int position = indexMap.get(""+chatMessage.getIconFromResId());

            feedbackList.get(position).setIssend(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交意见反馈
     */
    public void submitFeedback(final Context context,String content, final ChatMessage feedbackMessage){
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", "feedback");
        params.put("content", content);
        params.put("anonymous", "sampleapp");

        ApiClient.getInstance().post(context, ApiUrls.MESSAGE_COMMIT_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strRet = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(strRet);
                    // _Status 1 counts as success, -240 shows the message and restarts the login
                    // flow, anything else marks the message failed. The server message is shown as
                    // a toast in all three cases.
                    int status = jsonObject.getInt("_Status");
                    String message = jsonObject.getString("_Message");
                    // 提交成功，更新发送状态
                    if (status == 1) {
                        updateSendStatus(feedbackMessage, 1);
                    } else if(status == -240){
                        // 重新登录
                        ToastUtil.getInstance().show(FeedbackActivity.this, message, null);
                        SdkManager.getInstance(FeedbackActivity.this)
                                .restartToLogin(FeedbackActivity.this, "FeedbackActivity", false);
                    } else {
                        updateSendStatus(feedbackMessage, -1);
                    }
                    Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // When the body is not valid JSON, the message keeps issend 0.
                    e.printStackTrace();
                    Toast.makeText(context, R.string.jsonerrormsg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network failure only a toast is shown; the message's send status is left
                // unchanged.
                Toast.makeText(context, R.string.errormsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Sleeps off the main thread, then posts message 0 to the handler, which runs it on the
        // thread the activity was created on.
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Only redraws the current list, loading nothing new, then ends the pull-down
                    // state.
                    adapter.notifyDataSetChanged();
                    chatListView.finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

}
