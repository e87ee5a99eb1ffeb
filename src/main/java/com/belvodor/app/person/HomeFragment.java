/*
 * Shows the trial course screen: a pull-to-refresh list whose header holds an auto-scrolling
 * banner with dot indicators, three course category entries and a filter label, followed by
 * product rows read from TrialPresenter. onCreateView builds the header and starts the first load.
 * dataChanged, a CourseView callback, refreshes the adapter and rebuilds the banner, indicators
 * and timer. requestDataFinish ends the loading and refresh state. A background Timer posts to a
 * Handler that advances the banner, and the banner pauses while the user drags it. Taps open
 * course lists, product details or the filter screen, whose result in onActivityResult may change
 * the category and trigger a reload.
 */
package com.belvodor.app.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.ClassSelectionActivity;
import com.app.activity.CoreActivity;
import com.app.activity.CourseListActivity;
import com.app.activity.DetailsActivity;
import com.app.form.CourseListParam;
import com.app.fragment.BaseNetFragment;
import com.app.helper.AppHelper;
import com.app.helper.ScreenSize;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.presenter.TrialPresenter;
import com.app.model.protocol.bean.BannersB;
import com.app.model.protocol.bean.ProductB;
import com.app.util.LogUtil;
import com.app.view.CourseView;
import com.app.widget.flowlayout.FlowLayout;
import com.app.widget.flowlayout.TagAdapter;
import com.app.widget.flowlayout.TagFlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvodor.app.adapter.BannerPagerAdapter;
import com.belvodor.app.edu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 体验课界面
 */
public class HomeFragment extends BaseNetFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,CourseView{
    /**
     * Attaches the refresh listener to pullRefreshView, which onCreateView assigns, so this needs
     * that view to have been built already or the call fails on null.
     */
    @Override
    protected void onPostInit() {
        super.onPostInit();
        setTopCenterTitle(com.base.app.edu.R.string.trial_title);
        pullRefreshView.setOnRefreshListener(refreshListener);
    }

    private TextView lessonsVarietyText;//筛选课程

    private View hotView;
    private View teenagersView;
    private View adultView;
    private ProductAdapter productAdapter;

    private ListView listView;
    private PullToRefreshListView pullRefreshView;//外层下拉刷新
    private TrialPresenter trialPresenter;
    /**
     * Creates the presenter once and returns the same instance on later calls; ProductAdapter and
     * the refresh listener both read this field, so it must be set before onCreateView builds the
     * adapter.
     */
    @Override
    protected BasePresenter createPresenter() {
        if(null == trialPresenter){
            trialPresenter = new TrialPresenter(this);
        }
        return trialPresenter;
    }


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private ViewGroup indicatorContainer;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private TextView spinnerText;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root layout's own layout params are not applied;
        // setContentView hands the view to the base fragment.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_trail, null);
        view.setBackgroundColor(Color.parseColor("#F2F2F2"));
        setContentView(view);
        //找到下拉刷新列表
        pullRefreshView = (PullToRefreshListView) view.findViewWithTag("pull_refresh_recyclerview_trial");
        // The header is inflated on its own and added with addHeaderView below, so it scrolls
        // together with the product rows.
        View headView = inflater.inflate(R.layout.fragment_trail_header, null);
        listView = pullRefreshView.getRefreshableView();
        lessonsVarietyText = (TextView) headView.findViewById(R.id.txt_lessons_variety);
        spinnerText = (TextView) headView.findViewById(R.id.txt_spinner);
        spinnerText.setOnClickListener(this);
        indicatorContainer = (ViewGroup) headView.findViewById(R.id.viewGroup);
        bannerPager = (ViewPager) headView.findViewById(R.id.vp_banner);
        // The cast requires the hosting activity to be a CoreActivity, otherwise it throws
        // ClassCastException.
        bannerAdapter = new BannerPagerAdapter((CoreActivity) this.getActivity());
        // Keeps two pages on each side of the current one alive instead of the default one.
        bannerPager.setOffscreenPageLimit(2);
        bannerPager.setCurrentItem(0);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.addOnPageChangeListener(this);
        /**初始化其它的的一些视图，点击事件以及数据的填充显示
         *
         */
        hotView = headView.findViewById(R.id.layout_course_hot);
        teenagersView = headView.findViewById(R.id.layout_course_teenagers);
        adultView = headView.findViewById(R.id.layout_course_adult);
        // All three entries route to this fragment's onClick, which tells them apart by view id.
        teenagersView.setOnClickListener(this);
        hotView.setOnClickListener(this);
        adultView.setOnClickListener(this);

        //获取屏幕宽度高度
        AppHelper.updateScreenSize(getActivity());
        // The banner fills the screen width read after updateScreenSize, and its height is 46% of
        // it: a 1080 px wide screen gives 1080 × 0.46 = 496.8, truncated to 496 px. The cast
        // assumes the pager's parent is a RelativeLayout.
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        pp.width = ScreenSize.screenWidth;
        pp.height= (int) (pp.width*0.46f);
        bannerPager.setLayoutParams(pp);
        LogUtil.error("XX", "Banner宽高:" + pp.width + "," + pp.height);
        listView.addHeaderView(headView);
        // The adapter keeps no copy of the products and asks the presenter on every call.
        productAdapter = new ProductAdapter(getActivity(), trialPresenter);
        listView.setAdapter(productAdapter);
        // This loading indicator is cleared in requestDataFinish.
        showLoadingById(R.string.already_load);//加载数据中
        trialPresenter.reloadProducts();
        return view;
    }
    /**
     * Pull down reloads from the first page; pull up asks the presenter for the next page. The
     * spinner is stopped by onRefreshComplete in requestDataFinish.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //重新加载数据
            trialPresenter.reloadProducts();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //加载更多
            trialPresenter.loadNextPage();
        }
    };

    /**
     * Redraws the product list every time, but rebuilds the banner only when the presenter has at
     * least one banner; with an empty or null list the old banner, dots and timer stay as they
     * were.
     */
    @Override
    public void dataChanged(boolean gotoTop) {
        productAdapter.notifyDataSetChanged();
        List<BannersB> indexBannerList = trialPresenter.getBanners();
        if (indexBannerList != null && indexBannerList.size()>0) {
            // A cancelled Timer cannot be scheduled again, so a new task and Timer replace the old
            // ones on each rebuild, leaving one timer driving the pager.
            if (bannerTask != null) {
                bannerTask.cancel();
            }
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            indicatorContainer.removeAllViews();
            bannerTask = new BannerTask();
            // Timer(true) runs on a daemon thread; the first tick fires 4444 ms after scheduling,
            // and later ticks follow every 4444 ms.
            bannerTimer = new Timer(true);
            bannerTimer.schedule(bannerTask, INTERVAL_TIME, INTERVAL_TIME);//定时滚动
            // One dot per banner, the first shown as selected; updateIndicator and the handler
            // both read this array.
            indicators = new ImageView[indexBannerList.size()];
            for (int i = 0; i < indicators.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                if(i==0){
                    imageView.setImageResource(R.mipmap.icon_first_launcher_page_select_one);
                }else {
                    imageView.setImageResource(R.mipmap.icon_first_launcher_page_normal);
                }

                indicators[i] = imageView;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Margins are raw pixels, not dp.
                lp.leftMargin = 4;
                lp.rightMargin = 4;
                indicatorContainer.addView(imageView, lp);
            }
            bannerAdapter.setBanners(indexBannerList);
            // Starts at a multiple of the banner count so that page % count is 0 and matches the
            // first dot; for example, 3 banners give page 300, and 300 % 3 = 0.
            currentPage = bannerAdapter.getBanners().size() * 100;
            bannerPager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void getCourseDataSuccess() {

    }

    @Override
    public void getCourseDataFail() {

    }


    /**
     * 刷新，加载数据完毕，主要是针对下拉刷新,上又加载
     */
    @Override
    public void requestDataFinish() {
        // Clears both the full-screen loading shown in onCreateView and the pull-to-refresh
        // spinner, so the first load and later refreshes can all end here.
        super.requestDataFinish();
        dismissLoading();
        pullRefreshView.onRefreshComplete();

    }


    /**
     * Count and items come from the presenter on each call, so notifyDataSetChanged in dataChanged
     * is enough to show new data. A null product at a position marks a tips row with view type
     * 450.
     */
    public class ProductAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private TrialPresenter trialPresenter;
        private ImagePresenter imagePresenter;
        private List<String> tags;

        public ProductAdapter(Context context, TrialPresenter trialPresenter) {
            this.context = context;
            this.trialPresenter = trialPresenter;
            inflater = LayoutInflater.from(getActivity());
            imagePresenter = new ImagePresenter(-1);//常规
            tags = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            // getProducts() must not return null, or the list fails when it asks for the count.
            return trialPresenter.getProducts().size();
        }

        @Override
        public Object getItem(int position) {
            return trialPresenter.getProduct(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are positions, so a row's ID changes when the list is reloaded or reordered.
            return position;
        }

        /**
         * A null product yields type 450, which getView renders as the tips layout; other rows
         * take BaseAdapter's default type.
         */
        @Override
        public int getItemViewType(int position) {
            ProductB productB= trialPresenter.getProduct(position);
            return productB==null?450: super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ProductB product;
            // Tips rows are inflated fresh on every call and tagged null, so a recycled tips view
            // is never taken for a product row below.
            if (getItemViewType(position) == 450) {
                convertView = inflater.inflate(R.layout.fragment_trail_tips, parent, false);
                convertView.setTag(null);
            } else {
                product = trialPresenter.getProduct(position);
                // A recycled view is reused only if it carries a ViewHolder tag; a tips view has a
                // null tag and gets replaced by a new product row.
                if (convertView != null && convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_trial_produrcts, parent, false);
                    convertView.setTag(null);
                    if (convertView != null && convertView.getTag() != null
                            && ((Integer) convertView.getTag()) == 450) {
                        holder.nameOnlyText = (TextView) convertView.findViewById(R.id.txt_name);
                    } else {
                        holder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                        holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                        holder.introduceText = (TextView) convertView.findViewById(R.id.txt_introduce);
                        holder.getNumText = (TextView) convertView.findViewById(R.id.txt_get_the_num);
                        holder.getButton = (TextView) convertView.findViewById(R.id.btn_get);
                        holder.tagsLayout = (TagFlowLayout) convertView.findViewById(R.id.tags_flow_layout);
                    }
                    convertView.setTag(holder);
                }
                //设置数据
                if (getItemViewType(position) != 450) {
                    // An empty URL shows the launcher icon directly; otherwise the same icon
                    // serves as the placeholder while the image loads.
                    if (TextUtils.isEmpty(product.getImage_small_url())) {
                        holder.imageView.setImageResource(R.mipmap.ic_launcher);
                    } else {
                        imagePresenter.displayImageWithOption(product.getImage_small_url(), holder.imageView, R.mipmap.ic_launcher, null);
                    }
                    // Concatenating with "" prints "null" instead of throwing when the name or
                    // introduction is null.
                    holder.nameText.setText("" + product.getName());
                    holder.introduceText.setText("" + product.getIntroduce());
                    holder.getNumText.setText(product.getGet_the_num() + getStringById(R.string.courselist_people_have_get));
                    // The tags field is overwritten on every bind and holds the tags of the last
                    // bound row; getTags() must not return null because size() is called on it.
                    tags  = product.getTags();
                    if (product.getTags().size() > 0) {
                        holder.tagsLayout.setVisibility(View.VISIBLE);
                        // A new TagAdapter is set on each bind, so a recycled row always shows the
                        // current product's tags.
                        holder.tagsLayout.setAdapter(new TagAdapter<String>(product.getTags()) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                return createTagView(parent, position, s);
                            }

                            public View createTagView(FlowLayout parent, int position, String tag) {
                                TextView tv = (TextView) inflater.inflate(R.layout.item_item_trial_products_tags, null);
                                tv.setText(tag);
                                return tv;
                            }
                        });

                    } else {
                        holder.tagsLayout.setVisibility(View.GONE);
                    }

                    // The drawable stays null for products whose hot flag isn't 1, which clears a
                    // hot icon left on a recycled row; setBounds is needed because
                    // setCompoundDrawables draws nothing without bounds.
                    Drawable drawable = null;
                    if(product.getIs_hot() == 1){
                        drawable = getResources().getDrawable(R.mipmap.icon_course_hot);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    holder.nameText.setCompoundDrawables(null, null, drawable, null);
                    // The product goes into the tag of both the row root and the name view, so
                    // onClick can open DetailsActivity from either one.
                    View root = convertView.findViewById(R.id.layout_root);
                    root.setTag(product);
                    root.setOnClickListener(HomeFragment.this);
                    holder.nameText.setTag(product);

                    holder.nameText.setOnClickListener(HomeFragment.this);

                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageView;
            private TextView nameText;
            private TextView introduceText;
            TextView getNumText;//已经领取的人数
            TextView getButton;//立即获取

            TextView nameOnlyText;
            private TagFlowLayout tagsLayout;
        }
    }

    /**
     * Request code for the filter screen, matched in onActivityResult; it has the same number as
     * the tips view type, but the two are used separately.
     */
    public static final int requestCode_spinner=450;
    /**
     * Category entries open CourseListActivity with a CourseListParam of 2, 12 or 13, the last two
     * with a title string; row clicks read the ProductB from the clicked view's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_course_hot:
                //热门课程
                startPage(CourseListActivity.class, new CourseListParam(2));
                break;
            case R.id.layout_course_teenagers:
                //少儿课程:
                startPage(CourseListActivity.class, new CourseListParam(12, getStringById(com.base.app.edu.R.string.trial_children_course)));
                break;
            case R.id.layout_course_adult:
                //成人课程:
                startPage(CourseListActivity.class, new CourseListParam(13, getStringById(com.base.app.edu.R.string.trial_adult_class)));
                break;
            case R.id.txt_spinner://前往课程筛选界面
                // Type 4 (one category): the filter's sort order is no list type (5 would ask for an age).
                startPageForResult(ClassSelectionActivity.class, new CourseListParam(4),requestCode_spinner);
                break;
            // The view's tag must be the ProductB set in getView; a view with no tag passes null
            // to DetailsActivity.
            case R.id.layout_root:
            case R.id.btn_get:
                startPage(DetailsActivity.class, (ProductB) v.getTag());
                break;
            case R.id.txt_name:
                //跳转到详情页
                startPage(DetailsActivity.class, (ProductB) v.getTag());
                break;
            default:
                break;
        }
    }
    /**
     * Runs on the Timer thread, so it only posts a message, and handler moves the pager; the
     * message code reuses INTERVAL_TIME.
     */
    class BannerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(INTERVAL_TIME);
        }
    }
    private static final int INTERVAL_TIME =4444;

    /**
     * Set false while the user drags the banner and true again once it settles, so a timer tick
     * does not move the page under the user's finger.
     */
    private boolean autoScroll = true;//是否自动滚动
    private BannerTask bannerTask;
    private Timer bannerTimer;
    private ImageView[] indicators;
    /**
     * selected is a banner index from 0 to count-1, not a pager page; onPageSelected reduces the
     * page modulo the banner count first.
     */
    private void updateIndicator(int selected) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == selected)
                indicators[i].setImageResource(R.mipmap.icon_first_launcher_page_select_one);
            else
                indicators[i].setImageResource(R.mipmap.icon_first_launcher_page_normal);
        }
    }
    /**
     * Page last selected or jumped to, shared by dataChanged, onPageSelected and the handler.
     */
    private int currentPage=0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * With 3 banners, page 301 gives 301 % 3 = 2 and lights the third dot; an empty banner list
     * would make the modulo divide by zero.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage=position;
        updateIndicator(currentPage % bannerAdapter.getBanners().size());
    }

    /**
     * Other states, such as settling, leave autoScroll unchanged.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (ViewPager.SCROLL_STATE_IDLE == state) {
            autoScroll = true;
        } else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            autoScroll = false;
        }
    }


    /**
     * Ticks do nothing until dataChanged has built the indicators, and they are skipped while
     * dragging. Otherwise the page moves on by one, for example from 300 to 301, and
     * onPageSelected then updates the dot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTERVAL_TIME:
                    if (null !=
                            indicators
                            && indicators.length > 0) {
                        if (autoScroll) {
                            currentPage++;
                            bannerPager.setCurrentItem(currentPage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reloads with the presenter's current category, like a pull-down, but shows no loading
     * indicator.
     */
    public void reloadData() {
        trialPresenter.reloadProducts();
    }

    /**
     * Only a RESULT_OK with data from the filter screen is used. The label changes whenever a
     * non-empty name comes back, even if the category is the same. A missing courseId reads as -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCode_spinner://那筛选的结果刷新界面
                if(resultCode== Activity.RESULT_OK&&data!=null){
                    int categoryId= data.getIntExtra("courseId",-1);
                  String classType=   data.getStringExtra("name");
                  if(!TextUtils.isEmpty(classType)){
                      lessonsVarietyText.setText(classType);
                  }
                    // Products are reloaded only when the chosen category differs from the current
                    // one, so picking the same filter again makes no request.
                    if(categoryId!=trialPresenter.getCategoryId()) {//与之前的差别
                        // -450 from the selection screen resets the presenter instead of setting
                        // that value as the category.
                        if(categoryId==-450){
                            trialPresenter.reset();
                        }else{
                            trialPresenter.setCategoryId(categoryId);
                        }
                        trialPresenter.reloadProducts();
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Fragment 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the Timer thread no longer posts to handler after
        // destruction; setting the fields to null means a later dataChanged finds no old timer to
        // cancel.
        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }
}
