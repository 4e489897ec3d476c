/*
 * Shows the signed-in account as a single row in a list and lets the user remove it, which logs
 * them out. onCreate sets up the views and sends a POST to the user-info endpoint. On success,
 * that request builds a UserBean, appends it to the shared list and hands the list to a new
 * MyAdapter. The top-right button flips the flag field. MyAdapter reads that flag every time it
 * builds a row, to show or hide the row's delete icon.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.application.MyApplication;
import net.ralnotor.pocket.parent.bean.UserBean;
import net.ralnotor.pocket.parent.login.LoginActivity;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.SharePreferenceSave;
import net.ralnotor.pocket.parent.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageActivity extends MyActivity{
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Edit-mode switch: true while delete icons are shown. getView reads it on every row build, so
	 * a change takes effect only after notifyDataSetChanged.
	 */
	private boolean flag = false;
	/**
	 * The adapter keeps this same list instance as mlist, so a row removed through the adapter is
	 * also removed here.
	 */
	private List<UserBean> list = new ArrayList<UserBean>();
	private FinalHttp fh = new FinalHttp();
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_manage);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.acount_manage));
		setTopLeftBtn(true, "");
		setTopRightBtn(true, R.drawable.subject_bg, "编辑");
		listview = (ListView)findViewById(R.id.ls_actmag);
		options = Tools.getDisOption();
		getUserImage();
	}
	
	/**
	 * 获得用户头像
	 */
	private void getUserImage(){
		String path = Tools.getPath("http://app.schoolportal.example/api/m/common/queryUserInfo.html", getApplicationContext());
		// An empty response is ignored silently. A non-zero code only shows the server's message
		// as a toast.
		fh.post(path, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				if(!TextUtils.isEmpty(result)){
					if(ParserJson.checkCode(result) == 0){
						try {
							// A fresh adapter is attached on each successful response, and the
							// bean is appended to list rather than replacing it.
							adapter = new MyAdapter();
							listview.setAdapter(adapter);
							JSONObject obj = new JSONObject(result).getJSONObject("body");
							UserBean bean = new UserBean();
							// getString throws JSONException if headUrl, userId or userName is
							// missing. The adapter is then already attached with mlist still null,
							// so the list shows zero rows.
							bean.setHeadUrl(obj.getString("headUrl"));
							bean.setUserId(obj.getString("userId"));
							bean.setUserName(obj.getString("userName"));
							list.add(bean);
							adapter.setData(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(result), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightBtn1:
			// Leaving edit mode restores the subject_bg background. Entering it only sets the
			// flag.
			if(flag){
				rightBtn1.setBackgroundResource(R.drawable.subject_bg);
				flag = false;
			}else{
				flag = true;
			}
			// adapter stays null until the first successful response, so a tap before then only
			// flips the flag.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	
	
	
	class MyAdapter extends BaseAdapter{

		private List<UserBean> mlist;
		public void setData(List<UserBean> list){
			mlist = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null mlist counts as zero rows, which lets the adapter be attached before setData
			// supplies data.
			return mlist != null ? mlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_item, parent, false);
			ImageView img = (ImageView)view.findViewById(R.id.delete);
			ImageView portrait = (ImageView)view.findViewById(R.id.ls_item_portrait);
			TextView userName = (TextView)view.findViewById(R.id.ls_item_userName);
			UserBean userBean = mlist.get(position);
			userName.setText(userBean.getUserName());
			//加载头像
			ImageLoader.getInstance().displayImage("http://img.schoolportal.example/" + userBean.getHeadUrl(), portrait, options);
			// GONE takes the icon out of the layout entirely, so outside edit mode the row
			// reserves no space for it.
			if(flag){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the index captured when this row was built. After removal the
					// shortened list is redrawn, then the stored credentials are cleared and the
					// login screen is opened.
					mlist.remove(position);
					adapter.notifyDataSetChanged();
					//清除共享保存的登录名和密码
					SharePreferenceSave.getInstance(getApplicationContext()).removeOnlyParameters("token");
					SharePreferenceSave.getInstance(getApplicationContext()).removeOnlyParameters("loginame");
					SharePreferenceSave.getInstance(getApplicationContext()).removeOnlyParameters("loginpsd");
					Intent i = new Intent(ManageActivity.this,LoginActivity.class);
					startActivity(i);
					MyApplication.getInstance().exit();
				}
			});
			return view;
		}
	}

}
