/*
 * Shows a list of articles under a row of category tabs, taking data and state from an
 * ArticlePresenter that createPresenter creates once and shares with the adapter. onCreateView
 * finds the views, starts the first load and builds the adapter; onPostInit then sets the title,
 * the tab listener, the empty-page click and the pull-to-refresh listener. The presenter reports
 * back through the CategoryView callbacks: showClassifies rebuilds the tabs, setEmptyState
 * refreshes the list, and the layout callbacks switch between the content and the empty page.
 * Selecting a tab moves the indicator, scrolls the tab strip and reloads articles for that
 * category; tapping an article opens it in WebActivity with the session id appended.
 */
package com.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.TextView;

import com.app.activity.WebActivity;
import com.app.helper.AppHelper;
import com.app.model.AppState;
import com.app.model.param.WebParams;
import com.app.model.protocol.bean.ClassifiesB;
import com.app.model.protocol.bean.Weixin_articlesB;
import com.app.presenter.ArticlePresenter;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.view.CategoryView;
import com.app.views.SyncHorizontalScrollView;
import com.base.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;

import java.util.List;

/**
 * 精选文章页
 */
public class FeaturedFragment extends BaseNetFragment
        implements View.OnClickListener, CategoryView {
    /**
     * Assigned only in createPresenter and used by onCreateView, the tab handlers and the adapter,
     * so it must exist before onCreateView runs.
     */
    private ArticlePresenter articlePresenter;
    //分类浏览
    /**
     * 标签部分
     */
    private RelativeLayout navLayout;
    private SyncHorizontalScrollView navScroll;
    private RadioGroup navGroup;
    private ImageView navIndicator;
    /**
     * Left edge of the last selected tab, used as the start of the next indicator slide.
     */
    private int navLastX = 0;
    private ImageView navLeft;
    private ImageView navRight;
    /**
     * A quarter of the screen width, so four tabs fill the strip; set in updateNavLayout.
     */
    private int navItemWidth;
    private LinearLayout contentLayout;
    private LinearLayout noContentLayout;
    private LayoutInflater inflater;

    /**
     * 第一次加载
     */
    private boolean firstLoad;

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;

    private FeaturedAdapter adapter;


    /**
     * 下拉刷新以及加载更多的监听器
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> pullListener
            = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        // Pull-down reloads from the first page and pull-up asks for the next page;
        // requestDataFinish stops the spinner in both cases.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            articlePresenter.loadArticles();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            articlePresenter.loadNextPage();
        }
    };

    /**
     * 创建实体
     */
    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_featured, null);
        setContentView(rootView);

        // Reset on every view creation so that the first tab build checks the first tab.
        firstLoad = true;

        /* 分类导航 */
        navLayout = (RelativeLayout) findView(R.id.rl_nav);
        navScroll = (SyncHorizontalScrollView) findView(R.id.mHsv);
        navGroup = (RadioGroup) findView(R.id.rg_nav_content);
        navIndicator = (ImageView) findView(R.id.iv_nav_indicator);
        navLeft = (ImageView) findView(R.id.iv_nav_left);
        navRight = (ImageView) findView(R.id.iv_nav_right);

        contentLayout = (LinearLayout) findView(R.id.layout_content);
        noContentLayout = (LinearLayout) findView(R.id.layout_no_content);


        //下拉刷新列表
        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_refresh_recyclerview_featured);
        recyclerView = refreshView.getRefreshableView();
        //设置布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This loading view is cleared by showContentLayout, showNoContentLayout or a failure
        // callback.
        showLoadingById(R.string.already_load);
        /*文章加载*/
        articlePresenter.loadArticles();

        // The adapter reads articles straight from the presenter and keeps no list of its own.
        adapter = new FeaturedAdapter(getActivity(), articlePresenter);
        recyclerView.setAdapter(adapter);

        // Does nothing if the presenter already has category 0; otherwise it switches to 0 and
        // starts a second load.
        selectNavItem(0);
        rootView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        return rootView;
    }

    @Override
    protected void onPostInit() {
        // Relies on the views found in onCreateView, so it must run after it.
        super.onPostInit();

        setTopCenterTitle(R.string.featured_title);
        initNavigation();
        noContentLayout.setOnClickListener(this);
        refreshView.setOnRefreshListener(pullListener);
    }

    /**
     * 数据请求结束
     */
    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull-to-refresh indicator, for either direction, once any request ends.
        refreshView.onRefreshComplete();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter on the first call and returns the same one afterwards, so the
        // fragment and the adapter share its state.
        if (articlePresenter == null) {
            articlePresenter = new ArticlePresenter(this);
        }
        return articlePresenter;
    }

    /**
     * 刷新列表
     *
     * @param isEmpty 为 true 时提示暂无文章, 显示无内容页面
     */
    @Override
    public void setEmptyState(boolean isEmpty) {
        // The list is refreshed in both cases; false leaves the visibility as it is, since showing
        // the content is the job of showContentLayout.
        adapter.notifyDataSetChanged();
        if (isEmpty) {
            showToast(R.string.featured_no_articles);
            showNoContentLayout();

        }
    }


    /**
     * 显示分类信息: 分类导航只建一次
     */
    @Override
    public void showClassifies(List<ClassifiesB> classifiesList) {
        // The passed list is not read; the tabs are rebuilt from the presenter's classifies, and
        // each call removes and recreates them.
        updateNavLayout();
    }


    @Override
    public void showError(String message) {
        showToast(message);
    }


    /**
     * 显示内容
     */
    @Override
    public void showContentLayout() {
        dismissLoading();
        contentLayout.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
    }


    /**
     * 显示无内容页面
     */
    @Override
    public void showNoContentLayout() {
        dismissLoading();
        contentLayout.setVisibility(View.GONE);
        noContentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 点击文章打开网页, 点击空页面重新加载
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                // The row's tag holds the article URL, set in bindArticle.
                String url = (String) v.getTag();
                if (url != null) {
                    WebParams webParams = new WebParams();
                    // Adds the session id as a query parameter: 'page' becomes 'page?sid=<sid>'
                    // and 'page?a=1' becomes 'page?a=1&sid=<sid>'. The result is then signed
                    // before WebActivity loads it.
                    if (url.indexOf("?") < 0)
                        url = url + "?";
                    else
                        url = url + "&";
                    webParams.setUrl(AppHelper.signUrl(url + "sid=" + AppState.getInstance().getSid()));
                    startPage(WebActivity.class, webParams, -1);
                }
                break;
            case R.id.layout_no_content:
                // The empty page acts as a retry button.
                reload();
                break;
        }
    }

    /**
     * 重新加载文章
     */
    public void reload() {
        articlePresenter.loadArticles();
    }

    /**
     * 标签点击事件
     */
    private void initNavigation() {

        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Radio ids equal their index (see buildNavItems), so checkedId doubles as the
                // child position; an id with no child is ignored.
                if (navGroup.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(navLastX,
                            navGroup.getChildAt(checkedId).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // Fill-after keeps the indicator at the new tab once the 100 ms slide ends.
                    animation.setFillAfter(true);
                    //执行位移动画
                    navIndicator.startAnimation(animation);
                    selectNavItem(checkedId);
                    navLastX = navGroup.getChildAt(checkedId).getLeft();

                    // Scrolls so the chosen tab lands where the third tab sits. If tabs sit side
                    // by side at 270 px, the third starts at 540, so choosing tab 4 (left 1080)
                    // scrolls to 540, while tabs 0 and 1 pass 0 minus the offset.
                    final int offset;
                    if (navGroup.getChildAt(2) != null) {
                        offset = navGroup.getChildAt(2).getLeft();
                    } else {
                        offset = 0;
                    }
                    int current = 0;
                    if (checkedId > 1) {
                        current = navGroup.getChildAt(checkedId).getLeft();
                    }
                    navScroll.smoothScrollTo(current - offset, 0);

                }
            }
        });

    }


    /**
     * 切换分类并加载文章
     *
     * @param selectIndex 选择下标
     */
    public void selectNavItem(int selectIndex) {

        // Choosing the current category again does nothing, so no duplicate load is started.
        if (selectIndex == articlePresenter.getClassifyIndex()) {
            return;
        }

        // The index is set before loading so that the request uses the new category.
        articlePresenter.setClassifyIndex(selectIndex);
        articlePresenter.loadArticles();
    }

    //设置指示器宽度并重建分类标签
    private void updateNavLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080 px wide screen gives 270 px tabs, and the indicator is then 135 px wide
        // with 67 px margins on each side, centred under a tab.
        navItemWidth = dm.widthPixels / 4;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navIndicator.getLayoutParams();
        lp.width = (int) (navItemWidth / 2f);
        lp.setMargins((int) (navItemWidth / 4f), 0, (int) (navItemWidth / 4f), 0);
        navIndicator.setLayoutParams(lp);
        navScroll.setupNavigation(navLayout, navLeft, navRight, getActivity());
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildNavItems();
    }


    private void buildNavItems() {

        // Cleared first, so repeated calls rebuild the tabs rather than append to them.
        navGroup.removeAllViews();
        for (int i = 0; i < articlePresenter.getClassifies().size(); i++) {
            RadioButton radio = (RadioButton) inflater
                    .inflate(R.layout.item_courselistclassify_radiogroup, null);
            // firstLoad is cleared during the first pass of the loop, so only the first build
            // checks tab 0; later rebuilds check no tab here.
            if (firstLoad) {
                if (i == 0) {
                    radio.setChecked(true);
                }
                firstLoad = false;
            }
            // The id is the index, which onCheckedChanged passes to getChildAt.
            radio.setId(i);
            String navName = articlePresenter.getClassifies().get(i).getName();
            radio.setText(navName);
            // Each tab takes the width computed in updateNavLayout, which must run before this
            // method.
            radio.setLayoutParams(new ViewGroup.LayoutParams(navItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navGroup.addView(radio);
        }
    }

    /**
     * 文章的适配器
     */
    private class FeaturedAdapter extends RecyclerView.Adapter
            implements View.OnClickListener {

        private LayoutInflater inflater;
        private Context context;
        private ArticlePresenter presenter;
        private ImagePresenter imageLoader;
        /**
         * Article being bound; setFollowState reads its follow count, so it must be set just
         * before that call.
         */
        private Weixin_articlesB currentArticle;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createArticleHolder builds every holder as an
            // ArticleViewHolder.
            bindArticle((ArticleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createArticleHolder(parent, viewType);
        }

        public FeaturedAdapter(Context context, ArticlePresenter presenter) {
            this.context = context;
            this.presenter = presenter;
            inflater = LayoutInflater.from(getActivity());
            imageLoader = new ImagePresenter(-1);
        }

        /**
         * A null article at a position marks the tip row; any other position keeps the default
         * type 0.
         */
        @Override
        public int getItemViewType(int position) {
            // 450 表示没有文章的提示条目
            return presenter.getArticle(position) == null ? 450 : super.getItemViewType(position);
        }

        public ArticleViewHolder createArticleHolder(ViewGroup parent, int viewType) {
            View view;
            // The view is tagged with its type because the holder constructor receives only the
            // view and uses the tag to choose which children to look up; normal rows get a null
            // tag.
            if (viewType == 450) {
                view = inflater.inflate(R.layout.fragment_trail_tips, parent, false);
                view.setTag(450);
            } else {
                view = inflater.inflate(R.layout.item_featured, parent, false);
                view.setTag(null);
            }

            return new ArticleViewHolder(view);
        }

        public void bindArticle(ArticleViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Tip rows are not bound and show whatever text their layout holds.
            if (viewType != 450) {
                currentArticle = presenter.getArticle(position);
                imageLoader.displayImage(currentArticle.getImage_small_url(), holder.imageView);
                holder.titleView.setText(currentArticle.getTitle() + "");
                holder.contentView.setText(currentArticle.getContent() + "");
                holder.updatedView.setText(currentArticle.getUpdated_at() + "");
                // The URL tag and the fragment-level listener let FeaturedFragment.onClick open
                // the article.
                holder.rootLayout.setTag(currentArticle.getUrl());
                holder.rootLayout.setOnClickListener(FeaturedFragment.this);
                holder.viewsCountView.setText(currentArticle.getClick_num());

                // The article itself is tagged on the follow area so that the click handler knows
                // which one to follow.
                holder.followLayout.setTag(currentArticle);
                setFollowState(currentArticle.is_follow_for_app(), holder.followLayout);
            }


        }

        @Override
        public int getItemCount() {
            // Counts every entry the presenter holds, including null ones shown as tip rows.
            return presenter.getArticles().size();
        }


        class ArticleViewHolder extends RecyclerView.ViewHolder {

            private View rootLayout;
            private ImageView imageView;
            private TextView titleView;
            private TextView contentView;
            private TextView updatedView;
            private TextView viewsCountView;
            private LinearLayout followLayout;
            TextView tipView;

            public ArticleViewHolder(View view) {
                super(view);
                //根据视图的viewType 来查找
                if (view.getTag() != null && ((Integer) view.getTag()) == 450) {
                    // Tip rows only have the name text; the other fields stay null, and
                    // bindArticle does not touch them for this type.
                    tipView = (TextView) view.findViewById(R.id.txt_name);
                } else {
                    rootLayout = view.findViewById(R.id.layout_root);
                    imageView = (ImageView) view.findViewById(R.id.imgView);
                    titleView = (TextView) view.findViewById(R.id.txt_title);
                    contentView = (TextView) view.findViewById(R.id.txt_content);
                    updatedView = (TextView) view.findViewById(R.id.txt_updated_at);
                    viewsCountView = (TextView) view.findViewById(R.id.tv_article_views);
                    followLayout = (LinearLayout) view.findViewById(R.id.layout_follow);
                }
            }
        }


        /**
         * 设置关注状态
         */
        public void setFollowState(boolean isFollow, LinearLayout layout) {
            // Both branches fill the same two children, an icon at index 0 and the count at index
            // 1, and only the icon differs. The count comes from currentArticle, not from the
            // layout's tag.
            if (isFollow) {
                ImageView leftView = (ImageView) layout.getChildAt(0);
                TextView rightView = (TextView) layout.getChildAt(1);
                leftView.setImageResource(R.mipmap.feature_article_follow_red);
                rightView.setText(currentArticle.getFollow_num());
            } else {
                ImageView leftView = (ImageView) layout.getChildAt(0);
                TextView rightView = (TextView) layout.getChildAt(1);
                leftView.setImageResource(R.mipmap.feature_article_follow_gry);
                rightView.setText(currentArticle.getFollow_num());
            }
            // The adapter itself handles the follow click.
            layout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_follow:
                    // No view changes here; the row shows the new state only when it is bound
                    // again, for example after setEmptyState calls notifyDataSetChanged.
                    Weixin_articlesB article = (Weixin_articlesB) v.getTag();
                    //关注文章, 服务器答应后才增加关注数目
                    presenter.followArticle(article.getId() + "");
                    break;

            }
        }
    }
}
