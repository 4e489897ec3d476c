/*
 * Settings screen with two controls. One is a toggle for whether messages are received, stored as
 * the boolean "isreceive". The other empties the image loader's disk and memory caches. flag
 * mirrors the toggle. It is loaded in init, and each tap flips it together with the icon and the
 * stored value.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.utils.SharePreferenceSave;

public class SettingActivity extends MyActivity {
	private ImageView img_receiver;
	private ImageView img_clean;
	private SharedPreferences preferences;
	private boolean flag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sys_setting));
		setTopLeftBtn(true, "");
		init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		// Reads directly from the private "Parameter" preferences file, where a missing
		// "isreceive" key means off. Writes in onClick go through SharePreferenceSave under the
		// same key.
		preferences = this.getSharedPreferences("Parameter",Context.MODE_PRIVATE);
		img_receiver = (ImageView)findViewById(R.id.img_receiver);
		img_receiver.setOnClickListener(this);
		//开关状态与已保存的设置一致
		flag = preferences.getBoolean("isreceive", false);
		if(flag){
			img_receiver.setBackgroundResource(R.drawable.toggleon);
		}else{
			img_receiver.setBackgroundResource(R.drawable.toggleoff);
		}
		
		img_clean = (ImageView)findViewById(R.id.img_clean);
		img_clean.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_receiver:
			// Each tap inverts flag, swaps the toggle icon and saves the new value, so the icon
			// and flag always change together.
			if(flag){
				flag = false;
				img_receiver.setBackgroundResource(R.drawable.toggleoff);
				//将信息设置不接收的信息保存在本地
				SharePreferenceSave.getInstance(getApplicationContext()).saveOnlyParameters("isreceive", false);
			}else{
				flag = true;
				img_receiver.setBackgroundResource(R.drawable.toggleon);
				//将信息设置接收的信息保存在本地
				SharePreferenceSave.getInstance(getApplicationContext()).saveOnlyParameters("isreceive", true);
			}
			break;
		case R.id.img_clean:
			//清除缓存
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			Toast.makeText(SettingActivity.this, "緩存已清理", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
}
