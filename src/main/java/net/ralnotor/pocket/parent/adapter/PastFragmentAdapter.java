/*
 * Lists past homework, one row per PastWorkBean, showing the start time, subject name, knowledge
 * point, a result line and an image flag. The result line depends on the status description: one
 * status value shows a fixed notice, the other shows the right rate as a percentage. The bean's
 * type decides whether the image is shown. setData replaces the list and redraws, and views are
 * recycled through a ViewHolder tagged on each row.
 */
package net.ralnotor.pocket.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.PastWorkBean;

public class PastFragmentAdapter extends BaseAdapter {
	private List<PastWorkBean> mList;

	public void setData(List<PastWorkBean> mList) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_past, parent, false);
			holder.tv_time = ((TextView) convertView.findViewById(R.id.item_work_tv_time));
			holder.tv_discipline = ((TextView) convertView.findViewById(R.id.item_work_tv_discipline));
			holder.tv_knowledge = ((TextView) convertView.findViewById(R.id.item_work_tv_knowledge));
			holder.tv_correct = ((TextView) convertView.findViewById(R.id.item_work_tv_correct));
			holder.pastImage = ((ImageView) convertView.findViewById(R.id.img_past));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PastWorkBean bean = mList.get(position);
		holder.tv_time.setText(bean.getStartTime());
		holder.tv_discipline.setText(bean.getSubjectName());
		holder.tv_knowledge.setText(bean.getKnowledge());
		// The rate is a string used as is, so "80" yields a result line ending in 80%. No parsing
		// or range check happens here.
		String rightRate = bean.getRightRate();
		// Only these two status values show a result. Any other status shows no text.
		if ("未交".equals(bean.getStatusDesc())) {
			holder.tv_correct.setTextColor(parent.getResources().getColor(R.color.font_color));
			holder.tv_correct.setText("未做作业");
		} else if ("已交".equals(bean.getStatusDesc())) {
			holder.tv_correct.setTextColor(parent.getResources().getColor(R.color.bar_bg));
			holder.tv_correct.setText("正确率:" + rightRate + "%");
		} else {
			holder.tv_correct.setText("");
		}
		// Type 1 hides the image and every other type shows it. Both branches set visibility
		// because recycled rows keep their last state.
		if (bean.getType() == 1) {
			holder.pastImage.setVisibility(View.GONE);
		} else {
			holder.pastImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time, tv_discipline, tv_knowledge, tv_correct;
		ImageView pastImage;
	}
}
