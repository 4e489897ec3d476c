/*
 * Runs the More screen: it shows the user's name and avatar, routes taps on its rows to the
 * settings, children, account and version screens, and lets the user replace the avatar. The
 * avatar flow goes from onClick to UIpopupWindowActivity for a result, then onActivityResult shows
 * the picked image and calls PassBackImage to upload the file. Each successful upload entry passes
 * its msg to SetHeadUrl, which saves it as the head URL. getUserImage runs once at creation and
 * fills in the name and avatar, and all requests share one FinalHttp.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.pop.ImageUtil;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多主界面
 * 
 */
public class FourthpageActivity extends MyActivity {
	private RelativeLayout img_sys_back;
	private RelativeLayout img_children_back;
	private RelativeLayout img_acount_back;
	private RelativeLayout version;
	private ImageView portrait;
	private TextView userName;
	private DialogUtil dialog;
	/**
	 * Holds the last picked image file. It is set only when the result carries extras, so a result
	 * without extras proceeds with a file picked earlier, if there is one.
	 */
	File file;
	private FinalHttp fh = new FinalHttp();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.fourthpage));
		dialog = new DialogUtil(this);
		init();
		getUserImage();
	}

	private void init() {
		img_sys_back = (RelativeLayout) findViewById(R.id.img_sys_back);
		img_sys_back.setOnClickListener(this);

		version=(RelativeLayout) findViewById(R.id.img_version_back);
		version.setOnClickListener(this);
		
		img_acount_back = (RelativeLayout) findViewById(R.id.img_acount_back);
		img_acount_back.setOnClickListener(this);

		img_children_back = (RelativeLayout) findViewById(R.id.img_children_back);
		img_children_back.setOnClickListener(this);
		
		portrait=(ImageView) findViewById(R.id.img_portrait);
		portrait.setOnClickListener(this);
		
		userName=(TextView) findViewById(R.id.textView1);
	}

	@Override
	public void onClick(View v) {
		// The superclass handles its own views first, and this switch then routes this screen's
		// rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_portrait:
			Intent camera=new Intent(getApplicationContext(), UIpopupWindowActivity.class);
			// Request code 100 ties this launch to the check in onActivityResult.
			startActivityForResult(camera, 100);
			break;
		case R.id.img_children_back:
			Intent children=new Intent(this, ChildrenActivity.class);
			startActivity(children);
			break;
		case R.id.img_acount_back:
			Intent acount=new Intent(this, ManageActivity.class);
			startActivity(acount);
			break;
		case R.id.img_version_back:
			Intent version=new Intent(this, CheckVersionAcitivy.class);
			startActivity(version);
			break;
		case R.id.img_sys_back:
			Intent sysback= new Intent(this, SettingActivity.class);
			startActivity(sysback);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 100 is handled, and the picker returns the image
		// path in the "data" extra.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap;
			Bundle b = data.getExtras();
			if (b != null) {
				file = new File(b.getString("data"));
			}
			if (file != null) {
				// The image is resized from disk only for display; the file itself, not the
				// resized bitmap, is what gets uploaded.
				bitmap = ImageUtil.getResizedImage(file.getAbsolutePath(), null,
						500, true, 0);
				portrait.setImageBitmap(bitmap);
				PassBackImage(file); 
			}
		}
	}

	private void PassBackImage(File file) {
		try {
			// The dialog opens before the request and is closed in both callbacks; on success it
			// closes before SetHeadUrl opens it again for the second request.
			dialog.startProgressDialog();
			AjaxParams params = new AjaxParams();
			params.put("module", "user");
			params.put("type", "image");

			// The file is sent under the vip field, together with the module and type fields.
			params.put("vip", file);
			fh.post("http://upload.campus-portal.example/app_upload.do", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					dialog.stopProgressDialog();
					JSONArray array;
					try {
						// The upload reply is a JSON array. Each entry whose status is true
						// carries in msg the value that becomes the new head URL through
						// SetHeadUrl, and each false entry shows an upload-failed toast.
						array = new JSONArray(t);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							boolean tag = object.getBoolean("status");
							if (tag) {
								String msg = object.getString("msg");
								SetHeadUrl(msg);
							} else {
								Toast.makeText(FourthpageActivity.this, "图片上传失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and by this point the progress dialog
						// is already closed.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialog.stopProgressDialog();
					Toast.makeText(FourthpageActivity.this, "服务器出错,稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (FileNotFoundException e) {
			// Only attaching the file can raise FileNotFoundException here; when it does, the
			// request is never sent.
			e.printStackTrace();
		}
	}
	
	private void SetHeadUrl(String msg) {
		String path = Tools.getPath("http://app.campus-portal.example/api/m/ucent/setHeadUrl.html",
				getApplicationContext());
		dialog.startProgressDialog();
		AjaxParams params = new AjaxParams();
		// headUrl takes the msg value from the upload reply, and the server's message is shown
		// whatever its code.
		params.put("headUrl", msg);
		fh.post(path, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				Toast.makeText(FourthpageActivity.this, ParserJson.getMsg(t), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
				Toast.makeText(FourthpageActivity.this, "服务器出错,稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	public void getUserImage() {
		String path = Tools.getPath("http://app.campus-portal.example/api/m/common/queryUserInfo.html",
				getApplicationContext());
		fh.post(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				L.d("TAG", "用户信息="+t);
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						try {
							JSONObject obj = new JSONObject(t);
							// The name and avatar are read from the body object. headUrl is
							// relative and is appended to the image host before ImageLoader loads
							// it into portrait.
							obj = obj.getJSONObject("body");
							userName.setText(obj.getString("userName"));
							ImageLoader.getInstance().displayImage(
									"http://img.campus-portal.example/"
											+ obj.getString("headUrl"),
									portrait);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								ParserJson.getMsg(t), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}
}
