package com.cyteno.senaprism;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Vertical pager. Its children are full-size pages stacked from top to bottom, and getCurPage()
 * is the one shown. With scrolling allowed, a vertical drag scrolls the pages: beginScroll is
 * called as the drag starts and endScroll once the pages have settled. A mostly horizontal drag
 * is the slide menu's gesture instead: getSliding() turns true, mLastPoint keeps the last touch
 * point, endScroll is called, and touches pass on until setSlidingChecked() clears the flag.
 */
public class SenaPrismScrollViewGroup extends ViewGroup {

	public interface BeginScrollListener {
		void beginScroll(SenaPrismScrollViewGroup sv);
	}

	public interface EndScrollListener {
		void endScroll(SenaPrismScrollViewGroup sv);
	}

	public PointF mLastPoint = new PointF();

	private BeginScrollListener beginScrollListener;
	private EndScrollListener endScrollListener;

	private final Scroller scroller;
	private final int touchSlop;

	private int curPage = 0;
	private boolean scrollAllowed = false;
	private boolean sliding = false;
	private boolean dragging = false;
	private boolean settling = false;
	private float downX, downY, lastY;

	private int[] viewGroupIndexes;
	private View[] viewGroupContentLayouts;
	private View[] viewGroupMainLayouts;
	private int[] excludedIndexes;
	private View[] excludedContentLayouts;
	private View[] excludedMainLayouts;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (!settling)
				return;
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
				return;
			}
			settling = false;
			scrollTo(0, curPage * getHeight());
			if (endScrollListener != null)
				endScrollListener.endScroll(SenaPrismScrollViewGroup.this);
		}
	};

	public SenaPrismScrollViewGroup(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBeginScrollListener(BeginScrollListener listener) {
		beginScrollListener = listener;
	}

	public void setEndScrollListener(EndScrollListener listener) {
		endScrollListener = listener;
	}

	/** Keeps the pages' indexes and the layouts that hold them. */
	public void setViewGroup(int[] indexes, View[] contentLayouts, View[] mainLayouts) {
		viewGroupIndexes = indexes;
		viewGroupContentLayouts = contentLayouts;
		viewGroupMainLayouts = mainLayouts;
	}

	/** Keeps the pages' indexes and layouts that are left out. */
	public void setViewGroupExcluded(int[] indexes, View[] contentLayouts, View[] mainLayouts) {
		excludedIndexes = indexes;
		excludedContentLayouts = contentLayouts;
		excludedMainLayouts = mainLayouts;
	}

	public void allowScroll(boolean allow) {
		scrollAllowed = allow;
	}

	public int getCurPage() {
		return curPage;
	}

	public boolean getSliding() {
		return sliding;
	}

	public void setSlidingChecked() {
		sliding = false;
	}

	/** Shows the page at once, with no scroll and no listener call. */
	public void scrollToPage(int page) {
		settling = false;
		dragging = false;
		scroller.forceFinished(true);
		curPage = page;
		scrollTo(0, page * getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidth, childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		if (!dragging && !settling)
			scrollTo(0, curPage * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (sliding)
			return true;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				return false;
			case MotionEvent.ACTION_MOVE:
				checkDrag(ev);
				return dragging || sliding;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (sliding) {
			mLastPoint.set(ev.getX(), ev.getY());
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				checkDrag(ev);
				if (dragging) {
					int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
					int y = Math.max(0, Math.min(maxY, getScrollY() + (int) (lastY - ev.getY())));
					scrollTo(0, y);
					lastY = ev.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					int height = Math.max(1, getHeight());
					curPage = Math.max(0, Math.min(getChildCount() - 1, (getScrollY() + height / 2) / height));
					scroller.startScroll(0, getScrollY(), 0, curPage * getHeight() - getScrollY(), 250);
					settling = true;
					postOnAnimation(settle);
				}
				return true;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		lastY = downY;
		dragging = false;
	}

	/** Decides, once the touch has moved past the slop, between a page drag and a slide. */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (dragging || sliding || settling || Math.max(Math.abs(dx), Math.abs(dy)) < touchSlop)
			return;
		if (Math.abs(dx) > Math.abs(dy)) {
			sliding = true;
			mLastPoint.set(ev.getX(), ev.getY());
			if (endScrollListener != null)
				endScrollListener.endScroll(this);
		} else if (scrollAllowed) {
			dragging = true;
			lastY = ev.getY();
			if (beginScrollListener != null)
				beginScrollListener.beginScroll(this);
		}
	}
}
