/*
 * Guide screen made of three full-screen image pages in a ViewPager, with a row of dot indicators
 * whose highlight follows the selected page. onCreateContent fills the pages and indicators lists,
 * and GuidePagerAdapter and updateIndicator read them by index, so both must hold pageCount
 * entries in page order. The user leaves either with the tv_goto_main button or by touching the
 * pager once the last page is selected. Both paths open MainActivity and finish this activity.
 */
package com.belvodor.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.BasePresenter;
import com.belvodor.app.callback.PlainView;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.PlainPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FirstLauncherActivity extends SimpleCoreActivity implements
		PlainView {
	private PlainPresenter presenter;
	private final int pageCount = 3;
	private ViewPager viewPager;
	private ViewGroup indicatorContainer;
	private List<View> pages = new ArrayList<View>();
	private List<ImageView> indicators = new ArrayList<ImageView>();

	@Override
	public BasePresenter getPresenter() {
		return ensurePresenter();
	}

	/**
	 * Serves the prebuilt views in pages, so a position always maps to the same view object, and
	 * isViewFromObject can compare by identity.
	 */
	public class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bounds check turns a position past the list into a no-op instead of an index
			// error.
			if (position < pages.size()) {
				((ViewPager) container).removeView(pages.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// 这是为了能在NotifyData的时候，能够重新加载view
			return POSITION_NONE;
		}
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// setContentView comes first so that the findViewById calls below find the indicator
		// container and the pager.
		setContentView(R.layout.activity_first_launcher);
		super.onCreateContent(savedInstanceState);
		indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Reads ViewPager's private mLeftEdge and mRightEdge fields by reflection. Any failure,
		// such as a missing field, is only printed and the screen still builds, with leftEdge and
		// rightEdge left null.
		try {
			@SuppressWarnings("rawtypes")
			Class mViewPagerClass = viewPager.getClass();
			Field mLeftEdgeField = mViewPagerClass
					.getDeclaredField("mLeftEdge");
			Field mRightEdgeField = mViewPagerClass
					.getDeclaredField("mRightEdge");
			if (mLeftEdgeField != null && mRightEdgeField != null) {
				mLeftEdgeField.setAccessible(true);
				mRightEdgeField.setAccessible(true);
				leftEdge = (EdgeEffectCompat) mLeftEdgeField.get(viewPager);
				rightEdge = (EdgeEffectCompat) mRightEdgeField.get(viewPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < pageCount; i++) {
			ImageView v = new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (i == 0) {
				v.setImageResource(R.mipmap.bg_launcher);
				pages.add(v);
			} else if (i == 1) {
				v.setImageResource(R.mipmap.bg_launcher);
				pages.add(v);
			} else if (i == 2) {
				v.setImageResource(R.mipmap.bg_launcher);
				pages.add(v);
			}
		}
		for (int i = 0; i < pageCount; i++) {
			ImageView indicator = new ImageView(this);
			// These 10 by 10 params are replaced by the wrap-content params, with 10-pixel side
			// margins, that addView passes below.
			indicator.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			// Only the first dot starts highlighted, which matches setCurrentItem(0) at the end of
			// this method.
			if (i == 0) {
				indicator
						.setBackgroundResource(R.mipmap.icon_first_launcher_page_select_one);
			} else {
				indicator
						.setBackgroundResource(R.mipmap.icon_first_launcher_page_normal);
			}
			indicators.add(indicator);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			indicatorContainer.addView(indicator, params);
		}
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 2 keeps every page attached from any position, so
		// destroyItem is not reached during normal swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void addViewAction() {
		super.addViewAction();
		findViewById(R.id.tv_goto_main).setOnClickListener(gotoMainListener);
	}

	/**
	 * Acts only for the tv_goto_main id, which is the view addViewAction attaches it to.
	 */
	private View.OnClickListener gotoMainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_goto_main:
				goTo(MainActivity.class, null);
				finish();
				break;
			default:
				break;
			}
		}
	};
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int arg0) {
			// Once the last page (index 2) is selected, the first touch on the pager opens
			// MainActivity; the listener removes itself, so it opens it once.
			if (arg0 == 2) {
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						viewPager.setOnTouchListener(null);
						goTo(MainActivity.class, null);
						finish();
						return true;
					}
				});
			}
			updateIndicator(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Gives the dot at pos that page's own selected icon (one, two or three) and resets every
	 * other dot to the normal icon. For example, pos 1 yields normal, select_two, normal, and a
	 * pos outside 0 to 2 leaves all three dots normal.
	 */
	private void updateIndicator(int pos) {
		for (int i = 0; i < indicators.size(); i++) {
			if (i == pos) {
				if (i == 0) {
					indicators
							.get(i)
							.setBackgroundResource(
									R.mipmap.icon_first_launcher_page_select_one);
				} else if (i == 1) {
					indicators
							.get(i)
							.setBackgroundResource(
									R.mipmap.icon_first_launcher_page_select_two);
				} else if (i == 2) {
					indicators
							.get(i)
							.setBackgroundResource(
									R.mipmap.icon_first_launcher_page_select_three);
				}

			} else {
				indicators
						.get(i)
						.setBackgroundResource(
								R.mipmap.icon_first_launcher_page_normal);
			}
		}
	}

	/**
	 * Creates the PlainPresenter on the first call and returns the same instance afterwards;
	 * getPresenter delegates here.
	 */
	public PlainPresenter ensurePresenter() {
		if (presenter == null) {
			presenter = new PlainPresenter(this);
		}
		return presenter;
	}
}
