/*
 * Shows a grid of subjects and, below it, one list for the chosen subject: either work averages
 * (work tab) or video statistics (video tab). onCreate fetches the subject list once, then loads
 * the list for the default subject. The grid adapter gets the handler, and a what == 1 message
 * switches the subject id and reloads whichever tab is active. The top-right buttons switch tabs
 * by setting state and flipping flag/flag1, and onResume reloads the active tab.
 */
package net.ralnotor.pocket.parent.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.AnalysGridViewAdapter;
import net.ralnotor.pocket.parent.adapter.AnalysListAdapter;
import net.ralnotor.pocket.parent.adapter.AnalysVideoAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.DisciplineBean;
import net.ralnotor.pocket.parent.bean.WorkVideoBean;
import net.ralnotor.pocket.parent.bean.WorkaveBean;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.MyGridView;

public class AnalysisActivity extends MyActivity implements
		View.OnClickListener {

	private MyGridView gridView;
	private ListView listView;
	private DialogUtil dialog;

	private View nullView;
	private View nullViews;
	private View work;
	private View video;

	/**
	 * True while the work tab is selected; with flag1 it stops a tap on the tab already showing
	 * from sending another request.
	 */
	private boolean flag = true;

	/**
	 * True while the video tab is selected; starts false because the screen opens on the work tab.
	 */
	private boolean flag1 = false;
	private List<DisciplineBean> discipList = new ArrayList<DisciplineBean>();
	private List<WorkaveBean> workaveList = new ArrayList<WorkaveBean>();

	private List<WorkVideoBean> wVideoBeans = new ArrayList<WorkVideoBean>();

	private FinalHttp fh = new FinalHttp();

	/**
	 * Sent as subjectId until a message from the grid replaces it.
	 */
	private String id = "21";
	/**
	 * Picks which list the requests load: 0 for work averages, 1 for video data.
	 */
	private int state = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj must be a String subject id, or this cast throws ClassCastException. The new
				// id is kept, so later tab switches and onResume reuse it.
				id = (String) msg.obj;

				L.d("TAG", "id=" + id);
				if (state == 0) {
					ListRequest(id);
				} else if (state == 1) {
					ListVideoRequest(id);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_analysis);
		super.onCreate(savedInstanceState);
		setTopLeftBtn(true, "");
		setLeftTitle("成绩分析");
		setTopRightBtn(true, R.drawable.analy2, "作业", true, R.drawable.analy1,
				"视频");
		dialog = new DialogUtil(this);
		gridView = (MyGridView) findViewById(R.id.analys_grid);
		listView = (ListView) findViewById(R.id.xlist_analysis);
		nullView = findViewById(R.id.null_layout);
		nullViews = findViewById(R.id.nulll_layout);
		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		nullView.setVisibility(View.GONE);
		nullViews.setVisibility(View.GONE);
		work = findViewById(R.id.tv_work);
		video = findViewById(R.id.tv_video);

		SubjectRequest();

		if (state == 0) {
			ListRequest(id);
		} else if (state == 1) {
			ListVideoRequest(id);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// state is set even when work is already showing, but the image swap and request run only
		// when coming from the video tab. For example, at start flag is true, so tapping work does
		// nothing visible; after tapping video, flag is false and tapping work reloads
		// ListRequest.
		case R.id.rightBtn1:
			state = 0;
			flag1 = false;
			if (!flag) {
				work.setVisibility(View.VISIBLE);
				video.setVisibility(View.GONE);
				rightBtn1.setBackgroundResource(R.drawable.analy2);
				rightBtn4.setBackgroundResource(R.drawable.analy1);
				ListRequest(id);
			}
			flag = true;
			break;
		// Mirrors the work case with flag1, so ListVideoRequest runs only when the video tab was
		// not already showing.
		case R.id.rightBtn4:
			state = 1;
			flag = false;
			if (!flag1) {
				work.setVisibility(View.GONE);
				video.setVisibility(View.VISIBLE);
				rightBtn4.setBackgroundResource(R.drawable.analy2);
				rightBtn1.setBackgroundResource(R.drawable.analy1);
				ListVideoRequest(id);
			}
			flag1 = true;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate.
		if (state == 0) {
			ListRequest(id);
		} else if (state == 1) {
			ListVideoRequest(id);
		}
		super.onResume();
	}

	private void ListVideoRequest(String id2) {
		String video = Tools.getPath(
				"http://app.schoolhost.example/api/m/statistic/videodata.html",
				getApplicationContext());
		dialog.startProgressDialog();
		AjaxParams listparams = new AjaxParams();
		listparams.put("subjectId", id2);
		fh.post(video, listparams, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				// An empty body only closes the dialog and leaves the views as they were.
				if (!TextUtils.isEmpty(t)) {
					// Code 0 means success; any other code shows the server's message and keeps
					// the old list.
					if (ParserJson.checkCode(t) == 0) {
						wVideoBeans = ParserJson.getBodyList(t,
								WorkVideoBean.class);
						// listView and nullViews are shared with ListRequest, so whichever
						// response arrives last decides what is shown.
						if (wVideoBeans.isEmpty()) {
							listView.setVisibility(View.GONE);
							nullViews.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							nullViews.setVisibility(View.GONE);
							AnalysVideoAdapter adapter = new AnalysVideoAdapter();
							adapter.setData(wVideoBeans);
							listView.setAdapter(adapter);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								ParserJson.getMsg(t), Toast.LENGTH_SHORT)
								.show();
					}
				}

			}

			// A failure only closes the progress dialog; no message is shown.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
			}
		});
	}

	/**
	 * Same flow as ListVideoRequest, but it uses the work average endpoint and shows WorkaveBean
	 * rows through an AnalysListAdapter.
	 */
	private void ListRequest(String id2) {
		String listpath = Tools.getPath(
				"http://app.schoolhost.example/api/m/statistic/workave.html",
				getApplicationContext());
		dialog.startProgressDialog();
		AjaxParams listparams = new AjaxParams();
		listparams.put("subjectId", id2);
		fh.post(listpath, listparams, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						workaveList = ParserJson.getBodyList(t,
								WorkaveBean.class);
						if (workaveList.isEmpty()) {
							listView.setVisibility(View.GONE);
							nullViews.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							nullViews.setVisibility(View.GONE);
							AnalysListAdapter adapter = new AnalysListAdapter();
							adapter.setData(workaveList);
							listView.setAdapter(adapter);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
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
	 * Posts no parameters. Unlike the list requests, it toggles gridView and the separate empty
	 * view nullView.
	 */
	private void SubjectRequest() {
		String subjectpath = Tools.getPath(
				"http://app.schoolhost.example/api/m/statistic/subjectlist.html",
				getApplicationContext());
		dialog.startProgressDialog();
		AjaxParams subjectparams = new AjaxParams();
		fh.post(subjectpath, subjectparams, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						discipList = ParserJson.getBodyList(t,
								DisciplineBean.class);
						if (discipList.isEmpty()) {
							gridView.setVisibility(View.GONE);
							nullView.setVisibility(View.VISIBLE);
						} else {
							gridView.setVisibility(View.VISIBLE);
							nullView.setVisibility(View.GONE);
							// The grid adapter gets the handler so that a subject choice can come
							// back as a what == 1 message.
							AnalysGridViewAdapter adapter = new AnalysGridViewAdapter(
									handler);
							adapter.setData(discipList);
							gridView.setAdapter(adapter);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
			}
		});
	}

}
