/*
 * A ListView with a pull-to-refresh header and a load-more footer, both inflated and added in
 * init. onTouchEvent grows the header's content as the finger drags down from the top. On release
 * it either starts a refresh, when the header is taller than mRefreshHeight, or collapses the
 * header. An upward drag of more than mRefreshHeight that ends with the last row visible starts
 * loading more, and so does a tap on the footer. Each start sets a busy flag and calls
 * IXListViewListener; the caller ends it with stopRefresh or stopLoadMore, and startLoadMore
 * ignores new requests while mPullLoading is set.
 */
package net.ralnotor.pocket.parent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.utils.DisplayUtil;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的 ListView. 头部占第 0 行, 所以数据行从 1 开始.
 */
public class XListView extends ListView {
	/**
	 * Damping for the drag: the header grows by deltaY / 1.8, so a 90 px move adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * -1 means no gesture is being tracked; every action other than DOWN and MOVE resets it.
	 */
	private float mLastY = -1;
	/**
	 * Net vertical movement since ACTION_DOWN, negative for an upward drag; only the pull-up
	 * load-more check reads it.
	 */
	private float mTotalDeltaY;
	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The height the header must exceed for a release to refresh, and the height it is held at
	 * while refreshing; 60 dp converted to pixels.
	 */
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	/** 本列表不支持滑动删除, 只记录调用方的设置 */
	private boolean mSlidingDelete = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mRefreshHeight = DisplayUtil.dip2px(context, 60);
		// The header row stays in the list at all times; only its content view changes height,
		// starting at 0.
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hides only the footer's content and leaves the footer row in the list; startLoadMore
		// also checks mEnablePullLoad, so taps and pulls do nothing while it is disabled.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否显示底部的加载更多
	 */
	public void setmIsFooterLoad(boolean isFooterLoad) {
		setPullLoadEnable(isFooterLoad);
	}

	public void setSlidingDelete(boolean slidingDelete) {
		mSlidingDelete = slidingDelete;
	}

	/**
	 * Has no effect unless a refresh is running; collapses the header and shows the time of this
	 * stop as HH:mm.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Upward drags can make the computed height negative, so it is clamped at 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mTotalDeltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			mTotalDeltaY += deltaY;
			// Resizing happens only while the first visible position is the header. It starts on a
			// downward move and, once the header is open, follows the finger both ways: a +90 px
			// move from height 0 gives 50 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 下拉: 头部随手指变高
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mRefreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture. A header taller than mRefreshHeight
			// starts a refresh; otherwise the header collapses, unless a running refresh is
			// holding it open.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// 在最后一行上拉: 加载更多
			if (mTotalDeltaY < -mRefreshHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// The base ListView still gets every event, so ordinary scrolling runs alongside the
		// header resizing.
		return super.onTouchEvent(ev);
	}
}
