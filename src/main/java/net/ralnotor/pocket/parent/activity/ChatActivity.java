/*
 * Runs a parent's private chat with one teacher. The screen gets the teacher from a sticky event,
 * either a contact picked on the previous screen or a push notification, chosen by the "isputh"
 * intent extra. It loads the parent's children to find the student ID, then loads chat history in
 * pages of 20. Pulling down fetches the next older page and puts it above the current list.
 * Sending text, or an image after its upload succeeds, posts a private message and then reloads
 * the children and the history.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.ChatAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.ChatBean;
import net.ralnotor.pocket.parent.bean.CommunicationBean;
import net.ralnotor.pocket.parent.bean.NotfBean;
import net.ralnotor.pocket.parent.bean.StudentBean;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;
import net.ralnotor.pocket.parent.views.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 互动
 */
public class ChatActivity extends MyActivity implements XListView.IXListViewListener {
    private String TAG = "TAG";
    private FinalHttp fh = new FinalHttp();
    private List<StudentBean> studentList = new ArrayList<StudentBean>();
    private List<ChatBean> chatList = new ArrayList<ChatBean>();
    private List<ChatBean> chatLists = new ArrayList<ChatBean>();
    /**
     * Nothing in this class changes ID or FLAG, so every message goes out with replyId "0" and
     * flag "false".
     */
    private int ID = 0;
    private boolean FLAG = false;
    /**
     * The history page index sent as _index. Pull-to-refresh raises it by one, and resume or send
     * puts it back to 1.
     */
    private int paging = 1;
    /**
     * Set only just before an uploaded image is sent, and cleared inside PrivateChat, so the next
     * call sends plain text again.
     */
    private boolean isFiles = false;
    private XListView listView;
    private boolean isFirst = false;
    private DisplayImageOptions options;
    /**
     * Chooses which sticky event fills in the teacher. When it is false the communication event is
     * used, and when it is true the push event is used.
     */
    private boolean isputh;

    /**
     * When this is true, getChats puts the fetched page in front of the list it holds. When it is
     * false, the fetched page replaces that list.
     */
    private boolean isOn = false;
    private boolean isTime = true;

    private View photo;
    private EditText ed;
    private View send;
    File file;

    private ChatAdapter adapter;
    private String teacherID, studentID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so the views exist before init
        // looks them up.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        // Sticky registration also delivers any matching event that was posted before this
        // activity started, which is how the teacher data arrives.
        EventBus.getDefault().registerSticky(this);
        isputh = getIntent().getBooleanExtra("isputh", false);
        setTopLeftBtn(true, "");
        init();
        getStudentID();
        options = Tools.getDisOption();
        adapter = new ChatAdapter(options);
    }

    /**
     * 从通讯界面中传递老师的id过来
     */
    @Subscriber
    private void getCommData(CommunicationBean info) {
        // Takes effect only when the screen was opened normally. It stores the teacher ID that the
        // later history requests use.
        if (!isputh) {
            setTitle(info.getTeacherName());
            teacherID = info.getTeacherId();
        }
    }

    @Subscriber
    private void getPushData(NotfBean info) {
        // With isOn set, the history this fetches is placed in front of chatList instead of
        // replacing it.
        if (isputh) {
            isOn = true;
            String studentID = info.getStudentId();
            teacherID = info.getSendUserId();
            setTitle(info.getSendUserName());
            getChats(teacherID, studentID);
        }
    }

    private void init() {
        isFirst = true;
        photo = findViewById(R.id.chat_main_photo);
        photo.setOnClickListener(this);
        ed = (EditText) findViewById(R.id.chat_main_ed);
        ed.setOnClickListener(this);
        send = findViewById(R.id.chat_main_send);
        send.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.chat_listview);
        listView.setXListViewListener(this);
        // Only pull-down refresh is used, and onLoadMore does nothing.
        listView.setPullLoadEnable(false); // 加载功能
        listView.setFooterDividersEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, the keyboard is hidden if the focused view is an EditText and the
        // touch falls outside it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top
                    + v.getHeight(), right = left + v.getWidth();
            // The checks are strict, so a touch exactly on an edge counts as outside. Example: a
            // field at left 0, top 1000, width 600 and height 100 has bottom 1100, so a touch at y
            // 500 hides the keyboard.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event
                    .getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A focused view that is not attached to a window has no token, and then nothing is
        // hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // Going back reopens the communication list and closes this chat.
                Intent intent = new Intent(this, CommunicationActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.chat_main_photo:
                Intent camera = new Intent(getApplicationContext(), UIpopupWindowActivity.class);
                // onActivityResult only handles request code 100 with RESULT_OK.
                startActivityForResult(camera, 100);
                break;
            case R.id.chat_main_send:
                isFirst = false;
                // Resetting to the first page means the reload after sending shows the newest
                // messages.
                paging=1;
                String contents = ed.getText().toString();
                if (!TextUtils.isEmpty(contents)) {
                    PrivateChat(contents, "", "");
                }
                // The field is cleared even when it was empty and nothing was sent.
                ed.setText("");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //处理结果
            Bundle b = data.getExtras(); //data为B中回传的Intent
            // The picker sends back the image file path under the "data" extra.
            if (b != null)
                file = new File(b.getString("data"));
            if (file != null) {
                PassBackImage(file);
            }
        }
    }


    /**
     * 图片上传
     */
    private void PassBackImage(File file) {
        try {
            // Sends the file as a multipart post with module "manage" and type "image".
            AjaxParams params = new AjaxParams();
            params.put("module", "manage");
            params.put("type", "image");
            params.put("pii", file);
            fh.post("http://upload.campus-chat.example/app_upload.do", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    try {
                        JSONArray array = new JSONArray(t);
                        System.out.println(array);
                        // The reply is a JSON array. Every entry whose status is true sends one
                        // chat message, and every false entry shows the failure toast. A bad JSON
                        // reply only prints a stack trace.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            System.err.println(object);
                            boolean status = object.getBoolean("status");
                            if (status) {
                                String msg = object.getString("msg");
                                String width = object.getString("width");
                                String height = object.getString("height");
                                // Tells PrivateChat to wrap msg, the uploaded image path, in an
                                // img tag instead of sending it as text.
                                isFiles = true;
                                PrivateChat(msg, width, height);
                            } else {
                                Toast.makeText(ChatActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Toast.makeText(ChatActivity.this, "服务器出错,稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void PrivateChat(String msg, String width, String height) {
        String path = Tools.getPath("http://app.campus-chat.example/api/m/leavemsg/sendPrivateMsg.html",
                getApplicationContext());
        AjaxParams params = new AjaxParams();
        // Width, height and path are HTML-escaped into the tag. Example: msg "a.jpg", width "300"
        // and height "200" give an img tag with width='300', height='200' and a src ending in
        // a.jpg.
        if (isFiles) {
            params.put("leaveUserId", teacherID);
            params.put("content", "<img width='" + TextUtils.htmlEncode(width) + "' height='" + TextUtils.htmlEncode(height) + "' src=\"http://img.campus-chat.example/" + TextUtils.htmlEncode(msg) + "\">");
            params.put("replyId", ID + "");
            params.put("flag", FLAG + "");
            isFiles = false;
        } else {
            params.put("leaveUserId", teacherID);
            params.put("content", msg);
            params.put("replyId", ID + "");
            params.put("flag", FLAG + "");
        }
        fh.post(path, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The reload goes through getStudentID, which fetches history again using the
                // current paging value.
                getStudentID();//刷新聊天内容
            }
        });
    }

    /**
     * 获取学生列表
     */
    private void getStudentID() {
        String path = Tools.getPath("http://app.campus-chat.example/api/m/parent/children.html", getApplicationContext());
        fh.post(path, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                L.d(TAG, "学生列表=" + t);
                if (!TextUtils.isEmpty(t)) {
                    if (ParserJson.checkCode(t) == 0) {
                        studentList = ParserJson.getBodyList(t, StudentBean.class);
                        // If several children have type 1, the last one wins. If none do,
                        // studentID keeps its earlier value.
                        for (int i = 0; i < studentList.size(); i++) {
                            if (studentList.get(i).getType() == 1) {
                                studentID = studentList.get(i).getId();
                            }
                        }
                        L.d(TAG, "teacherID--=" + teacherID + ",studentID--=" + studentID);
                        // This is the path that loads history when the screen opens and again
                        // after each message is sent.
                        getChats(teacherID, studentID);
                    } else {
                        Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 获取与老师的历史记录
     */
    private void getChats(String teacherID, String studentID) {
        String path = Tools.getPath("http://app.campus-chat.example/api/m/leavemsg/privateMsgs.html",
                getApplicationContext());
        AjaxParams params = new AjaxParams();
        params.put("teacherId", teacherID);
        params.put("studentId", studentID);
        // Each request asks for 20 records from page number paging.
        params.put("_index", paging + "");
        params.put("_size", "20");
        fh.post(path, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t)) {
                    if (ParserJson.checkCode(t) == 0) {
                        // This is the pull-to-refresh or push case: the older page goes to the
                        // front of the list the adapter is already showing.
                        if (isOn) {
                            chatLists = ParserJson.getBodyList(t, ChatBean.class);
                            if (chatLists.isEmpty()) {
                                Toast.makeText(ChatActivity.this, "无历史记录", Toast.LENGTH_LONG).show();
                            }
                            chatList.addAll(0, chatLists);
                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            // Keeps the view near the top, where the new page was added, instead
                            // of jumping to the newest message.
                            listView.setSelection(1);
                            isOn = false;
                        } else {
                            // A normal load rebuilds the adapter's data and attaches the adapter,
                            // then scrolls to the last message.
                            chatList = ParserJson.getBodyList(t, ChatBean.class);
                            adapter.setData(chatList);
                            listView.setAdapter(adapter);
                            listView.setSelection(chatList.size() - 1);
                        }
                    } else {
                        // If the reply code is not 0, the refresh state is cleared and the spinner
                        // stops, so the next load replaces the list again.
                        isOn = false;
                        listView.stopRefresh();
                        Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Each pull asks for the next older page. Example: with paging at 1, a pull loads page 2.
        isOn = true;
        paging += 1;
        getChats(teacherID, studentID);
    }

    /**
     * 加载
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onResume() {
        // Coming back to the screen always reloads the first page.
        paging = 1;
        getChats(teacherID, studentID);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerSticky call in onCreate, so a destroyed activity gets no more
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
