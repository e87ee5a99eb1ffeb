/*
 * Abstract base for screen widgets that stacks its children vertically and runs a fixed setup
 * sequence. A caller passes a view to attachView, which stores it through the subclass's
 * setWidgetView and then runs initWidget: the presenter is fetched, then views are set up,
 * listeners bound and data loaded, in that order. The lifecycle, key, result, intent and refresh
 * hooks are empty, so subclasses override only the ones they need.
 */
package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.presenter.BasePresenter;
import com.app.view.BaseView;

public abstract class CoreWidget extends ViewGroup {
	
	protected abstract void setupViews();

	protected abstract void bindListeners();

	protected abstract void loadData();

	/**
	 * Set the view the current widget works with
	 * 
	 * @param baseView
	 *            the acquired view
	 */
	public abstract void setWidgetView(BaseView baseView);

	public abstract BasePresenter getPresenter();

	private BasePresenter presenter = null;

	public CoreWidget(Context context) {
		super(context);
	}

	public CoreWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoreWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void handleIntent(Intent intent) {
		
	}

	/**
         * 初始化组件
	 * called when the widget life-cycle starts, including the steps of
	 * <ul>
	 * <li>setupViews</li>
	 * <li>bindListeners</li>
	 * <li>loadData</li>
	 * </ul>
         * 如果有指定Presennter则setUp前先加载
	 */
	public void initWidget() {
		// The presenter is fetched before the three hooks run, so it is already in place for each
		// of them; calling initWidget again fetches it anew and repeats all three steps.
		presenter = getPresenter();
		setupViews();
		bindListeners();
		loadData();
	}

	public void attachView(BaseView baseView) {
		setWidgetView(baseView);
		// The view is set first so that setupViews, bindListeners and loadData can already use it.
		initWidget();
	}

	protected void inflateLayout(int resId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated views become children of this widget, so they are measured and stacked by
		// onMeasure and onLayout.
		inflater.inflate(resId, this);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		// Children get the parent's specs unchanged, while the widget's own size comes from the
		// two helpers.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			// EXACTLY and AT_MOST both take the full offered size, so AT_MOST 480 yields 480;
			// UNSPECIFIED leaves the result at 0.
			result = specSize;
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			break;
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			result = specSize;
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			break;
		}
		return result;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = this.getChildCount();
		int currentHeight = 0;
		// Children are stacked top to bottom at the left edge, and the l, t, r, b bounds are not
		// used: heights 100 and 50 place the first child on rows 0 to 100 and the second on 100 to
		// 150.
		for (int ix = 0; ix < childCount; ix++) {
			final View child = getChildAt(ix);
			final int height = child.getMeasuredHeight();
			child.layout(0, currentHeight, child.getMeasuredWidth(),
					currentHeight + height);
			currentHeight += height;
		}
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public void clearViews() {
		this.removeAllViews();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void handleResult(Intent data) {

	}

	public void onRefresh() {

	}
}
