/*
 * Shows a list of teachers, each row with the teacher's name and a head image loaded through the
 * shared ImageLoader. setData replaces the list and redraws, and getView reuses the inflated row
 * whenever the list view offers one.
 */
package net.ralnotor.pocket.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.CommunicationBean;

/**
 * 用途: 教师列表
 */
public class CommunicationAdapter extends BaseAdapter {
	private List<CommunicationBean> mList;

	public void setData(List<CommunicationBean> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null before setData, which reads as zero rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_list_item, parent, false);
		}
		CommunicationBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.comm_user_tv1)).setText(bean.getTeacherName());
		// The stored head value is a path appended to a fixed image host; ImageLoader must already
		// be initialised, as MyApplication.onCreate does.
		ImageLoader.getInstance().displayImage("http://img.campus.example/" + bean.getTeacherHeadUrl(),
				(ImageView) convertView.findViewById(R.id.comm_user_image));
		return convertView;
	}
}
