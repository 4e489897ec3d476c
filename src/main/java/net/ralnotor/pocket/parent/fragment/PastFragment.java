/*
 * Lists past homework in a pull-to-refresh, load-more list, 20 items per page. Every load goes
 * through getData, which posts the page index held in content. onCreateView and onResume start at
 * page 1, onRefresh does the same with isRefresh set, and onLoadMore moves content forward with
 * isOn set. The callback appends a new page to pastList or replaces it with a new adapter, shows
 * the empty layout when the first page is empty, and sends a tapped row to one of two detail
 * screens by its type.
 */
package net.ralnotor.pocket.parent.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.activity.AnswerDetailActivity;
import net.ralnotor.pocket.parent.activity.AnswerDetailImageActivity;
import net.ralnotor.pocket.parent.adapter.PastFragmentAdapter;
import net.ralnotor.pocket.parent.bean.PastWorkBean;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.XListView;

public class PastFragment extends Fragment implements XListView.IXListViewListener {
	private FinalHttp fh = new FinalHttp();
	private XListView listView;
	private String path;
	private List<PastWorkBean> pastList = new ArrayList<PastWorkBean>();
	/**
	 * pastLists holds the latest parsed page before it is appended to pastList.
	 */
	private List<PastWorkBean> pastLists = new ArrayList<PastWorkBean>();
	private PastFragmentAdapter adapter;
	/**
	 * content is the 1-based page index sent as _index.
	 */
	private int content;
	/**
	 * isOn marks a load-more and isRefresh a pull refresh. Each is cleared when a zero-code
	 * response arrives or the request fails.
	 */
	private boolean isOn = false;
	private boolean isRefresh = false;
	private View nulllayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workfragment, container, false);
		listView = (XListView) view.findViewById(R.id.xlistview_workfragment);
		nulllayout=view.findViewById(R.id.null_layout);
		content = 1;
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);

		path = Tools.getPath("http://app.campus.example/api/m/homework/p/previousHomeworkList.html", container.getContext());

		// On first display, this request and the one in onResume both ask for page 1.
		getData("", "", "");
		return view;
	}

	/**
	 * id becomes subjectId, and start and end pass through unchanged. Every caller here sends
	 * empty strings for all three.
	 */
	public void getData(final String id, String start, String end) {
		AjaxParams params = new AjaxParams();
		params.put("start", start);
		params.put("end", end);
		params.put("subjectId", id);
		params.put("_index", content + "");
		params.put("_size", "20");
		// A failed request stops the refresh header and load-more footer, and a failed load-more
		// asks for the same page next time.
		fh.post(path, params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						nulllayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A load-more response is appended at the end of pastList, and the adapter
						// built for page 1 is notified in place.
						if (isOn) {
							pastLists = ParserJson.getBodyList(t, PastWorkBean.class);
							pastList.addAll(pastList.size(), pastLists);
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							isOn = false;
						} else {
							// Any other zero-code response replaces pastList with the page
							// content, and a new adapter wraps it.
							pastList = ParserJson.getBodyList(t, PastWorkBean.class);
							if (pastList.isEmpty()) {
								nulllayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								nulllayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter = new PastFragmentAdapter();
								adapter.setData(pastList);
								listView.setAdapter(adapter);
							}

						}
						// A refresh takes the else branch above first, since isOn is false, so the
						// list is already rebuilt here. This block parses the page again and stops
						// the refresh header.
						if (isRefresh) {
							pastLists = ParserJson.getBodyList(t, PastWorkBean.class);
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							isRefresh = false;
						}

						// The listener is set again on each zero-code response and reads pastList
						// at tap time, so it sees the latest merged list.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								// Positions are shifted down by one, so tapping position 1 opens
								// pastList index 0.
								int currentPosition = position - 1;
								// Type 1 opens AnswerDetailActivity and type 2 opens
								// AnswerDetailImageActivity, which also gets the start time as
								// publishTime. Both get the subject name, right rate, hwId and tag
								// "past".
								if (pastList.get(currentPosition).getType() == 1) {
									Intent homeIntent = new Intent(getActivity(), AnswerDetailActivity.class);
									homeIntent.putExtra("work_name", pastList.get(currentPosition).getSubjectName());
									homeIntent.putExtra("right_rate", pastList.get(currentPosition).getRightRate());
									homeIntent.putExtra("hwId", pastList.get(currentPosition).getHwId());
									homeIntent.putExtra("tag", "past");
									startActivity(homeIntent);
								} else if (pastList.get(currentPosition).getType() == 2) {
									Intent homeIntent = new Intent(getActivity(), AnswerDetailImageActivity.class);
									homeIntent.putExtra("work_name", pastList.get(currentPosition).getSubjectName());
									homeIntent.putExtra("right_rate", pastList.get(currentPosition).getRightRate());
									homeIntent.putExtra("hwId", pastList.get(currentPosition).getHwId());
									homeIntent.putExtra("publishTime", pastList.get(currentPosition).getStartTime());
									Log.d("TAG", "work_name" + pastList.get(currentPosition).getSubjectName());
									Log.d("TAG", "right_rate" + pastList.get(currentPosition).getRightRate());
									Log.d("TAG", "hwId" + pastList.get(currentPosition).getHwId());
									Log.d("TAG", "publishTime" + pastList.get(currentPosition).getStartTime());
									homeIntent.putExtra("tag", "past");
									startActivity(homeIntent);

								} else {
									Toast.makeText(getActivity(), pastList.get(currentPosition).getType() + ":" + pastList.get(currentPosition).getStatus() + "状态不对", Toast.LENGTH_SHORT).show();
								}
							}
						});

					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// For example, content 3 after a load-more becomes 2 on failure, so the next
				// onLoadMore sends 3 again.
				if (isOn) {
					content--;
				}
				isOn = false;
				isRefresh = false;
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		});

	}

	@Override
	public void onResume() {
		// Starts again from page 1. isOn is false here, so the response replaces pastList rather
		// than appending.
		content = 1;
		getData("", "", "");
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// isOn stays false on refresh, so the response replaces pastList instead of appending.
		isRefresh = true;
		content = 1;

		getData("", "", "");

	}

	@Override
	public void onLoadMore() {
		isOn = true;
		// The page advances before the request. A failed request takes it back.
		content++;
		getData("", "", "");
	}
}
