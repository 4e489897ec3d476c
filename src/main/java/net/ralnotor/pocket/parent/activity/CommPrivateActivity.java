/*
 * Fetches the list of teachers and shows it. Tapping a row posts that teacher's CommunicationBean
 * as a sticky EventBus event and opens ChatActivity in private mode. Because the event is sticky,
 * ChatActivity can still read it after it starts.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.CommunicationAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.CommunicationBean;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CommPrivateActivity extends MyActivity{
	private FinalHttp fh=new FinalHttp();
	private List<CommunicationBean> commList=new ArrayList<CommunicationBean>();
	private ListView listView;
	private CommunicationAdapter adapter;
	private DialogUtil dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_list);
		super.onCreate(savedInstanceState);
		init();
		getJson();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// commList is the same list given to the adapter by Json, so the position matches
				// the row that was tapped.
				EventBus.getDefault().postSticky(commList.get(position));
				Intent intent=new Intent(CommPrivateActivity.this, ChatActivity.class);
				intent.putExtra("isgroup", false);
				startActivity(intent);
			}
		});
	}
	private void init(){
		setTitle("教师列表");
		setTopLeftBtn(true, "");
		listView=(ListView)findViewById(R.id.comm_listview);
		dialog=new DialogUtil(this);
	}
	private void getJson(){
		String path=Tools.getPath("http://app.campus.example/api/m/leavemsg/teachers.html", getApplicationContext());
		// The progress dialog is stopped in both onSuccess and onFailure.
		dialog.startProgressDialog();
		fh.post(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				L.d("TAG", "教师列表="+t);
				if(!TextUtils.isEmpty(t)){
					if(ParserJson.checkCode(t)==0){
						List<CommunicationBean> list=Json(t);
						adapter=new CommunicationAdapter();
						adapter.setData(list);
						listView.setAdapter(adapter);
					}else{
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
			}
		});
	}
	/**
	 * Parses the teacher list by hand. It needs head.msg to be empty and head.statusCode to be
	 * "000000"; otherwise, or on a JSON error, it returns null and the adapter receives null.
	 */
	private List<CommunicationBean> Json(String t){
		try {
			JSONObject json=new JSONObject(t);
			JSONObject head=json.getJSONObject("head");
			String msg=head.getString("msg");
			String statusCode=head.getString("statusCode");
			if("".equals(msg)&&"000000".equals(statusCode)){					
				// Each element of body.teacheres must have teacherHeadUrl, teacherId and
				// teacherName; a missing key throws and ends parsing with null. Beans are appended
				// to commList, which item clicks index into.
				JSONArray body=json.getJSONObject("body").getJSONArray("teacheres");
				CommunicationBean bean;
				for(int i=0;i<body.length();i++){
					bean=new CommunicationBean();
					JSONObject teac=body.getJSONObject(i);
					bean.setTeacherHeadUrl(teac.getString("teacherHeadUrl"));
					bean.setTeacherId(teac.getString("teacherId"));
					bean.setTeacherName(teac.getString("teacherName"));
					commList.add(bean);
				}
				return commList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
