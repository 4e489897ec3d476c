/*
 * Renders a chat history where each ChatBean becomes one row: on the left for messages from
 * others, on the right when isMyFlag is true. A row shows either text or, when the content holds
 * an <img tag, a picture whose address StringSplit pulls from the tag. Pictures load
 * asynchronously through the universal image loader and are matched back to their view by a tag,
 * so recycled rows don't show stale images. Avatars load from a fixed image host plus the sender's
 * head path, and times are formatted as hours and minutes. Tapping a picture opens
 * SimpleSampleActivity with the full image address.
 */
package net.ralnotor.pocket.parent.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Pattern;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.bean.ChatBean;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.TimeUtils;
import net.ralnotor.pocket.parent.views.SimpleSampleActivity;

/**
 * 用途: 聊天适配器
 */
public class ChatAdapter extends BaseAdapter {
	private List<ChatBean> mList;
	/**
	 * Display options passed to the constructor, used for both the chat pictures and the avatars.
	 */
	private DisplayImageOptions options;
	/**
	 * Overwritten on every bind of an image row and read only within that same bind. They hold the
	 * last address seen, not per-row state.
	 */
	private String leftImageUrl, rightImageUrl;

	public ChatAdapter(DisplayImageOptions options) {
		this.options = options;
	}

	public void setData(List<ChatBean> chatList) {
		mList = chatList;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_layout, parent, false);
			holder.time = ((TextView) convertView.findViewById(R.id.chat_item_left_time));
			holder.time2 = ((TextView) convertView.findViewById(R.id.chat_item_reat_time));

			holder.userLeft = ((ImageView) convertView.findViewById(R.id.chat_item_left_userimage));
			holder.userReat = ((ImageView) convertView.findViewById(R.id.chat_item_reat_userimage));

			holder.contentImageLeft = ((ImageView) convertView.findViewById(R.id.chat_item_left_image));
			holder.contentImageReat = ((ImageView) convertView.findViewById(R.id.chat_item_reat_image));

			holder.tvLeft = ((TextView) convertView.findViewById(R.id.chat_item_left_tv));
			holder.tvReat = ((TextView) convertView.findViewById(R.id.chat_item_reat_tv));

			holder.ll_left = ((LinearLayout) convertView.findViewById(R.id.chat_item_left));
			holder.ll_reat = ((LinearLayout) convertView.findViewById(R.id.chat_item_reat));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every optional view is hidden first because a recycled row may still show the other side
		// or the other content kind from its previous message. The branches below then reveal only
		// what this message needs.
		holder.ll_left.setVisibility(View.GONE);
		holder.ll_reat.setVisibility(View.GONE);
		holder.tvLeft.setVisibility(View.GONE);
		holder.tvReat.setVisibility(View.GONE);

		holder.contentImageLeft.setVisibility(View.GONE);
		holder.contentImageReat.setVisibility(View.GONE);

		holder.time.setVisibility(View.GONE);
		holder.time2.setVisibility(View.GONE);

		ChatBean bean = mList.get(position);
		long crTime = bean.getCrTime();
		final String content = bean.getContent();
		L.d("TAG", "content=" + bean.getContent());
		// A final copy of the holder so the load callbacks can reach this row's views.
		final ViewHolder holder1 = holder;
		// Target size handed to loadImage, so the picture is decoded at about 150 by 150 pixels
		// rather than full size.
		ImageSize mImageSize = new ImageSize(150, 150);
		if (!bean.isMyFlag()) {
			try {
				holder.ll_left.setVisibility(View.VISIBLE);
				holder.time2.setVisibility(View.VISIBLE);
				if (content.contains("<img ")) {
					holder.contentImageLeft.setVisibility(View.VISIBLE);
					leftImageUrl = StringSplit(content);
					// The bitmap is cleared and the view tagged with the new address before the
					// load starts, so the callback can compare against the tag. If the row has
					// been rebound to another message meanwhile, the tag no longer matches and the
					// late bitmap is dropped.
					holder.contentImageLeft.setImageBitmap(null);
					holder.contentImageLeft.setTag(leftImageUrl);
					ImageLoader.getInstance().loadImage(leftImageUrl, mImageSize, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder1.contentImageLeft.getTag())) {// 行已复用给别的消息时不显示
								holder1.contentImageLeft.setImageBitmap(loadedImage);
							}
						}
					});
				} else {
					holder.tvLeft.setVisibility(View.VISIBLE);
					holder.tvLeft.setText(content);
				}
				String headUrl = bean.getHeadUrl();
				ImageLoader.getInstance().displayImage("http://img.school.example/" + headUrl, holder.userLeft, options);
				holder.time2.setText(TimeUtils.longToString(crTime, "HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				holder.ll_reat.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				holder.tvReat.setVisibility(View.GONE);
				holder.contentImageReat.setVisibility(View.GONE);
				if (content.contains("<img ")) {
					holder.contentImageReat.setVisibility(View.VISIBLE);
					rightImageUrl = StringSplit(content);
					holder.contentImageReat.setImageBitmap(null);
					holder.contentImageReat.setTag(rightImageUrl);
					ImageLoader.getInstance().loadImage(rightImageUrl, mImageSize, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder1.contentImageReat.getTag())) {// 行已复用给别的消息时不显示
								holder1.contentImageReat.setImageBitmap(loadedImage);
							}
						}
					});
				} else {
					holder.tvReat.setVisibility(View.VISIBLE);
					holder.tvReat.setText(content);
				}
				String headUrl = bean.getHeadUrl();
				ImageLoader.getInstance().displayImage("http://img.school.example/" + headUrl, holder.userReat, options);
				holder.time.setText(TimeUtils.longToString(crTime, "HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The click listeners are reattached on every bind and read the content from the list by
		// position at click time, so they act on the message currently bound. A message without an
		// <img tag does not start the activity.
		holder.contentImageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bigImageIntent = new Intent(parent.getContext(), SimpleSampleActivity.class);
				String string = mList.get(position).getContent();
				if (string.contains("<img ")) {
					bigImageIntent.putExtra("bigImageUrl", StringSplit(string));
					parent.getContext().startActivity(bigImageIntent);
				}
			}
		});
		holder.contentImageReat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bigImageIntent = new Intent(parent.getContext(), SimpleSampleActivity.class);
				String string = mList.get(position).getContent();
				if (string.contains("<img ")) {
					bigImageIntent.putExtra("bigImageUrl", StringSplit(string));
					parent.getContext().startActivity(bigImageIntent);
				}
			}
		});
		return convertView;
	}

	// 取 <img> 标签按分隔符切开后的最后一段作为图片地址
	private String StringSplit(String content) {
		// The character class splits on runs of '=', space, double quote and '>'. For <img
		// src="a.jpg"> the pieces are <img, src and a.jpg; split drops trailing empty strings, so
		// a.jpg is returned. Any text written after the tag would become the last piece instead.
		Pattern pattern = Pattern.compile("[= \" >]+");
		String[] strs = pattern.split(content);
		return strs[strs.length - 1];
	}

	/**
	 * Fields come in pairs for the left and right layouts. Both sets live in every row, and
	 * visibility decides which one shows.
	 */
	class ViewHolder {
		private ImageView contentImageLeft;
		private ImageView contentImageReat;
		private TextView time2;
		private TextView time;
		private TextView tvLeft;
		private TextView tvReat;
		private ImageView userLeft;
		private ImageView userReat;
		private LinearLayout ll_reat;
		private LinearLayout ll_left;
	}
}
