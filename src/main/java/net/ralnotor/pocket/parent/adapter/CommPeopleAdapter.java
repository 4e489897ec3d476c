/*
 * Fills the message-list screen with one row per conversation, showing an avatar, a title and the
 * last message text from each CommunPeopleBean. Whether the row is a group or a one-to-one chat
 * decides which bean fields supply the title and the avatar path. Avatars are loaded by the
 * universal image loader with the display options given to the constructor, from a fixed image
 * host followed by the bean's head path. setData replaces the list and redraws; until it is called
 * the list is empty.
 */
package net.ralnotor.pocket.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.CommunPeopleBean;
import net.ralnotor.pocket.parent.utils.L;

/**
 * 用途: 消息---------列表页
 */
public class CommPeopleAdapter extends BaseAdapter {

	private List<CommunPeopleBean> mList;
	private DisplayImageOptions options;

	public CommPeopleAdapter(DisplayImageOptions options) {
		this.options = options;
	}

	public void setData(List<CommunPeopleBean> mList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_people_list_item, parent, false);
			holder.userImage = ((ImageView) convertView.findViewById(R.id.comm_people_user_image));
			holder.text1 = ((TextView) convertView.findViewById(R.id.comm_people_user_tv1));
			holder.textContent = ((TextView) convertView.findViewById(R.id.comm_people_user_tv2));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunPeopleBean peopleBean = mList.get(position);
		holder.textContent.setText(peopleBean.getLastMsg());
		// A group uses the group name and group head path; otherwise the other user's name and
		// head path are used. Both branches set the title and the avatar, so a recycled row never
		// keeps the previous conversation's values.
		boolean flag = peopleBean.isGroupFlag();
		if (flag) {
			String groupHeadUrl = peopleBean.getGroupHeadUrl();
			holder.text1.setText(peopleBean.getGroupName());
			ImageLoader.getInstance().displayImage("http://img.school.example/" + groupHeadUrl, holder.userImage, options);
		} else {
			String toUserHeadUrl = peopleBean.getToUserHeadUrl();
			L.d("TAG", "toUserHeadUrl=" + toUserHeadUrl);
			holder.text1.setText(peopleBean.getToUserName());
			ImageLoader.getInstance().displayImage("http://img.school.example/" + toUserHeadUrl, holder.userImage, options);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView userImage;
		TextView text1;
		TextView textContent;
	}

}
