/*
 * Builds a learning-record screen from two independent POST requests that init fires one after the
 * other. The first returns per-day video times. These become a grouped bar chart, the student's
 * time next to the class average, which is appended to lLayout. The second returns per-day counts,
 * which become rows of a table in tableLayou. Only the table request shows a progress dialog, and
 * it is stopped on success or failure. A non-zero response code shows the server's message as a
 * toast. Empty responses and empty lists add nothing to the screen.
 */
package net.ralnotor.pocket.parent.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.bean.ProgresTableBean;
import net.ralnotor.pocket.parent.bean.ProgresVideoBean;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 学习记录
 */
public class ProgresActivity extends MyActivity {
	private TableLayout tableLayou;
	private LinearLayout lLayout;
	private double temp;
	/**
	 * Whole-number maximum across both time series. The chart callback sets it and uses it for the
	 * Y label count and the Y range.
	 */
	private int y;
	private DialogUtil dialog;
	private FinalHttp fh = new FinalHttp();
	private List<ProgresTableBean> tabList = new ArrayList<ProgresTableBean>();
	/**
	 * Per-day video times, replaced by each chart response. xychar also reads this field for its
	 * X-label loop.
	 */
	private List<ProgresVideoBean> vodeoList = new ArrayList<ProgresVideoBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_progres);
		super.onCreate(savedInstanceState);
		setTopLeftBtn(true, "");
		setTitle("学习记录");
		init();
	}

	private void init() {
		tableLayou = (TableLayout)findViewById(R.id.progres_tab);
		lLayout = (LinearLayout)findViewById(R.id.linear_bar_charts);
		leftBtn = (Button)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		dialog = new DialogUtil(this);
		// Both requests are in flight at once. Their callbacks touch separate lists and views, so
		// the order in which they finish does not matter.
		getVideoData();
		getTabData();
	}
	
	/**
	 * 获得视频学习
	 */
	private void getVideoData(){
		String path = Tools.getPath("http://app.schoolportal.example/api/m/statistic/videoClassave.html", getApplicationContext());
		fh.post(path, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				L.d("TAG", "柱形图数据="+result);
				if(!TextUtils.isEmpty(result)){
					if(ParserJson.checkCode(result) == 0){
						vodeoList = ParserJson.getBodyList(result, ProgresVideoBean.class);
						if(!vodeoList.isEmpty()){
							String[] titles = new String[] { "学生学习时长", "班级平均学习时长"};
							int colors[] = new int[] {getResources().getColor(R.color.student_bg),getResources().getColor(R.color.average_bg) };
							ArrayList<double[]> value = new ArrayList<double[]>();
							double[] aveVideo = new double[vodeoList.size()];
							double[] video = new double[vodeoList.size()];
							for(int i=0;i<vodeoList.size();i++){
								double aveVideoTime = vodeoList.get(i).getAveVideoTime();
								aveVideo[i] = aveVideoTime;
								double videoTime = vodeoList.get(i).getVideoTime();
								video[i] = videoTime;
							}
							// The student series goes first and the class average second, matching
							// the order of titles and colors, because xychar pairs the three by
							// index.
							value.add(video);
							value.add(aveVideo);
							//判断Y轴那个值最大
							int md1 = (int) getMax(aveVideo);
							int md2 = (int) getMax(video);
							if(md1 >md2){
								y = md1;
							}else{
								y = md2;
							}
							// With y = 4 the chart asks for 5 Y labels and a Y range of 0 to 5.5,
							// leaving headroom above the tallest bar. X runs from 0 to 7.9 around
							// seven slots at positions 1 to 7. The chart view fills its parent.
							lLayout.addView(xychar(titles, value, colors, 7,y+1,new double[]{0, 7.9, 0, y+1.5},new int[] {1,2,3,4,5,6,7},"",true,vodeoList),
									new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
						}
						
					}else{
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(result), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 创建学习时长柱形图
	 */
	public GraphicalView xychar(String[] titles,ArrayList<double[]> value,int[] colors,int x,int y,double[] range,int[] xLable,String xtitle, boolean showValues ,List<ProgresVideoBean> vList) {
        // 多个曲线数据  
        XYMultipleSeriesDataset multipleSeries = new XYMultipleSeriesDataset();  
        // 创建一个序列渲染器容器  
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();  
        // Each title gets one XYSeries and one renderer. value and colors are read by the same
        // index, so they need at least as many entries as titles.
        for (int i = 0; i < titles.length; i++) {  
         // 创建一个新的序列，用它的titles名  
            XYSeries series = new XYSeries(titles[i]);  
            double[] yLable = value.get(i);  
            // Value j is placed at x = xLable[j]. xLable has seven entries, so a series longer
            // than seven would index past it.
            for(int j=0;j<yLable.length;j++){  
                series.add(xLable[j], yLable[j]);  
            }  
            // 将序列添加到数据集合中，用户可以添加多个同序列  
            multipleSeries.addSeries(series);  
            // 创建渲染器，控制图标的外观颜色   
            XYSeriesRenderer titleRenderer = new XYSeriesRenderer();  
            titleRenderer.setColor(colors[i]);  // 设置颜色   
            titleRenderer.setPointStyle(PointStyle.SQUARE);  
            renderer.addSeriesRenderer(titleRenderer);  
        }   
        // Zero turns off the numeric X labels, so only the text labels added below are drawn.
        renderer.setXLabels(0);  //将X轴分成多少份
        for(int i=0;i<vodeoList.size();i++){ //X轴每个坐标显示的字
            // Text labels sit at 1, 2, 3 and so on, the same positions the series points use, so
            // each date lines up under its pair of bars.
            renderer.addXTextLabel(i+1, vList.get(i).getStatdate());  
        }  
        renderer.setYLabels(y); //Y轴分成多少份
        // With x = 7 this gives 6.5. setRange below then sets the X bounds again from range[0] and
        // range[1].
        renderer.setXAxisMax(x-0.5);  
        renderer.setAxesColor(Color.BLACK);
        renderer.setXLabelsAlign(Paint.Align.CENTER);//X轴：文本字符的对齐方式：居中  
        renderer.setYLabelsAlign(Paint.Align.RIGHT);//Y轴：文本字符的对齐方式：居右  
        renderer.setLabelsTextSize(18);     //设置坐标文字大小
        renderer.setShowGrid(false);//不显示网格  
        renderer.setShowAxes(true);//是否显示坐标轴
        renderer.setBarSpacing(0.2);  //设置列之间的间距  
        renderer.setInScroll(false);
  
        renderer.setPanEnabled(false,false);//控制图标是否可平移 false为不可移动  
        renderer.setClickEnabled(false);//不响应点击事件
        renderer.setZoomEnabled(false,false);//控制x,y轴的缩放(不可缩放)    
        renderer.setXLabelsColor(Color.GRAY);//设置x轴文字颜色
        renderer.setYLabelsColor(0,Color.GRAY);//设置y轴文字颜色
        // Number of series renderers added above: two for the two titles.
        int length = renderer.getSeriesRendererCount();  
        renderer.setChartTitle(xtitle);// 设置主标题  
        renderer.setLabelsColor(Color.RED); //坐标轴标题颜色  
        renderer.setLegendTextSize(20); // 设置曲线最下面标题文字的大小  
        renderer.setMargins(new int[] { 30, 30, 25, 30 });// 边距：分别表示上左下右  
        renderer.setRange(range); //第一个值表示X轴最小显示刻度，第二个X轴最大显示刻度，第三个表示y轴最小显示刻度，第四个表示y轴最大显示刻度  
        renderer.setMarginsColor(0x888888);
        // These value-text settings go on every series. With showValues true, each bar's value is
        // drawn on the chart.
        for (int i = 0; i < length; i++) {  
            SimpleSeriesRenderer seriesRenderer = renderer  
                    .getSeriesRendererAt(i);  
            seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);//拐点数值：文本字符的对齐方式  
            seriesRenderer.setChartValuesTextSize(16);  //拐点数值：测量数值大小
            seriesRenderer.setDisplayChartValues(showValues); //是否显示拐点的数值
        }   

        // The DEFAULT bar type draws the two series side by side at each X slot instead of
        // stacking them.
        GraphicalView mChartView = ChartFactory.getBarChartView(getApplicationContext(), multipleSeries, renderer,BarChart.Type.DEFAULT);  
        return mChartView;  
    } 

	/**
	 * 获得表格数据
	 */
	private void getTabData(){
		String tableUrl = Tools.getPath("http://app.schoolportal.example/api/m/statistic/learnrecord.html",getApplicationContext());
		// Started before the request and stopped in both onSuccess and onFailure, so the dialog
		// closes whichever way the request ends.
		dialog.startProgressDialog();
		fh.post(tableUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				dialog.stopProgressDialog();
				if(!TextUtils.isEmpty(result)){
					if(ParserJson.checkCode(result) == 0){
						tabList = ParserJson.getBodyList(result, ProgresTableBean.class);
						if(!tabList.isEmpty()){
							setRow(tabList);
						}
					}else{
						Toast.makeText(getApplicationContext(), ParserJson.getMsg(result), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.stopProgressDialog();
			}
		});
	}
	
	/**
	 * Adds one centered cell with 10-size text to the row. The 1-pixel margins leave a thin gap
	 * around the cell's own background.
	 */
	private void setView(TableRow tablerow, String strData, int iPadding,
			int bgColor, int tColor) {
		TextView tv_next = new TextView(this);
		tv_next.setPadding(iPadding, iPadding, iPadding, iPadding);
		tv_next.setText(strData);
		tv_next.setTextSize(10);
		tv_next.setGravity(Gravity.CENTER);//文本居中
		tv_next.setTextColor(tColor);
		tv_next.setBackgroundColor(bgColor);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(1, 1, 1, 1);
		tablerow.addView(tv_next, lp);
	}
	
	/**
	 * Each entry becomes one appended row of six cells in fixed order: date, video, question,
	 * tiku, work and error counts. The gray row background shows through the 1-pixel gaps between
	 * the white cells, so it looks like grid lines.
	 */
	private void setRow(List<ProgresTableBean> mList) {
		int iSize = mList.size();
			for(int i=0;i<iSize;i++){
				TableRow tablerow = new TableRow(this);
				tablerow.setBackgroundColor(getResources().getColor(R.color.gray));
				setView(tablerow, mList.get(i).getStatdate(), 2, Color.WHITE,getResources().getColor(R.color.black));
				setView(tablerow, mList.get(i).getVideoNum() + "", 2, Color.WHITE,getResources().getColor(R.color.black));
				setView(tablerow, mList.get(i).getQuestionNum() + "", 2, Color.WHITE,getResources().getColor(R.color.black));
				setView(tablerow, mList.get(i).getTikuNum() + "", 2, Color.WHITE,getResources().getColor(R.color.black));
				setView(tablerow, mList.get(i).getWorkNum() + "", 2, Color.WHITE,getResources().getColor(R.color.black));
				setView(tablerow, mList.get(i).getErrorNum() + "", 2, Color.WHITE,getResources().getColor(R.color.black));
				tableLayou.addView(tablerow);
			}
	}

	/** 
	 * 取数组中的最大值
	 * @param arr 数组
	 * @return 最大值
	 */
	public static double getMax(double[] arr){   
        // Needs a non-empty array, because arr[0] throws on an empty one; the chart callback
        // checks vodeoList first. For example, {2.5, 4.9, 1.0} returns 4.9.
        double max = arr[0];   
        for(int x=1;x<arr.length;x++){   
            if(arr[x]>max) max = arr[x];   
        }   
        return max;   
    }
}
