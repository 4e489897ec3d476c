/*
 * Lists the parent's children and lets one be chosen as the current child. The list adapter
 * reports a selection by sending a message with what 1 and the child's id to handler, which stores
 * it in mid. The button posts mid to the server and closes the screen at once, and the server's
 * reply is shown as a toast.
 */
package net.ralnotor.pocket.parent.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.ChildrenAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.application.MyApplication;
import net.ralnotor.pocket.parent.bean.StudentBean;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenActivity extends MyActivity {

	private Button children_btn;
	private View leftButton;
	private ListView mListView;
	private List<StudentBean> studentList=new ArrayList<StudentBean>();
	private String mid;//学生ID
	private FinalHttp fh=new FinalHttp();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_children);
		super.onCreate(savedInstanceState);
		setTopLeftBtn(true, "");
		setTitle("切换子女");
		children_btn=(Button)findViewById(R.id.children_btn);
		children_btn.setOnClickListener(this);
		leftButton=findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		mListView=(ListView) findViewById(R.id.chil_lv);
		getStudent();
	}
	
	/**
	 * Uses its own FinalHttp instance; the adapter gets handler so that row taps can report the
	 * selected id.
	 */
	private void getStudent(){
		FinalHttp fh=new FinalHttp();
		String path=Tools.getPath("http://app.campus.example/api/m/parent/children.html", getApplicationContext());
		fh.post(path,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				L.d("TAG", "孩子数据="+t);
				if(!TextUtils.isEmpty(t)){
					if(ParserJson.checkCode(t)==0){
						studentList=ParserJson.getBodyList(t, StudentBean.class);
						ChildrenAdapter adapter=new ChildrenAdapter(getApplicationContext(),handler);
						adapter.setData(studentList);
						mListView.setAdapter(adapter);
					}else{
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.children_btn:
			L.d("TAG","mid="+mid);
			// The request is only started here; the activity finishes right away, and the reply is
			// toasted through the application context.
			postID(mid);
			if (MyApplication.getInstance().getActivityList().contains(this)) {
				MyApplication.getInstance().removeActivity(this);
			}
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.leftBtn:
			if (MyApplication.getInstance().getActivityList().contains(this)) {
				MyApplication.getInstance().removeActivity(this);
			}
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * On status code 0, the response's "body" string is shown as a toast; otherwise the server's
	 * message is shown.
	 */
	private void postID(String id){
		String path=Tools.getPath("http://app.campus.example/api/m/parent/changeChild.html", getApplicationContext());
		AjaxParams params=new AjaxParams();
		params.put("childId", id);
		fh.post(path, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if(!TextUtils.isEmpty(t)){
					if(ParserJson.checkCode(t)==0){
						try {
							JSONObject jsonObj=new JSONObject(t);
							String bodys=jsonObj.getString("body");
							Toast.makeText(getApplicationContext(), bodys, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }else{
		            	Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
		            }		 
				}
			}
		});
	}
	/**
	 * Only what==1 is handled, storing msg.obj as the selected child id; other message codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mid = (String) msg.obj;
				break;
			}
		}
	};
	
}
