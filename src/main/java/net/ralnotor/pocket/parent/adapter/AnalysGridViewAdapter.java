/*
 * Feeds a grid of subject buttons from a list of DisciplineBean and keeps one button highlighted
 * as the current choice. Tapping a button records its position, sends that subject's id to the
 * Handler given to the constructor, and redraws the grid so the highlight moves. The grid stays
 * empty until setData is called.
 */
package net.ralnotor.pocket.parent.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.DisciplineBean;

public class AnalysGridViewAdapter extends BaseAdapter {
	private List<DisciplineBean> mList;
	private Handler handler;
	/**
	 * Position of the highlighted button. It starts at 0, so the first subject is highlighted
	 * before any tap, and setData does not reset it.
	 */
	private int clickPosition = 0;

	public AnalysGridViewAdapter(Handler handler) {
		this.handler = handler;
	}

	public void setData(List<DisciplineBean> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_select, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.sub_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the text color because a recycled view may still
		// carry the other state.
		if (clickPosition == position) {
			holder.text.setBackgroundResource(R.drawable.subject_bg);
			holder.text.setTextColor(convertView.getResources().getColor(R.color.white));
		} else {
			holder.text.setBackgroundResource(R.drawable.subject_bg1);
			holder.text.setTextColor(convertView.getResources().getColor(R.color.bar_bg));
		}
		DisciplineBean bean = mList.get(position);
		holder.text.setText(bean.getSubjectName());
		holder.text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPosition = position;
				String id = mList.get(position).getSubjectId();
				// The handler receives what 1 with the subject id as obj. notifyDataSetChanged
				// comes after, so every visible button rebinds and only the new position is
				// highlighted.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = id;
				handler.sendMessage(msg);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
