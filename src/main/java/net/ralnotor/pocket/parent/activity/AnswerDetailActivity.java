/*
 * Reads a homework id and display extras from the launching intent, posts the id to the homework
 * detail endpoint, and parses the body into an AnswerDetailBean. The header depends on tag: "past"
 * shows the end time plus the name and either the correct rate or a not-done note, and any other
 * tag shows just the name. The exams go into listExam and are shown by ExamAdapter, one row per
 * question with its HTML, the user's answer, the correct answer and a right/wrong icon. initViews
 * must run before getData, since it creates the HTTP client and the progress dialog that the
 * callbacks close.
 */
package net.ralnotor.pocket.parent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.AnswerDetailBean;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

/**
 * 做题详细
 */

public class AnswerDetailActivity extends MyActivity {
	private Button back;
	private TextView topTitle;
	private TextView tv_left_description, tv_right_description;
	private ListView lv_listview;
	private FinalHttp fp;
	private DialogUtil dialogUtil;
	private List<AnswerDetailBean.Exam> listExam;
	/**
	 * All four come from intent extras and stay null when the intent carries none.
	 */
	private String work_name, right_rate, tag, hwId;
	private String statusDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_answer_detail);
		super.onCreate(savedInstanceState);
		initViews();
		getData();
	}

	/**
	 * 获取作业详情
	 */
	private void getData() {
		// tag uses getStringExtra and the others go through getExtras(); both read the same
		// bundle.
		if (getIntent().getExtras() != null) {
			tag = getIntent().getStringExtra("tag");
			work_name = getIntent().getExtras().getString("work_name");
			right_rate = getIntent().getExtras().getString("right_rate");
			hwId = getIntent().getExtras().getString("hwId");
		}
		String path = Tools.getPath(
				"http://app.schoolhost.example/api/m/homework/p/examHomeworkDetail.html",
				getApplicationContext());
		AjaxParams params = new AjaxParams();
		params.put("hwId", hwId);
		fp.post(path, params, new AjaxCallBack<String>() {

			// The dialog opened in initViews is closed on both failure and success.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialogUtil.stopProgressDialog();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				dialogUtil.stopProgressDialog();
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						String body = ParserJson.getStringBody(t);
						// A success code with a null body leaves the header and list unchanged.
						if (body != null) {
							AnswerDetailBean answerDetailBean = JSON.parseObject(body, AnswerDetailBean.class);
							// Only the "past" tag writes tv_right_description.
							if ("past".equals(tag)) {
								tv_left_description.setText(answerDetailBean.getEndTime() + work_name);
								// A null or empty rate shows the not-done text instead of a
								// percentage; "80" would show as "正确率：80%".
								if (!TextUtils.isEmpty(right_rate)) {
									tv_right_description.setText("正确率：" + right_rate + "%");
								} else {
									tv_right_description.setText("未做作业");
								}
							} else {
								tv_left_description.setText(work_name);
							}
							listExam = answerDetailBean.getExams();
							// The adapter is created only after listExam is assigned, because
							// getCount reads it directly.
							lv_listview.setAdapter(new ExamAdapter());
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

	private void initViews() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText("作业详情");
		back = (Button) findViewById(R.id.leftBtn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		lv_listview = (ListView) findViewById(R.id.lv_listview);
		tv_left_description = (TextView) findViewById(R.id.tv_left_description);
		tv_right_description = (TextView) findViewById(R.id.tv_right_description);
		fp = new FinalHttp();
		dialogUtil = new DialogUtil(this);
		// Opened here, before getData posts the request; only the callbacks in getData close it.
		dialogUtil.startProgressDialog();
	}

	public class ExamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listExam.size();
		}

		/**
		 * Returns the position itself, and getItemId always returns 0; rows are built from
		 * listExam by position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows store their views in a ViewHolder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_ansewr_detail, null);
				viewHolder.tv_my_answer = (TextView) convertView.findViewById(R.id.tv_my_answer);
				viewHolder.tv_correct_answer = (TextView) convertView.findViewById(R.id.tv_correct_answer);
				viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
				viewHolder.web_content = (WebView) convertView.findViewById(R.id.web_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.web_content.getSettings().setDefaultTextEncodingName("UTF-8");
			// The question HTML is rendered with a null base URL, so relative links in the content
			// have nothing to resolve against.
			viewHolder.web_content.loadDataWithBaseURL(null, listExam.get(position).getContent(), "text/html",
					"UTF-8", null);
			// getUserAnswer() must be non-null for every exam, because both the answer text and
			// the icon dereference it.
			String answer = listExam.get(position).getUserAnswer().getUserAnswer();
			if (TextUtils.isEmpty(answer)) {
				viewHolder.tv_my_answer.setText("你的答案：");
			} else {
				viewHolder.tv_my_answer.setText("你的答案："
						+ listExam.get(position).getUserAnswer().getUserAnswer());
			}
			viewHolder.tv_correct_answer.setText("正确答案：" + listExam.get(position).getAnswer());
			// A correct answer shows the ok icon; anything else shows nook.
			if (listExam.get(position).getUserAnswer().isCorrect()) {
				viewHolder.iv_state.setImageResource(R.drawable.ok);
			} else {
				viewHolder.iv_state.setImageResource(R.drawable.nook);
			}
			return convertView;
		}
	}

	/**
	 * Only leftBtn is handled, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		}
	}

	private class ViewHolder {
		TextView tv_my_answer;
		TextView tv_correct_answer;
		ImageView iv_state;
		WebView web_content;
	}

}
