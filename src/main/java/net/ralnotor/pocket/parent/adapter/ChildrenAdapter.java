/*
 * Lists students in the side drawer, each with an icon and a name, and tracks which one is
 * selected. Before any tap, icons are colored by each student's type. After the first tap on an
 * icon, the adapter switches for good into selection mode, where only the tapped row gets the
 * colored icon. In selection mode each bind also sends the selected student's id to the Handler
 * from the constructor.
 */
package net.ralnotor.pocket.parent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.StudentBean;

/**
 * 用途:左侧侧滑栏---选择孩子的适配器
 */
public class ChildrenAdapter extends BaseAdapter {
	private List<StudentBean> mList;
	private Handler handler;
	private Context context;
	private int mPosition;
	/**
	 * True until the first icon tap. Nothing sets it back, so later setData calls keep selection
	 * mode and the stored mPosition.
	 */
	private boolean isOn = true;

	public ChildrenAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setData(List<StudentBean> mList) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_children, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.item_ch_iv);
			holder.studentName = (TextView) convertView.findViewById(R.id.item_ch_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is attached on every bind and captures this row's position. A tap stores it
		// and redraws all rows, which switches every icon to the selection rule below.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isOn = false;
				mPosition = position;
				notifyDataSetChanged();
			}
		});
		int type = mList.get(position).getType();
		holder.studentName.setText(mList.get(position).getName());
		if (isOn) {
			if (type == 1) {// 表示彩色
				holder.image.setBackground(parent.getResources().getDrawable(R.drawable.children2));
			} else {// 表示灰色
				holder.image.setBackground(parent.getResources().getDrawable(R.drawable.children3));
			}
		} else {
			if (mPosition == position) {
				holder.image.setBackground(parent.getResources().getDrawable(R.drawable.children2));
			} else {
				holder.image.setBackground(parent.getResources().getDrawable(R.drawable.children3));
			}
		}
		// 把点击的学生的id发给handler
		if (!isOn) {
			// This runs inside getView, so the handler gets one message per row bound, each with
			// what 1 and the same id. Redrawing four rows sends four messages.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = mList.get(mPosition).getId();
			handler.sendMessage(msg);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView studentName;
	}
}
