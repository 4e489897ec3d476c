/*
 * Shows the workave right-rate analysis in a list. onCreateView inflates the layout and posts to
 * the workave URL built by Tools.getPath. On a zero-code reply it parses the body into WorkaveBean
 * objects and sets a fresh AnalysListAdapter on the list. A nonzero code shows the server message
 * in a toast, and an empty reply or a failed request leaves the list empty.
 */
package net.ralnotor.pocket.parent.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.adapter.AnalysListAdapter;
import net.ralnotor.pocket.parent.bean.WorkaveBean;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

/**
 * 底部fragment 显示数据
 * 
 */
public class ButtomFragment extends Fragment {
	private ListView listView;
	private String subid;
	private FinalHttp fh2 = new FinalHttp();
	private List<WorkaveBean> workaveList = new ArrayList<WorkaveBean>();

	public void onCreate(Bundle savedInstanceState) {
		// getArguments() must hold a Bundle when this fragment is created, or this line throws. A
		// missing "id" key leaves subid null.
		subid = getArguments().getString("id");
		L.d("TAG", "subid=" + subid);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// No root is passed, so the layout's own root layout parameters are dropped.
		View view = inflater.inflate(R.layout.buttom_fragment, null);
		listView = (ListView) view.findViewById(R.id.xlist_analysis);
		// 分析数据
		String listpath = Tools.getPath("http://app.campus.example/api/m/statistic/workave.html", container.getContext());
		L.d("path", "listpath=" + listpath);
		// The request carries no parameters, and subid is only logged above.
		AjaxParams listparams = new AjaxParams();
		fh2.post(listpath, listparams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (!TextUtils.isEmpty(t)) {
					if (ParserJson.checkCode(t) == 0) {
						workaveList = ParserJson.getBodyList(t, WorkaveBean.class);

						AnalysListAdapter adapter = new AnalysListAdapter();
						adapter.setData(workaveList);
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(container.getContext(), ParserJson.getMsg(t), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
		return view;
	}

}
