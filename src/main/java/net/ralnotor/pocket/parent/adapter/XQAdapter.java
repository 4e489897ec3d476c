/*
 * Binds a list of chat messages to rows of a single two-sided layout, putting each message on the
 * left or right half according to the bean's isMyFlag. getView recycles rows through a ViewHolder
 * kept as the view tag. It hides every part of the row, then shows only the side and content kind
 * this message needs. Content containing an image tag is reduced to a URL by StringSplit, loaded
 * asynchronously through the shared ImageLoader, and opened full size in SimpleSampleActivity on
 * tap; other content is shown as text. Until setData supplies a list, getCount reports no rows.
 */
package net.ralnotor.pocket.parent.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import net.ralnotor.pocket.parent.bean.ChatXQBean;
import net.ralnotor.pocket.parent.utils.TimeUtils;
import net.ralnotor.pocket.parent.views.SimpleSampleActivity;

public class XQAdapter extends BaseAdapter{
    /**
     * Held by reference, not copied; getCount treats null as empty, but getItem and getView read
     * it directly.
     */
    private List<ChatXQBean> mList;
    /**
     * Display options reused for every avatar and content image load in this adapter.
     */
    private DisplayImageOptions options;
    /**
     * URL extracted for the most recently bound left-side image message; each bind overwrites it.
     */
    private String leftImageUrl;
    private String rightImageUrl;
    private String name;

    /**
     * The list starts null, so the adapter reports zero rows until setData is called.
     */
    public XQAdapter(DisplayImageOptions options,String name){
        this.options = options;
        this.name = name;
    }

    /**
     * Replaces the backing list and asks the attached view to rebind every row; passing null
     * leaves the list view empty.
     */
    public void setData(List<ChatXQBean> lisList){
        this.mList = lisList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder cached in its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_layout,parent,false);
            holder.time = (TextView)convertView.findViewById(R.id.chat_item_left_time);
            holder.time2 = (TextView)convertView.findViewById(R.id.chat_item_reat_time);
            holder.userLeft = (ImageView)convertView.findViewById(R.id.chat_item_left_userimage);
            holder.userReat = (ImageView)convertView.findViewById(R.id.chat_item_reat_userimage);
            holder.contentImageLeft = (ImageView)convertView.findViewById(R.id.chat_item_left_image);
            holder.contentImageReat = (ImageView)convertView.findViewById(R.id.chat_item_reat_image);
            holder.tvLeft = (TextView)convertView.findViewById(R.id.chat_item_left_tv);
            holder.tvReat = (TextView)convertView.findViewById(R.id.chat_item_reat_tv);
            holder.ll_left = (LinearLayout)convertView.findViewById(R.id.chat_item_left);
            holder.ll_reat = (LinearLayout)convertView.findViewById(R.id.chat_item_reat);
            holder.name = (TextView)convertView.findViewById(R.id.chat_item_left_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Everything starts hidden because a recycled row still carries the visibility of whatever
        // message it showed last; the branches below turn on only what this message needs.
        holder.ll_left.setVisibility(View.GONE);
        holder.ll_reat.setVisibility(View.GONE);
        holder.tvLeft.setVisibility(View.GONE);
        holder.tvReat.setVisibility(View.GONE);
        holder.contentImageLeft.setVisibility(View.GONE);
        holder.contentImageReat.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);
        holder.time2.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);

        ChatXQBean bean = mList.get(position);
        long crTime = bean.getCreateTime();
        String content = bean.getContent();
        // Target size passed to loadImage, so the content picture is decoded at about 150x150
        // pixels rather than at full size.
        ImageSize mImageSize = new ImageSize(150, 150);

        // Messages without isMyFlag go to the left half with the sender's name and the time2 view;
        // flagged ones go to the right half with the time view and no name.
        if(!bean.isMyFlag()){
            try{
                holder.ll_left.setVisibility(View.VISIBLE);
                holder.time2.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.VISIBLE);
                // Any content containing the text "<img " is treated as an image message;
                // everything else is shown as plain text, markup included.
                if(content.contains("<img ")){
                    holder.tvLeft.setVisibility(View.GONE);
                    holder.contentImageLeft.setVisibility(View.VISIBLE);
                    leftImageUrl = StringSplit(content);
                    final ViewHolder finalHolder = holder;
                    // Clearing the bitmap first stops the row from briefly showing the picture of
                    // its previous message, and the URL tag set next is what the callback compares
                    // against.
                    holder.contentImageLeft.setImageBitmap(null);
                    holder.contentImageLeft.setTag(leftImageUrl);
                    // Loads asynchronously and sets the bitmap in the callback, on the holder
                    // captured when this row was bound, while the row still shows this image.
                    ImageLoader.getInstance().loadImage(leftImageUrl,mImageSize,options,new SimpleImageLoadingListener(){
                       @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                           super.onLoadingComplete(imageUri, view, loadedImage);
                           if(imageUri.equals(finalHolder.contentImageLeft.getTag())){
                               finalHolder.contentImageLeft.setImageBitmap(loadedImage);
                           }
                        }
                    });
                }else{
                    holder.tvLeft.setVisibility(View.VISIBLE);
                    holder.tvLeft.setText(content);
                }
                holder.name.setText(bean.getFromUserName());
                String headUrl = bean.getFromUserHeadUrl();
                // The avatar path from the bean is appended to a fixed host prefix; unlike the
                // content image, displayImage sets the view itself instead of going through a
                // callback.
                ImageLoader.getInstance().displayImage("http://img.campus-app.example/"+headUrl,holder.userLeft,options);
                // Formats the creation time as hour and minute only, for example 14:05, so the
                // date is not shown.
                holder.time2.setText(TimeUtils.longToString(crTime, "HH:mm"));
            }catch(ParseException e){
                e.printStackTrace();
            }
        }else{
            try{
                holder.ll_reat.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
                holder.tvReat.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.contentImageReat.setVisibility(View.GONE);
                if(content.contains("<img ")){
                    holder.contentImageReat.setVisibility(View.VISIBLE);
                    rightImageUrl = StringSplit(content);
                    final ViewHolder finalHolder = holder;
                    holder.contentImageReat.setImageBitmap(null);
                    holder.contentImageReat.setTag(rightImageUrl);

                    ImageLoader.getInstance().loadImage(rightImageUrl, mImageSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (imageUri.equals(finalHolder.contentImageReat.getTag())) {
                                finalHolder.contentImageReat.setImageBitmap(loadedImage);
                            }
                        }
                    });
                }else{
                    holder.tvReat.setVisibility(View.VISIBLE);
                    holder.tvReat.setText(content);
                }

                String headUrl = bean.getFromUserHeadUrl();
                // The right side also takes its avatar from getFromUserHeadUrl, with the same host
                // prefix.
                ImageLoader.getInstance().displayImage("http://img.campus-app.example/"+headUrl,holder.userReat,options);
                holder.time.setText(TimeUtils.longToString(crTime, "HH:mm"));
            }catch(ParseException e){
                e.printStackTrace();
            }
        }

        // Listeners are reattached on every bind so they capture this row's position. At click
        // time the content is read again from the list, and only an image message starts the
        // viewer, with the extracted URL passed as the bigImageUrl extra.
        holder.contentImageLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bigImageIntent = new Intent(parent.getContext(), SimpleSampleActivity.class);
                String string = mList.get(position).getContent();
                if(string.contains("<img ")){
                    bigImageIntent.putExtra("bigImageUrl",StringSplit(string));
                    parent.getContext().startActivity(bigImageIntent);
                }
            }
        });


        // Same as the left listener, for the right-hand content image.
        holder.contentImageReat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bigImageIntent = new Intent(parent.getContext(), SimpleSampleActivity.class);
                String string = mList.get(position).getContent();
                if(string.contains("<img ")){
                    bigImageIntent.putExtra("bigImageUrl",StringSplit(string));
                    parent.getContext().startActivity(bigImageIntent);
                }
            }
        });

        return convertView;
    }

    //按 =、空格、引号、> 分割，取最后一段作为图片地址
    private String StringSplit(String content) {
        // Example: for <img src="pic.jpg"> the pieces are <img, src and pic.jpg, and the trailing
        // "> leaves only an empty piece that split drops, so pic.jpg is returned. The tag must
        // therefore end the content, because any text after it would be returned instead.
        Pattern pattern = Pattern.compile("[= \" >]+");
        String[] strs = pattern.split(content);
        return strs[strs.length - 1];
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored on the row
     * view with setTag.
     */
    class ViewHolder{
        private TextView time;
        private TextView time2;
        private ImageView userLeft;
        private ImageView userReat;
        private ImageView contentImageLeft;
        private ImageView contentImageReat;
        private TextView tvLeft;
        private TextView tvReat;
        private LinearLayout ll_left;
        private LinearLayout ll_reat;
        private TextView name;
    }
}
