/*
 * Lists basic subjects as selectable buttons for homework filtering. setData swaps in a new list
 * and redraws. getView styles each row from clickPosition. A tap records the row, sends that
 * subject's id to the handler and redraws, so only the tapped row shows the highlighted style. The
 * handler delivers messages on its own looper, so the caller decides which thread handles the
 * filter change.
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
import net.ralnotor.pocket.parent.bean.BasicSubjectBean;

/**
 * 作业筛选的科目按钮. 点击的科目高亮, 其 id 以 what == 1 发给 handler
 */
public class BasicSubjectAdapter extends BaseAdapter {
	private List<BasicSubjectBean> list;
	private Handler handler;
	/**
	 * Index of the highlighted row, or -1 for none; setData does not reset it when the list is
	 * replaced.
	 */
	private int clickPosition = -1;

	public BasicSubjectAdapter(Handler handler) {
		this.handler = handler;
	}

	public void setData(List<BasicSubjectBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setData, counts as empty, so the list view asks for no
		// rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_select, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.sub_button);
		// Both branches set the background and the colour because a recycled row may still carry
		// the other style.
		if (clickPosition == position) {
			text.setBackgroundResource(R.drawable.subject_bg);
			text.setTextColor(convertView.getResources().getColor(R.color.white));
		} else {
			text.setBackgroundResource(R.drawable.subject_bg1);
			text.setTextColor(convertView.getResources().getColor(R.color.bar_bg));
		}
		text.setText(list.get(position).getName());
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPosition = position;
				Message msg = Message.obtain();
				msg.what = 1;
				// The id is a String in msg.obj; a receiver must check what == 1 and cast obj back
				// to String.
				msg.obj = list.get(position).getId();
				handler.sendMessage(msg);
				// Redraw after changing clickPosition so the old highlight is cleared and the new
				// one is drawn.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
