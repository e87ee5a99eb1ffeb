/*
 * Shows the course products of one category in a pull-to-refresh list. A TrialPresenter created in
 * createPresenter owns the product list. onPostInit uses the launch param's type to set the
 * presenter's hot flag, category id or age tag and starts the first load. The presenter answers
 * through dataChanged, which redraws the adapter, and requestDataFinish, which ends the refresh
 * animation. Tapping a row or its name opens DetailsActivity with that product. Pulling down
 * reloads the list and pulling up loads the next page.
 */
package com.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.DetailsActivity;
import com.app.form.CourseListParam;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.presenter.TrialPresenter;
import com.app.model.protocol.bean.CategoriesB;
import com.app.model.protocol.bean.ProductB;
import com.app.util.LogUtil;
import com.app.view.CourseView;
import com.app.widget.flowlayout.FlowLayout;
import com.app.widget.flowlayout.TagFlowLayout;
import com.base.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseNetFragment implements View.OnClickListener, CourseView {

    private PullToRefreshListView listView;
    private ListView list;
    /**
     * Set through newInstance and read in onPostInit for types 2 and 4, so it must be non-null for
     * those types.
     */
    private CategoriesB categories;

    public void setCategories(CategoriesB categories) {
        this.categories = categories;
    }

    /**
     * The category is held in a field, not in the fragment arguments.
     */
    public static CourseListFragment newInstance(CategoriesB categories) {
        CourseListFragment fragment = new CourseListFragment();
        fragment.setCategories(categories);
        return fragment;
    }

    /**
     * Reads products straight from the presenter on every call and keeps no copy, so
     * notifyDataSetChanged is enough to show new data. A position whose product is null is drawn
     * as a tips row.
     */
    public class CourseListAdapter extends BaseAdapter {

        private TrialPresenter presenter;
        private Context context;
        private LayoutInflater inflater;
        private ImagePresenter imageLoader;
        private List<String> tags;

        public CourseListAdapter(Context context, TrialPresenter presenter) {
            this.context = context;
            this.presenter = presenter;
            // The inflater comes from the host activity, not from the context argument.
            this.inflater = LayoutInflater.from(getActivity());
            this.imageLoader = new ImagePresenter(-1);
            this.tags = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            // The count includes any null entries, which become tips rows.
            return presenter.getProducts().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getProduct(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            ProductB product = presenter.getProduct(position);
            // A null product yields type 450, the tips row; any other product gets the base
            // adapter's type.
            return null == product ? 450 : super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Tips rows are inflated fresh on each call and tagged null, so they are never reused
            // as product rows.
            if (getItemViewType(position) == 450) {
                convertView = inflater.inflate(R.layout.fragment_trail_tips, parent, false);
                convertView.setTag(null);
            } else {
                final ProductB bean = presenter.getProduct(position);

                final ViewHolder holder;
                // A recycled view is reused only when it carries a holder; a tips row (null tag)
                // leads to a new product row being inflated.
                if (null != convertView && null != convertView.getTag()) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_trial_produrcts, parent, false);

                    convertView.setTag(null);
                    // 初始化
                    if (null == convertView.getTag() || (Integer) convertView.getTag() != 450) {
                        holder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                        holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                        holder.introText = (TextView) convertView.findViewById(R.id.txt_introduce);
                        holder.numText = (TextView) convertView.findViewById(R.id.txt_get_the_num);
                        holder.getButton = (TextView) convertView.findViewById(R.id.btn_get);
                        holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.tags_flow_layout);
                    }


                    // The holder is stored as the tag so the next bind of this view skips the
                    // findViewById calls.
                    convertView.setTag(holder);
                }

                // 数据刷新
                if (getItemViewType(position) != 450) {

                    // With no small image URL the launcher icon is shown; otherwise that icon is
                    // the placeholder while the image loads.
                    if (TextUtils.isEmpty(bean.getImage_small_url()))
                        holder.imageView.setImageResource(R.mipmap.ic_launcher);
                    else
                        imageLoader.displayImageWithOption(bean.getImage_small_url(), holder.imageView, R.mipmap.ic_launcher, null);

                    // Concatenating with "" turns a null name into the text "null".
                    holder.nameText.setText("" + bean.getName());
                    // 课程名称设置: the hot icon is set or cleared on every bind, so a reused row
                    // follows its product.
                    Drawable rightDrawable = null;
                    if (bean.getIs_hot() == 1) {
                        rightDrawable = getResources().getDrawable(R.mipmap.icon_course_hot);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    }
                    holder.nameText.setCompoundDrawables(null, null, rightDrawable, null);
                    holder.introText.setText("" + bean.getIntroduce());

                    // Shows the number followed by a localized suffix, for example 120 plus the
                    // courselist_people_have_get text.
                    holder.numText.setText(bean.getGet_the_num() + getStringById(R.string.courselist_people_have_get));

                    tags = bean.getTags();


                    // getTags() must not be null. An empty list hides the tag layout, and a
                    // non-empty one gets a new TagAdapter on every bind.
                    if (bean.getTags().size() > 0) {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.tagLayout.setAdapter(new com.app.widget.flowlayout.TagAdapter<String>(bean.getTags()) {

                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                return createTagView(parent, position, s);
                            }

                            public View createTagView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) inflater.inflate(R.layout.item_item_trial_products_tags, null);
                                tv.setText(s);
                                return tv;
                            }
                        });

                    } else {
                        holder.tagLayout.setVisibility(View.GONE);
                    }

                    // 注册点击事件
                    View lay_root = convertView.findViewById(R.id.layout_root);
                    // The product is stored as the row's tag so onClick can recover it without a
                    // position.
                    lay_root.setTag(bean);
                    lay_root.setOnClickListener(CourseListFragment.this);
                    // 注册点击事件
                    holder.nameText.setTag(bean);
                    holder.nameText.setOnClickListener(CourseListFragment.this);

                }
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView imageView;
            private TextView nameText, introText, numText, getButton;
            private TagFlowLayout tagLayout;

        }

    }

    @Override
    protected void onPostInit() {
        super.onPostInit();

        // getParam reads the host activity's param, which must be a CourseListParam. Type 2 loads
        // hot products of the category, 4 loads the whole category, and 12 and 13 filter by age
        // tag. Any other type starts no load until the user pulls to refresh.
        CourseListParam param = getParam();
        switch (param.type) {
            case 2: {
                trialPresenter.setIsHot(1);
                trialPresenter.setCategoryId(categories.getId());
                trialPresenter.reloadProducts();
                break;
            }
            case 4: {
                trialPresenter.setCategoryId(categories.getId());
                trialPresenter.reloadProducts();
                break;
            }
            case 12: {
                trialPresenter.setTag("age_group_range=(4,4)");
                trialPresenter.reloadProducts();
                break;
            }
            case 13: {
                trialPresenter.setTag("age_group_range=(5,5)");
                trialPresenter.reloadProducts();
                break;
            }
        }
        LogUtil.error("XX", "CourseListfragment:" + param.type);
        // The refresh listener is attached after the first load request.
        listView.setOnRefreshListener(refreshListener);

    }

    @Override
    protected BasePresenter createPresenter() {
        // Called from onCreate, before onCreateView, so the adapter built there receives a
        // non-null trialPresenter.
        if (trialPresenter == null) {
            trialPresenter = new TrialPresenter(this);
        }
        return trialPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters come from the container the
        // view is later added to.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_courselist, null);

        view.setBackgroundColor(Color.parseColor("#F2F2F2"));

        setContentView(view);

        // The list is looked up by its tag, not by an id.
        listView = (PullToRefreshListView) view.findViewWithTag("pull_refresh_recyclerview_courselist");
        list = listView.getRefreshableView();
        // trialPresenter already exists here because createPresenter ran in onCreate.
        adapter = new CourseListAdapter(getActivity(), trialPresenter);
        list.setAdapter(adapter);

        return view;
    }


    private TrialPresenter trialPresenter;
    private CourseListAdapter adapter;


    @Override
    public void dataChanged(boolean isEmpty) {
        // The isEmpty flag is ignored; the list is always redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getCourseDataSuccess() {
    }

    @Override
    public void getCourseDataFail() {
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Ends the pull-to-refresh indicator after super has closed the loading dialog.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击了课程列表的某个项
            case R.id.layout_root:
            case R.id.txt_name:
            case R.id.btn_get: {
                // Only views tagged with a product in getView open the details page; a view with
                // no tag does nothing.
                ProductB bean = (ProductB) v.getTag();
                if (null != bean) {
                    // The product goes to the details page as its param; its number is also left
                    // in the controller's temp store.
                    trialPresenter.getController().putTemp("product_no", bean.getProduct_no());
                    startPage(DetailsActivity.class, bean);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pull down reloads from the start; pull up asks the presenter for the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            trialPresenter.reloadProducts();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            trialPresenter.loadNextPage();
        }
    };

}
