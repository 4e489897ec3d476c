/*
 * Hosts the homework center, switching one container between a past-homework fragment and a today
 * fragment, with a filter popup for past homework. The popup loads the base subjects into a grid.
 * A pick in the grid reaches this activity through handler as message 1 carrying the subject id,
 * and the date field opens a date picker that writes into edtime. Confirming calls
 * PastFragment.getData with the stored subject id and the chosen date as both bounds, and the
 * filter button is visible only while the past tab is selected.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.BasicSubjectAdapter;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.BasicSubjectBean;
import net.ralnotor.pocket.parent.fragment.PastFragment;
import net.ralnotor.pocket.parent.fragment.TodayFragment;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.views.MyGridView;

/**
 * 作业中心主界面(今日作业,往期作业)
 * 
 */
public class HomeWorkActivity extends MyActivity {

	/**
	 * Both fragments are created once in init and swapped with replace, so each tab reuses the
	 * same instance.
	 */
	private FragmentManager fm = getFragmentManager();// 碎片管理
	private Fragment pastwork;// 往期作业
	private Fragment todaywork; // 今日作业

	private EditText edtime;
	private RadioButton past;
	private RadioButton today;
	private Button rightbt;
	/**
	 * The screen size is read in init, and width sets the popup's width.
	 */
	private int width, height;

	/**
	 * Set from handler when a subject is picked in the grid. It stays null until then and keeps
	 * the last pick across popups.
	 */
	private String id; // 基础科目id
	private String time; // 时间

	private static final int DATE_DIALOG = 0;
	private FinalHttp fh = new FinalHttp();
	private List<BasicSubjectBean> basicList = new ArrayList<BasicSubjectBean>();
	private DialogUtil dialog;
	private PopupWindow popWindow;

	private Calendar c = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				id = (String) msg.obj;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fragmentmain);
		super.onCreate(savedInstanceState);
		setTitle("往期作业");
		setTopRightBtn(true, R.drawable.shaixuan, "");
		dialog = new DialogUtil(this);
		past = (RadioButton) findViewById(R.id.img_pastwork);
		past.setOnClickListener(this);
		today = (RadioButton) findViewById(R.id.img_todaywork);
		today.setOnClickListener(this);
		rightbt = (Button) findViewById(R.id.rightBtn1);
		rightbt.setOnClickListener(this);
		init();
	}

	private void init() {
		pastwork = new PastFragment();
		todaywork = new TodayFragment();
		FragmentTransaction ft = fm.beginTransaction();
		// Past homework is the starting tab, which matches the title set in onCreate.
		ft.replace(R.id.content_select, pastwork);
		ft.commit();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}

	public void onClick(View v) {
		// 开启一个Fragment事务
		FragmentTransaction ft = fm.beginTransaction();
		// A new transaction is begun on every click but committed only in the two tab cases.
		switch (v.getId()) {
		case R.id.img_pastwork:
			setTitle("往期作业");
			ft.replace(R.id.content_select, pastwork);
			// The filter applies to past homework only, so the button shows here and is hidden on
			// the today tab.
			rightbt.setVisibility(View.VISIBLE);
			ft.commit();
			break;
		case R.id.img_todaywork:
			setTitle("今日作业");
			ft.replace(R.id.content_select, todaywork);
			rightbt.setVisibility(View.GONE);
			ft.commit();
			break;
		case R.id.rightBtn1:
			ShowPop();
			break;
		}
	}

	private void ShowPop() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.mypopwindow, null, false);
		edtime = (EditText) vPopWindow.findViewById(R.id.pop_btn);
		MyGridView gridView = (MyGridView) vPopWindow
				.findViewById(R.id.pop_grid);
		Button button = (Button) vPopWindow.findViewById(R.id.pop_button);
		View popno = vPopWindow.findViewById(R.id.pop_ll_no);
		// The popup is 100 px narrower than the screen, its height wraps the content, and it is
		// focusable.
		popWindow = new PopupWindow(vPopWindow, width - 100,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The subject request runs each time the popup opens and fills the grid when the reply
		// arrives.
		ShowGrid(gridView);

		edtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog is managed by the activity, so onCreateDialog runs only on first use,
				// and the cached picker keeps that first date as its starting value.
				showDialog(DATE_DIALOG);
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same date is passed as both start and end, so the filter covers that single
				// day.
				time = edtime.getText().toString();
				((PastFragment) pastwork).getData(id, time, time);
				popWindow.dismiss();
			}
		});

		popno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.showAtLocation(vPopWindow, Gravity.CENTER, 0, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// month is zero-based, hence the +1, and there is no zero padding: month index
					// 2 with day 7 gives the year followed by -3-7. edtime is read when the date
					// is set, so the cached picker writes into the latest popup's field.
					edtime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	// 显示基本科目
	private void ShowGrid(final MyGridView gridView) {
		String path = Tools.getPath("http://app.campus-portal.example/api/m/common/querySchoolSubjectBase.html",
				getApplicationContext());
		dialog.startProgressDialog();
		fh.post(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dialog.stopProgressDialog();
				if (!TextUtils.isEmpty(t)) {
					// Only a reply with code 0 fills the grid; other codes and an empty reply
					// leave the grid blank, and the dialog is closed either way.
					if (ParserJson.checkCode(t) == 0) {
						basicList = ParserJson
								.getBodyList(t, BasicSubjectBean.class);
						// The adapter receives the handler so that picks in the grid reach
						// handleMessage.
						BasicSubjectAdapter adapter = new BasicSubjectAdapter(
								handler);
						adapter.setData(basicList);
						gridView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
			}
		});
	}

}
