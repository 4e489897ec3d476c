/*
 * Shows the detail of one image homework. Intent extras fill the header texts, then the homework
 * id is posted to the detail endpoint and a successful reply is parsed into bean. Both adapters
 * read bean, and are attached only after it is set. The list adapter renders an optional first row
 * of teacher stem and answer image grids, plus one row per exam. GdImageAdapter fills each
 * thumbnail grid by type. Tapping a thumbnail opens SimpleSampleActivity with the full image URL.
 */
package net.ralnotor.pocket.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.AnswerImageDetailBean;
import net.ralnotor.pocket.parent.utils.DisplayUtil;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.MyGridView;
import net.ralnotor.pocket.parent.views.SimpleSampleActivity;

// 图片作业详情界面
public class AnswerDetailImageActivity extends MyActivity {

	private Button rightBtn1;
	private Button back;
	private ListView lv_listview;
	private TextView topTitle;
	private FinalHttp fp;
	private AnswerImageDetailBean bean;
	private RelativeLayout rl_stem;
	private TextView tv_left_description;
	private String work_name;
	private String tag;
	private String right_rate;
	private String hwId;
	private TextView tv_right_description;
	private String publishTime;
	private RelativeLayout rl_answer;
	private MyGridView gv_list_image;
	private MyGridView gv_list_image_answer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_answer_detail_image);
		super.onCreate(savedInstanceState);
		// initViews must run first, because getDatas writes to the description views and uses fp
		// and lv_listview, which are null until initViews assigns them.
		initViews();
		getDatas();
	}

	// 获取数据
	private void getDatas() {
		if (getIntent().getExtras() != null) {
			tag = getIntent().getStringExtra("tag");
			work_name = getIntent().getExtras().getString("work_name");
			right_rate = getIntent().getExtras().getString("right_rate");
			hwId = getIntent().getExtras().getString("hwId");
			publishTime = getIntent().getExtras().getString("publishTime");
		}
		// For "today" only the work name is shown and the right-hand text is left as laid out. Any
		// other tag prefixes the publish time and shows the rate, or the not-done text when
		// right_rate is null or empty.
		if (tag.equals("today")) {
			tv_left_description.setText(work_name);
		} else {
			tv_left_description.setText(publishTime + work_name);
			if (!TextUtils.isEmpty(right_rate)) {
				tv_right_description.setText("正确率:" + right_rate + "%");
			} else {
				tv_right_description.setText("未做作业");
			}
		}
		String path = Tools
				.getPath(
						"http://app.campus.example/api/m/homework/p/imageHomeworkDetail.html",
						getApplicationContext());
		AjaxParams params = new AjaxParams();
		params.put("hwId", hwId);
		// The reply arrives in a callback. onFailure does nothing, so on a network error the list
		// stays empty and no message is shown.
		fp.post(path, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onSuccess(String t) {
				// A code of 0 counts as success. Any other code shows the server message as a
				// toast and sets no adapter.
				if (ParserJson.checkCode(t) == 0) {
					bean = JSON.parseObject(ParserJson.getStringBody(t),
							AnswerImageDetailBean.class);

					// Builds a 20dp spacer as the list header. It is added before setAdapter,
					// which older Android versions require for header views.
					ImageView headerImageView = new ImageView(getApplicationContext());
					AbsListView.LayoutParams headerLayoutParam = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
									getApplicationContext(), 20));
					headerImageView.setLayoutParams(headerLayoutParam);
					headerImageView.setBackgroundResource(R.color.exam_lv_bg);
					lv_listview.addHeaderView(headerImageView);

					// The adapter is created only after bean is assigned, so getCount returns real
					// sizes from the first layout pass.
					lv_listview
							.setAdapter(new ImageAnswerDetailAdapter());
				} else {
					Toast.makeText(getApplicationContext(),
							ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 初始化组件
	private void initViews() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText("作业详情");

		rightBtn1 = (Button) findViewById(R.id.rightBtn1);
		rightBtn1.setVisibility(View.GONE);
		rightBtn1.setBackgroundResource(R.drawable.tback);

		back = (Button) findViewById(R.id.leftBtn);
		back.setVisibility(View.VISIBLE);

		rightBtn1.setOnClickListener(this);
		back.setOnClickListener(this);

		lv_listview = (ListView) findViewById(R.id.lv_listview);
		tv_left_description = (TextView) findViewById(R.id.tv_left_description);
		tv_right_description = (TextView) findViewById(R.id.tv_right_description);
		fp = new FinalHttp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		}
	}

	/**
	 * Caches the child views of an exam row and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class viewHolder {
		public TextView tv_num_and_state;
		public TextView tv_my_answer;
		public TextView tv_right_answer;
		public ImageView iv_rigth_state;
		public TextView tv_subjective;
		public MyGridView gv_student_answer;
	}

	
	// lv_listview适配器
	class ImageAnswerDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With stem images, one extra row is reserved at position 0. For example, 5 exams give
			// 6 rows with stem images and 5 without. A null bean gives 0.
			return bean != null ? (bean.getContentImageList().size() == 0 ? bean
					.getExams().size()
					: bean.getExams().size() + 1)
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder viewholder;
			// The layout choice depends on whether stem images exist, so every row in one list
			// uses the same branch.
			if (bean.getContentImageList().size() == 0) {

				if (convertView == null) {
					viewholder = new viewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_my_answer_detail, null);
					viewholder.tv_num_and_state = (TextView) convertView
							.findViewById(R.id.tv_num_and_state);
					viewholder.tv_my_answer = (TextView) convertView
							.findViewById(R.id.tv_my_answer);
					viewholder.tv_right_answer = (TextView) convertView
							.findViewById(R.id.tv_right_answer);
					viewholder.iv_rigth_state = (ImageView) convertView
							.findViewById(R.id.iv_rigth_state);
					viewholder.tv_subjective = (TextView) convertView
							.findViewById(R.id.tv_subjective);
					viewholder.gv_student_answer = (MyGridView) convertView
							.findViewById(R.id.gv_student_answer);
					// This grid adapter is replaced in initAdapterData for rows whose exam has
					// images, so the position captured here matters only until that rebind.
					viewholder.gv_student_answer
							.setAdapter(new GdImageAdapter(3, position));
					convertView.setTag(viewholder);
				} else {
					viewholder = (viewHolder) convertView.getTag();
				}
				initAdapterData(position, viewholder);
			} else {
				// The stem row is inflated fresh on every bind and never reused. Its two grids are
				// kept in activity fields.
				if (position == 0) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_image_stem_of_teacher, null);
					
					gv_list_image = (MyGridView)convertView.findViewById(R.id.gv_list_images);
					gv_list_image_answer = (MyGridView)convertView.findViewById(R.id.gv_list_image_answers);
					gv_list_image
					.setAdapter(new GdImageAdapter(1, position));
					gv_list_image_answer
					.setAdapter(new GdImageAdapter(2, position));
					// Here the listener's own position parameter shadows the row position. It
					// indexes the tapped stem image.
					gv_list_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							Intent bigImageIntent = new Intent(AnswerDetailImageActivity.this,SimpleSampleActivity.class);
							bigImageIntent.putExtra("bigImageUrl", "http://img.campus.example/"+bean.getContentImageList().get(position).getPath());
							startActivity(bigImageIntent);
						}
					});
					gv_list_image_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							Intent bigImageIntent = new Intent(AnswerDetailImageActivity.this,SimpleSampleActivity.class);
							bigImageIntent.putExtra("bigImageUrl", "http://img.campus.example/"+bean.getAnswerImageList().get(position).getPath());
							startActivity(bigImageIntent);
						}
					});
				} else {

					// A recycled view is reused only when it is a RelativeLayout. Otherwise a new
					// exam row is inflated and tagged.
					if (convertView != null
							&& convertView instanceof RelativeLayout) {
						viewholder = (viewHolder) convertView.getTag();
					} else {
						viewholder = new viewHolder();
						convertView = getLayoutInflater().inflate(
								R.layout.item_my_answer_detail, null);
						viewholder.tv_num_and_state = (TextView) convertView
								.findViewById(R.id.tv_num_and_state);
						viewholder.tv_my_answer = (TextView) convertView
								.findViewById(R.id.tv_my_answer);
						viewholder.tv_right_answer = (TextView) convertView
								.findViewById(R.id.tv_right_answer);
						viewholder.iv_rigth_state = (ImageView) convertView
								.findViewById(R.id.iv_rigth_state);
						viewholder.tv_subjective = (TextView) convertView
								.findViewById(R.id.tv_subjective);
						viewholder.gv_student_answer = (MyGridView) convertView
								.findViewById(R.id.gv_student_answer);
						convertView.setTag(viewholder);
					}
					// Row 0 is the stem row, so list position 3 maps to exam index 2.
					initAdapterData(position - 1, viewholder);
				}
			}
			return convertView;
		}

		// 初始化数据
		private void initAdapterData(final int position, viewHolder viewholder) {
			// Numbering is 1-based, so exam index 2 reads as "第3题".
			String tempNumState = "第" + (position + 1) + "题";
			String tempUserAnswer = bean.getExams().get(position)
					.getUserAnswer().getUserAnswer();
			String rightUserAnswer = bean.getExams().get(position)
					.getAnswer();
			// The code id picks the type label shown after the number. For true/false questions
			// both answers are mapped, with "0" becoming 错 and any other value becoming 对. An
			// unmatched code id adds no label.
			switch (bean.getExams().get(position).getCodeId()) {
			case 351:
				tempNumState = tempNumState + "   单选题";
				break;
			case 353:
				tempNumState = tempNumState + "   多选题";
				break;
			case 368:
				tempNumState = tempNumState + "   判断题";
				if (tempUserAnswer != null) {
					if (tempUserAnswer.equals("0")) {
						tempUserAnswer = "错";
					} else {
						tempUserAnswer = "对";
					}
				}
				if (rightUserAnswer != null) {
					if (rightUserAnswer.equals("0")) {
						rightUserAnswer = "错";
					} else {
						rightUserAnswer = "对";
					}
				}
				break;
			case 10000:
				tempNumState = tempNumState + "   主观题";
				break;
			}
			if (tempUserAnswer == null) {
				tempUserAnswer = "";
			}
			// Subjective questions hide the two answer lines and show the answer text in
			// tv_subjective instead.
			if (bean.getExams().get(position).getCodeId() == 10000) {
				viewholder.tv_my_answer.setVisibility(View.GONE);
				viewholder.tv_right_answer.setVisibility(View.GONE);
				viewholder.tv_subjective.setVisibility(View.VISIBLE);
			} else {
				viewholder.tv_my_answer.setVisibility(View.VISIBLE);
				viewholder.tv_right_answer.setVisibility(View.VISIBLE);
				viewholder.tv_subjective.setVisibility(View.GONE);
			}
			viewholder.tv_num_and_state.setText(tempNumState);

			if (bean.getExams().get(position).getUserAnswer().isCorrect()) {
				viewholder.iv_rigth_state.setImageResource(R.drawable.ok);
			} else {
				viewholder.iv_rigth_state.setImageResource(R.drawable.nook);
			}
			viewholder.tv_my_answer.setText("我的答案：" + tempUserAnswer);
			viewholder.tv_right_answer.setText("正确答案：" + rightUserAnswer);
			viewholder.tv_subjective.setText(bean.getExams().get(position)
					.getUserAnswer().getUserAnswer());

			// The adapter is rebuilt on every bind so that a recycled row shows this exam's images
			// and not the previous exam's.
			if (bean.getExams().get(position).getImageList() != null
					&& bean.getExams().get(position).getImageList().size() > 0) {
				viewholder.gv_student_answer.setVisibility(View.VISIBLE);
				viewholder.gv_student_answer.setAdapter(new GdImageAdapter(3,
						position));
			} else {
				viewholder.gv_student_answer.setVisibility(View.GONE);
			}

			// The final position is the exam index captured for this bind, and mposition is the
			// tapped image. Together they build the full image URL from getPath.
			viewholder.gv_student_answer
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int mposition, long id) {
							
							Intent bigImageIntent = new Intent(AnswerDetailImageActivity.this,SimpleSampleActivity.class);
							bigImageIntent.putExtra("bigImageUrl", "http://img.campus.example/"+bean.getExams().get(position)
				.getImageList().get(mposition).getPath());
							startActivity(bigImageIntent);
						}
					});
		}
	}

	// 图片网格适配器 type：1：题干图片，2：答案图片，3：某题的作答图片
	class GdImageAdapter extends BaseAdapter {
		/**
		 * type selects the image list (1 stem, 2 answer, 3 exam images). position is an exam index
		 * and is read only when type is 3.
		 */
		public int type;
		public int position;

		public GdImageAdapter(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public int getCount() {
			// Type 1 means stem images, 2 means answer images, and 3 means images of exam index
			// position. Any other type, or an exam without an image list, yields an empty grid.
			return type == 1 ? bean.getContentImageList().size()
					: (type == 2 ? bean.getAnswerImageList().size() : (type == 3
							&& bean.getExams().get(position).getImageList() != null ? bean
							.getExams().get(position).getImageList().size()
							: 0));
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			// New cells are 100×60dp ImageViews. FIT_XY stretches each cover to fill the cell
			// regardless of aspect ratio.
			if (converView == null) {
				converView = new ImageView(AnswerDetailImageActivity.this
						.getApplicationContext());
				AbsListView.LayoutParams imageParam = new AbsListView.LayoutParams(
						DisplayUtil.dip2px(getApplicationContext(), 100), DisplayUtil.dip2px(getApplicationContext(), 60));

				((ImageView) converView)
						.setScaleType(ImageView.ScaleType.FIT_XY);
				converView.setLayoutParams(imageParam);
			}
			// Grid cells load the cover URL, while the click handlers open the getPath URL.
			String tempUrl = null;
			if (type == 1) {
				tempUrl = "http://img.campus.example/" + bean.getContentImageList().get(position).getCover();
			} else if (type == 2) {
				tempUrl = "http://img.campus.example/" + bean.getAnswerImageList().get(position).getCover();
			} else if (type == 3) {
				tempUrl = "http://img.campus.example/" + bean.getExams().get(this.position)
				.getImageList().get(position).getCover();
			}
			// If type is outside 1–3, no URL is built and the cell is returned without an image;
			// getCount is 0 for such types anyway.
			if(tempUrl!=null){
				ImageLoader.getInstance().displayImage(tempUrl,
						(ImageView) converView);
			}
			return converView;
		}
	}
}
