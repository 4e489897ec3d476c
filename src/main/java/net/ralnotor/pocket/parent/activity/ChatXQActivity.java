/*
 * Shows one chat thread, either a group chat or a private chat between a teacher and a student,
 * depending on the "isgroup" extra. History loads 20 messages per page. The first response
 * replaces the list and scrolls to the newest message, and each pull-to-refresh asks for the next
 * page and inserts it above the current messages. Sending text, or an image once it has been
 * uploaded, posts the message and on success reloads page 1. The fields paging, type, isOn,
 * isSends/isSendq and isFiles are shared between the click handlers and the network callbacks, and
 * they decide whether a response replaces or prepends the list.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Context;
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
import net.ralnotor.pocket.parent.adapter.XQAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.application.MyApplication;
import net.ralnotor.pocket.parent.bean.ChatBean;
import net.ralnotor.pocket.parent.bean.ChatXQBean;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;
import net.ralnotor.pocket.parent.views.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatXQActivity extends MyActivity implements XListView.IXListViewListener{
	private String TAG="ChatXQActivity";
	private FinalHttp fh =new FinalHttp();
	private ChatAdapter adapter;
	private XQAdapter xqAdapter;
	private List<ChatBean> chatLists=new ArrayList<ChatBean>();
	private List<ChatBean> chatList=new ArrayList<ChatBean>();
	private List<ChatXQBean> xqLists=new ArrayList<ChatXQBean>();
	private List<ChatXQBean> xqList=new ArrayList<ChatXQBean>();
	private EditText ed;
	private View photo;
	private View send;
	private String teacherID;
	private String studentID;
	private String mgroupId;
	private String name;
	private String height;
	private String width;
	private DialogUtil dialog;
	private XListView listView;
	/**
	 * Sent unchanged as replyId and flag with every message; nothing in this class assigns ID or
	 * FLAG again.
	 */
	private int ID=0;
	private boolean FLAG=false;
	/**
	 * Starts at 1, is reset to 1 before every send so the reload fetches the newest page, and is
	 * increased by onRefresh once an adapter exists.
	 */
	private Integer paging=1;//分页参数
	private boolean isgroup;//群聊？
	private boolean isFiles=false;//图片上传发送？
	private boolean isSends=false;//私聊发送后刷新？
	private boolean isSendq=false;//群聊发送后刷新？
	/**
	 * True only between a pull-to-refresh and its response; together with type==1 it selects the
	 * prepend branch in the callbacks.
	 */
	private boolean isOn=false;
	private int type=0;//加载类型：1下拉刷新，2首次加载
	private DisplayImageOptions options;
	/**
	 * Last image path returned by the picker; it is kept across results.
	 */
	File file;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		super.onCreate(savedInstanceState);
		// Makes the first response take the replace branch, which builds the adapter and scrolls
		// to the bottom.
		type=2;
		setTopLeftBtn(true, "");
		init();
		options = Tools.getDisOption();
		listView.setXListViewListener(this);
		// The extra defaults to true, so the screen opens in group mode unless the caller passes
		// false.
		isgroup=getIntent().getBooleanExtra("isgroup", true);
		if(isgroup){
			mgroupId=getIntent().getStringExtra("mgroupId");
			setTitle(getIntent().getStringExtra("mgroupName"));
			getGroups(mgroupId);
		}else{
			name=getIntent().getStringExtra("muserName");
			studentID=getIntent().getStringExtra("mstudentId");
			teacherID=getIntent().getStringExtra("mteacherId");
			setTitle(name);
			getChats(teacherID,studentID);
		}
		
	}
	private void init(){
		dialog=new DialogUtil(this);
		photo=findViewById(R.id.chat_main_photo);
		photo.setOnClickListener(this);
		ed=(EditText)findViewById(R.id.chat_main_ed);
		ed.setOnClickListener(this);
		send=findViewById(R.id.chat_main_send);
		send.setOnClickListener(this);
		listView=(XListView) findViewById(R.id.chat_listview);
		// Footer loading is off, so older pages arrive only through pull-down (onRefresh) and
		// onLoadMore stays unused.
		listView.setmIsFooterLoad(false);
	}
	/*
	 * 键盘事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the keyboard is hidden if the touch falls outside the focused
		// EditText; the event is still passed on either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. For example, an EditText at (0,1000) sized 600x100 gives false for a touch at y=1050
	 * and true at y=900; a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean result=false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_main_photo:
			// 跳出
			Intent camera=new Intent(getApplicationContext(), UIpopupWindowActivity.class);
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(camera, 100);
			break;
		case R.id.chat_main_send:
			paging=1;
			String contents=ed.getText().toString();
			if(!TextUtils.isEmpty(contents)){
				if(isgroup){
					isSendq=true;
					PublicChat(contents);
				}else{
					isSends=true;
					PrivateChat(contents);
				}	
			}
			// The input is cleared even when it was empty and nothing was sent.
			ed.setText("");
			break;
		// Unregisters the activity from the application's list, returns RESULT_OK and finishes,
		// then falls into default, which does nothing.
		case R.id.leftBtn:
		if (MyApplication.getInstance().getActivityList().contains(this)) {
			MyApplication.getInstance().removeActivity(this);
		}
		setResult(RESULT_OK);
		finish();
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The picker returns a file path under the "data" extra; the upload starts only when file
		 // is set.
		 if(requestCode==100&&resultCode==RESULT_OK){
			 Bundle extras = data.getExtras();
			 if(extras!=null){
				file=new File(extras.getString("data"));
			 }
			 if(file!=null){
				 PassBackImage(file);
			 }
		 }
	}

	/*
	 * 图片上传
	 */
	private void PassBackImage(File file){
		// AjaxParams.put with a File throws FileNotFoundException when the file cannot be opened;
		// in that case nothing is sent.
		try {
			AjaxParams params=new AjaxParams();
			params.put("module", "manage");
			params.put("type", "image");
			params.put("pii", file);
			fh.post("http://upload.campus.example/app_upload.do", params, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					L.d(TAG,"图片上传返回数据="+t);
					try {
						// The reply is a JSON array, and every entry with status true sends one
						// message using msg as the image name. Its width and height are stored in
						// fields first, so an array with two successful entries sends two
						// messages.
						JSONArray array=new JSONArray(t);
						for(int i=0;i<array.length();i++){
							JSONObject object=array.getJSONObject(i);
							if(object.getBoolean("status")){
								String msg=object.getString("msg");
								width=object.getString("width");
								height=object.getString("height");
								// Must be set before PublicChat/PrivateChat, which read it to
								// build an img tag and then reset it.
								isFiles=true;
								paging=1;
								if(isgroup){
									isSendq=true;
									PublicChat(msg);
								}else{
									isSends=true;
									PrivateChat(msg);
								}
							}else{
								Toast.makeText(ChatXQActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(ChatXQActivity.this, "服务器出错,稍后再试", Toast.LENGTH_SHORT).show();
				}
				
			});
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The content is either the raw text or, after an upload, an img tag. On success the private
	 * thread is reloaded through getChats, which takes the replace branch because isSends is set.
	 */
	private void PrivateChat(String msg){
		String path=Tools.getPath("http://app.campus.example/api/m/leavemsg/sendPrivateMsg.html", getApplicationContext());
		AjaxParams params=new AjaxParams();
		L.d(TAG,"私聊teacherID="+teacherID);
		if(isFiles){
			params.put("leaveUserId", teacherID);
			// Width, height and file name are HTML-encoded so quotes cannot break the attributes;
			// for example, width "640", height "480" and msg "a.jpg" give <img width='640'
			// height='480' src="…a.jpg">.
			params.put("content", "<img width='"+TextUtils.htmlEncode(width)+"' height='"+TextUtils.htmlEncode(height)+"' src=\"http://img.campus.example/"+TextUtils.htmlEncode(msg)+"\">");
			params.put("replyId", ""+ID);
			params.put("flag", ""+FLAG);
			isFiles=false;//set为默认值
		}else{
			params.put("leaveUserId", teacherID);
			params.put("content", msg);
			params.put("replyId", ""+ID);
			params.put("flag", ""+FLAG);
		}
		fh.post(path,params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				getChats(teacherID,studentID);
			}
		});
	}
	/**
	 * Same as PrivateChat, but keyed by groupId, and on success it reloads through getGroups.
	 */
	private void PublicChat(String msg){
		String path=Tools.getPath("http://app.campus.example/api/m/leavemsg/sendGroupChatMsg.html", getApplicationContext());
		AjaxParams params=new AjaxParams();
		if(isFiles){
			params.put("groupId", mgroupId);
			params.put("content", "<img width='"+TextUtils.htmlEncode(width)+"' height='"+TextUtils.htmlEncode(height)+"' src=\"http://img.campus.example/"+TextUtils.htmlEncode(msg)+"\">");
			params.put("replyId", ""+ID);
			params.put("flag", ""+FLAG);
			isFiles=false;//set为默认值 
		}else{
			params.put("groupId", mgroupId);
			params.put("content", msg);
			params.put("replyId", ""+ID);
			params.put("flag", ""+FLAG);
		}
		fh.post(path,params, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				getGroups(mgroupId);
			}
		});
	}
	/**
	 * Requests page paging with 20 messages per page; the callback either prepends an older page
	 * or rebuilds the whole list.
	 */
	private void getChats(String teacherID,String studentID) {//私聊
		String path=Tools.getPath("http://app.campus.example/api/m/leavemsg/privateMsgs.html", getApplicationContext());
		AjaxParams params=new AjaxParams();
		params.put("teacherId", teacherID);
		params.put("studentId", studentID);
		params.put("_index", ""+paging);
		params.put("_size", "20");
		fh.post(path,params,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				if(!TextUtils.isEmpty(t)){
					if(ParserJson.checkCode(t)==0){
						L.d(TAG, "私聊数据="+t);
						// Prepend branch, used only for a pull-to-refresh with an existing
						// adapter: the older page goes in at index 0 and the view jumps to the
						// top. An empty page shows a toast, but paging has already been increased.
						if(type==1&&isOn&&adapter!=null){
							chatLists=ParserJson.getBodyList(t, ChatBean.class);
							if(chatLists.isEmpty()){
								Toast.makeText(ChatXQActivity.this, "无历史记录", Toast.LENGTH_LONG).show();
							}
							chatList.addAll(0, chatLists);//历史记录插入到前面
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.setSelection(0);
							isOn=false;
						}else if(type==2||isSends||adapter==null){
							chatList=ParserJson.getBodyList(t, ChatBean.class);
							adapter=new ChatAdapter(options);
							adapter.setData(chatList);
							listView.setAdapter(adapter);
							listView.setSelection(chatList.size()-1);//始终显示最新的消息
							isSends=false;
							isOn=false;
							listView.stopRefresh();
						}
					}else{
						// Non-zero status code: refresh state is cleared and the server's message
						// is shown.
						isOn=false;
						listView.stopRefresh();
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * Mirrors getChats for group messages, using ChatXQBean and XQAdapter.
	 */
	private void getGroups(String groupId){//群聊
		String groupUrl=Tools.getPath("http://app.campus.example/api/m/leavemsg/groupMsgs.html", getApplicationContext());
		AjaxParams params=new AjaxParams();
		params.put("groupId", groupId);
		params.put("_index", ""+paging);
		params.put("_size", "20");
		fh.post(groupUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if(!TextUtils.isEmpty(t)){
					if(ParserJson.checkCode(t)==0){
						if(type==1&&isOn&&xqAdapter!=null){
							xqLists=ParserJson.getBodyList(t, ChatXQBean.class);
							if(xqLists.isEmpty()){
								Toast.makeText(ChatXQActivity.this, "无历史记录", Toast.LENGTH_LONG).show();
							}
							xqList.addAll(0, xqLists);
							xqAdapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.setSelection(0);
							isOn=false;
						}else if(type==2||isSendq||xqAdapter==null){
							xqList=ParserJson.getBodyList(t, ChatXQBean.class);
							xqAdapter=new XQAdapter(options,name);
							xqAdapter.setData(xqList);
							listView.setAdapter(xqAdapter);
							listView.setSelection(xqList.size()-1);
							isSendq=false;
							isOn=false;
							listView.stopRefresh();
						}
					}else{
						isOn=false;
						listView.stopRefresh();
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		isOn=true;
		type=1;//下拉加载历史记录
		if(adapter!=null||xqAdapter!=null){//还没有显示记录时重新加载第一页
			paging++;
		}
		if(isgroup){
			getGroups(mgroupId);
		}else{
			getChats(teacherID,studentID);
		}
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
