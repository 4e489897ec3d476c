/*
 * Lists today's homework in a pull-to-refresh list with no paging. getData posts to the today URL
 * with no parameters. A zero-code reply replaces subjectList and sets a new MyAdapter, and an
 * empty list shows the empty layout instead. onCreateView and onResume both call getData, and
 * onRefresh calls it with isOn set. MyAdapter reads subjectList directly, fills each row from it
 * and also installs the list's click handler, which opens one of two detail screens by type.
 */
package net.ralnotor.pocket.parent.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.activity.AnswerDetailActivity;
import net.ralnotor.pocket.parent.activity.AnswerDetailImageActivity;
import net.ralnotor.pocket.parent.bean.TodayBean;
import net.ralnotor.pocket.parent.utils.CommonData;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.XListView;

public class TodayFragment extends Fragment implements XListView.IXListViewListener {
	private FinalHttp fp;
	private XListView listview;
	private View view;
	/**
	 * subjectList is replaced, not merged, by each zero-code response. MyAdapter reads this field,
	 * so it renders the latest list.
	 */
	private List<TodayBean> subjectList = new ArrayList<TodayBean>();
	private MyAdapter adapter;
	/**
	 * isOn is set by onRefresh and cleared once a refreshed non-empty list is shown.
	 */
	private boolean isOn = false;
	private View nulllayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.workfragment, null);
		init();
		getData();
		return view;
	}

	private void init() {

		fp = new FinalHttp();
		listview = (XListView) view.findViewById(R.id.xlistview_workfragment);
		nulllayout = view.findViewById(R.id.null_layout);
		// Both the list and the empty layout start hidden until the first response picks one.
		listview.setVisibility(View.GONE);
		nulllayout.setVisibility(View.GONE);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		// Pull refresh is enabled and onLoadMore is empty. The request carries no page index, so
		// the whole list comes in one reply.
		listview.setmIsFooterLoad(false);
	}

	private void getData() {
		String path = Tools.getPath("http://app.campus.example/api/m/homework/p/todayHomeworkList.html", getActivity());
		fp.post(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				L.d("TAG", t);
				// The refresh header is stopped on every success, before the body is checked, so
				// an empty or error reply also ends it.
				listview.stopRefresh();
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						subjectList = ParserJson.getBodyList(t, TodayBean.class);
						if (subjectList.isEmpty()) {
							nulllayout.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						} else {
							nulllayout.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							adapter = new MyAdapter();
							// isOn only picks how the adapter is set. The refresh header was
							// stopped above.
							if (isOn) {
								listview.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								listview.stopRefresh();
								isOn = false;
							} else {
								listview.setAdapter(adapter);
							}
						}
					} else {
						// A nonzero code shows the server message in a short toast, also after the
						// fragment was detached.
						Toast.makeText(view.getContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failure only stops the refresh header and keeps the current rows.
				listview.stopRefresh();
			}
		});
	}

	@Override
	public void onResume() {
		getData();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		isOn = true;
		getData();
		// This runs right after the request is queued, before its response, so it redraws the rows
		// already held. The reply later sets a new adapter.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return subjectList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the TodayBean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(getActivity(), R.layout.listview__item_homework, null);
				holder.image_do = (ImageView) convertView.findViewById(R.id.img_dowork);
				holder.tv_startime = (TextView) convertView.findViewById(R.id.tv_startime);
				holder.subject_homework = (TextView) convertView.findViewById(R.id.tv_subject_past);
				holder.done = (TextView) convertView.findViewById(R.id.tv_endtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// image_do is hidden for type 1 and shown for every other type.
			if (subjectList.get(position).getType() == 1) {
				holder.image_do.setVisibility(View.GONE);
			} else {
				holder.image_do.setVisibility(View.VISIBLE);
			}
			// The start time shows the current date at bind time, not a value from the item.
			holder.tv_startime.setText(CommonData.getInstance().getCurrentDate(System.currentTimeMillis()));
			holder.subject_homework.setText(subjectList.get(position).getSubjectName());
			// Status 1 means not done, and 2 and 3 both show the right rate as a percent. Any other
			// status shows no text.
			switch (subjectList.get(position).getStatus()) {
			case 1:
				holder.done.setText("未做作业");
				break;
			case 2:
				holder.done.setText("正确率: " + subjectList.get(position).getRightRate() + "%");
				break;
			case 3:
				holder.done.setText("正确率: " + subjectList.get(position).getRightRate() + "%");
				break;
			default:
				holder.done.setText("");
				break;
			}
			// The click handler is reinstalled on every row bind. Each copy reads subjectList at
			// tap time, so whichever was set last behaves the same.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position - 1 maps tapped position 1 to subjectList index 0. Type 1 opens
					// AnswerDetailActivity and type 2 opens AnswerDetailImageActivity, both with
					// work_name, hwId and tag "today". Any other type does nothing.
					int type = subjectList.get(position - 1).getType();
					L.d("TAG", "type=" + type);
					if (subjectList.get(position - 1).getType() == 1) {
						Intent homeIntent = new Intent(getActivity(), AnswerDetailActivity.class);
						homeIntent.putExtra("work_name", subjectList.get(position - 1).getSubjectName());
						homeIntent.putExtra("hwId", subjectList.get(position - 1).getHwId());
						homeIntent.putExtra("tag", "today");
						startActivity(homeIntent);
					} else if (subjectList.get(position - 1).getType() == 2) {
						Intent homeIntent = new Intent(getActivity(), AnswerDetailImageActivity.class);
						homeIntent.putExtra("work_name", subjectList.get(position - 1).getSubjectName());
						homeIntent.putExtra("hwId", subjectList.get(position - 1).getHwId());
						homeIntent.putExtra("tag", "today");
						startActivity(homeIntent);
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views and is attached to the row with setTag, so a reused convertView skips
	 * the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView done;
		private TextView subject_homework;
		private TextView tv_startime;
		private ImageView image_do;
	}
}
