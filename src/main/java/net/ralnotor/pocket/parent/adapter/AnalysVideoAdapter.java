/*
 * Binds per-knowledge-point video figures to list rows, using the same row layout as the
 * statistics list. The upper bar and label show the video rate and the lower ones the average
 * video rate, both on a 0–100 scale. setData replaces the list, logs it and redraws. Views are
 * recycled through a tagged ViewHolder, so every field is rebound on each call.
 */
package net.ralnotor.pocket.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.WorkVideoBean;
import net.ralnotor.pocket.parent.utils.L;

/**
 * 用途: 视频
 */
public class AnalysVideoAdapter extends BaseAdapter {
	/**
	 * Null until setData is called. Until then getCount reports 0 and the list shows nothing.
	 */
	private List<WorkVideoBean> wList;

	public void setData(List<WorkVideoBean> wList) {
		this.wList = wList;
		L.d("TAG", "WorkaveBean=" + wList.toString());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wList != null ? wList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return wList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_analys, parent, false);
			holder.up = (ProgressBar) convertView.findViewById(R.id.pg_up);
			holder.down = (ProgressBar) convertView.findViewById(R.id.pg_down);
			holder.title = (TextView) convertView.findViewById(R.id.tv_lsitem_title);
			holder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
			holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkVideoBean bean = wList.get(position);
		// Each bind sets the max to 100 so the values read as percentages. The (int) cast drops
		// any fraction, so 62.5 fills 62 of the bar while the label shows 62.5.
		holder.up.setMax(100);
		holder.up.setProgress((int) bean.getVideoRate());
		holder.down.setMax(100);
		holder.down.setProgress((int) bean.getAveVideoRate());
		holder.title.setText(bean.getKnowledge());
		// Appending an empty string turns each rate into its text form for the two labels.
		holder.tv_up.setText(bean.getVideoRate() + "");
		holder.tv_down.setText(bean.getAveVideoRate() + "");
		return convertView;
	}

	class ViewHolder {
		ProgressBar up, down;
		TextView title, tv_up, tv_down;
	}
}
