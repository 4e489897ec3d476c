/*
 * Shows the recent conversations list for home-school chat. It posts to the recent-talk endpoint,
 * parses the reply body into CommunPeopleBean rows and shows them in a pull-to-refresh XListView.
 * Loading runs from onCreate, from every onResume and from a pull refresh, and each successful
 * load swaps in a new list and adapter. Tapping a row opens ChatXQActivity with either group
 * extras or one-to-one extras, and the top-right button opens CommPrivateActivity.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.CommPeopleAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.CommunPeopleBean;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.XListView;

/**
 * 校园沟通集合界面
 * 
 */
public class CommunicationActivity extends MyActivity implements
		XListView.IXListViewListener {
	private FinalHttp fh = new FinalHttp();
	private List<CommunPeopleBean> mPeopList = new ArrayList<CommunPeopleBean>();
	private XListView listView;
	private CommPeopleAdapter adapter;
	private DisplayImageOptions options;
	private boolean isRefresh = false;
	private boolean isOnly = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_communication);
		super.onCreate(savedInstanceState);
		init();
		getData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapped positions are offset by one from mPeopList indexes, so position 1 reads
				// element 0; the list used is the one stored by the last successful load.
				boolean flag = mPeopList.get(position - 1).isGroupFlag();
				Intent intent = new Intent(CommunicationActivity.this,
						ChatXQActivity.class);
				// Group rows pass the group name and id, and other rows pass the peer user's name
				// and id plus the student id; isgroup tells the chat screen which set of extras to
				// read.
				if (flag) {
					intent.putExtra("isgroup", true);
					intent.putExtra("mgroupName", mPeopList.get(position - 1)
							.getGroupName());
					intent.putExtra("mgroupId", mPeopList.get(position - 1)
							.getGroupId());
				} else {
					intent.putExtra("isgroup", false);
					intent.putExtra("muserName", mPeopList.get(position - 1)
							.getToUserName());
					intent.putExtra("mstudentId", mPeopList.get(position - 1)
							.getStudentId());
					intent.putExtra("mteacherId", mPeopList.get(position - 1)
							.getToUserId());
				}
				startActivity(intent);
			}
		});
	}

	private void init() {
		setTitle("家校沟通");
		setTopRightBtn(true, R.drawable.people, "");
		listView = (XListView) findViewById(R.id.comm_listview);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is turned on, so the list is always fetched whole rather than
		// paged.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setSlidingDelete(false);
		options = Tools.getDisOption();
	}

	public void getData() {
		// Tools.getPath builds the request address from this URL and the app context, and the post
		// carries no body parameters.
		String recentlyUrl = Tools.getPath("http://app.campus-portal.example/api/m/leavemsg/recentTalk.html",
				getApplicationContext());
		fh.post(recentlyUrl, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				if (!TextUtils.isEmpty(t)) {
					// A code of 0 means success. mPeopList is replaced rather than appended to, so
					// after a refresh the list shows exactly what the server returned.
					if (ParserJson.checkCode(t) == 0) {
						mPeopList = ParserJson.getBodyList(t,
								CommunPeopleBean.class);
						adapter = new CommPeopleAdapter(options);
						adapter.setData(mPeopList);
						listView.setAdapter(adapter);
						listView.stopRefresh();
						isRefresh = false;
					} else {
						// On a non-zero code the refresh spinner still stops, and the server's
						// message is shown.
						listView.stopRefresh();
						Toast.makeText(getApplicationContext(),
								ParserJson.getMsg(t), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only ends the refresh animation, and the rows already shown
				// stay.
				listView.stopRefresh();
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloading on resume keeps the list current after returning from a chat; on first start
		// this request follows the one already started in onCreate.
		getData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			Intent intent = new Intent(this, CommPrivateActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		getData();
	}

	@Override
	public void onLoadMore() {

	}
}
