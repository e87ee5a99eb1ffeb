/*
 * Shows hot trial courses as swipeable tabs, one per category that the presenter returns. The
 * presenter is set to hot with showAll, and onCreateContent starts the load. Only when dataChanged
 * arrives are the radio-button tabs, indicator and ViewPager built from the presenter's
 * categories. Each radio button's id equals its index, and that index ties the tabs, the pages and
 * the indicator animation together. Selecting a page clicks its tab. Checking a tab moves the
 * indicator, switches the page and scrolls the tab strip.
 */
package com.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.app.form.CourseListParam;
import com.app.fragment.CourseListFragment;
import com.app.presenter.BasePresenter;
import com.app.presenter.TrialPresenter;
import com.app.view.CourseView;
import com.app.views.SyncHorizontalScrollView;
import com.base.app.edu.R;

public class CourseListClassifyActivity extends SimpleCoreActivity implements View.OnClickListener, CourseView {
    private TrialPresenter presenter = null;

    //	导航栏
    private RelativeLayout rl_nav;
    private SyncHorizontalScrollView mHsv;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;

    private LinearLayout layout_content;
    private LinearLayout layout_no_content;

    private TabFragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;

    private int indicatorWidth;
    /**
     * Left edge the indicator last moved to, used as the starting point of the next animation.
     */
    private int currentIndicatorLeft = 0;

    private void setListener() {
        //			为viewpager设置改变事件，使之与上面的RadioGroup能联动
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // performClick checks the matching radio button, which runs onCheckedChanged below.
            // The child-count check skips pages that have no tab.
            @Override
            public void onPageSelected(int position) {
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }
            }
        });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId doubles as the child index because initNavigationHSV sets each
                // button's id to its position.
                if (rg_nav_content.getChildAt(checkedId) != null) {

                    // The animation runs from the previous left edge to the new tab's left edge,
                    // and setFillAfter keeps the indicator at the end position. With 270 px tabs,
                    // moving from tab 0 to tab 2 animates from 0 to 540.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
                            rg_nav_content.getChildAt(checkedId).getLeft(), 0, 0);

                    animation.setInterpolator(new LinearInterpolator());

                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);
                    mViewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                    // x is the left edge of the third tab, or 0 when there are fewer than three
                    // tabs.
                    int x = 0;
                    if (rg_nav_content.getChildAt(2) != null) {
                        x = rg_nav_content.getChildAt(2).getLeft();
                    }

                    int scrollX = 0;
                    // Tabs 0 and 1 give scrollX 0. For later tabs the strip scrolls to the tab's
                    // left minus x, which places the chosen tab where the third tab would sit.
                    // With 270 px tabs, tab 4 at 1080 scrolls to 540.
                    if (checkedId > 1) {
                        scrollX = rg_nav_content.getChildAt(checkedId).getLeft();
                    }
                    mHsv.smoothScrollTo(scrollX - x, 0);
                }
            }
        });
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab is a quarter of the screen width, so four tabs fill one screen. The indicator
        // is half a tab wide with a quarter-tab margin on each side, which centres it under the
        // tab. On a 1080 px screen a tab is 270 px, the indicator 135 px and each margin 67 px.
        indicatorWidth = dm.widthPixels / 4;
        RelativeLayout.LayoutParams cursor_Params = (RelativeLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
        cursor_Params.width = (int) (indicatorWidth / 2F);// 初始化滑动下标的宽
        cursor_Params.setMargins((int) (indicatorWidth / 4F), 0, (int) (indicatorWidth / 4F), 0);
        iv_nav_indicator.setLayoutParams(cursor_Params);
        mHsv.setupNavigation(rl_nav, iv_nav_left, iv_nav_right, this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initNavigationHSV();

        // The pager is created only here, after the categories are known, because its page count
        // and fragments come from them.
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
    }

    /**
     * @Title: initNavigationHSV
     * @Description: 初始化HorizontalScrollView
     * @type void
     */
    private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        // Builds one radio button per category with id i and a fixed width of one tab. The first
        // button starts checked.
        for (int i = 0; i < presenter.getCategories().size(); i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.item_courselistclassify_radiogroup, null);
            if (i == 0) {
                rb.setChecked(true);
            }
            rb.setId(i);
            rb.setText(presenter.getCategories().get(i).getName());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            rb.setLayoutParams(params);
            rg_nav_content.addView(rb);
        }
    }

    private void findViews() {
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_no_content = (LinearLayout) findViewById(R.id.layout_no_content);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        showLeftBack(this);
        CourseListParam form = (CourseListParam) getParam();
        if (form != null) {
            if (TextUtils.isEmpty(form.title)) {
                setTitle(R.string.courselist_hot_trial);
            } else {
                setTitle(form.title);
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        findViews();
        // The hot filter is set before the reload. The tabs are built later, in dataChanged, when
        // results arrive.
        presenter.setIsHot(1);
        presenter.reloadProducts();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created lazily with showAll turned on.
        if (presenter == null) {
            presenter = new TrialPresenter(this);
            presenter.setShowAll(true);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_top_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Whether or not the result is empty, the tab strip and pager are rebuilt from the current
     * categories and the listeners are attached to them.
     */
    @Override
    public void dataChanged(boolean isEmpty) {
        if (isEmpty) {
            showToast(R.string.courselist_there_is_no_popular_course);
            layout_content.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
        } else {
            layout_content.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
        initView();
        setListener();
    }

    @Override
    public void getCourseDataSuccess() {

    }

    @Override
    public void getCourseDataFail() {

    }

    /**
     * Each page gets a CourseListFragment for the category at its position. getCount follows the
     * presenter's current category list.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CourseListFragment f;
            switch (position) {
                case 0:
                    f = CourseListFragment.newInstance(presenter.getCategories().get(position));
                    break;
                default:
                    f = CourseListFragment.newInstance(presenter.getCategories().get(position));
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return presenter.getCategories().size();
        }

    }
}
