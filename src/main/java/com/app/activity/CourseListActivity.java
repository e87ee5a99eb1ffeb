/*
 * Shows a pull-to-refresh list of trial courses loaded by a TrialPresenter. addViewAction reads
 * the CourseListParam and sets the presenter's filter from its type before the first reload.
 * Pulling down reloads and pulling up loads the next page. ListAdapter and TagsAdapter read the
 * presenter's products and categories on every bind, and the presenter reports back through
 * dataChanged and the CourseView callbacks. A footer grid of category tags opens another instance
 * of this screen filtered by the tapped category, while a product's name or get button opens its
 * details screen.
 */
package com.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.form.CourseListParam;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImagePresenter;
import com.app.presenter.TrialPresenter;
import com.app.model.protocol.bean.CategoriesB;
import com.app.model.protocol.bean.ProductB;
import com.app.view.CourseView;
import com.app.widget.flowlayout.FlowLayout;
import com.app.widget.flowlayout.TagAdapter;
import com.app.widget.flowlayout.TagFlowLayout;
import com.base.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends SimpleCoreActivity implements View.OnClickListener, CourseView {

    /**
     * Created lazily by getPresenter and shared with both adapters and the refresh listener.
     * Because the adapters read it on every bind, it must exist before onCreateContent builds
     * them.
     */
    private TrialPresenter presenter = null;

    /**
     * Launch parameters read in addViewAction. A null value finishes the screen.
     */
    private CourseListParam form;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private ListAdapter adapter;
    /**
     * 底部标签
     */
    private View footerView;

    private GridView gridView;
    private TagsAdapter tagsAdapter;

    private LinearLayout layout_content;
    private LinearLayout layout_no_content;

    /**
     * Pull-down restarts the query from the first page and pull-up asks for the next page. The
     * list stays in its refreshing state until onRefreshComplete is called from the data
     * callbacks.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> recyclerViewOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.reloadProducts();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.loadNextPage();
        }

    };

    /**
     * The footer count is checked so that the category grid is added, and its adapter created,
     * only while the list holds at most one footer. dataChanged needs tagsAdapter to exist, so
     * this must run before any data arrives.
     */
    private void addFooterView() {
        if (listView.getFooterViewsCount() <= 1) {
            listView.addFooterView(footerView);
            gridView = (GridView) footerView.findViewById(R.id.gridView);
            tagsAdapter = new TagsAdapter(this);
            gridView.setAdapter(tagsAdapter);
        }
    }

    /**
     * Shows the presenter's categories in the footer grid, labelled by their short names. Each
     * label carries its category in its tag so that a tap can rebuild the filter.
     */
    class TagsAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater inflater;
        private Context context;

        TagsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(CourseListActivity.this.getActivity());
        }

        @Override
        public int getCount() {
            return presenter.getCategories().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getCategories().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CategoriesB category = presenter.getCategories().get(position);
            ViewHolder tag;
            if (convertView == null) {
                tag = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_classification_tag, parent, false);
                tag.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(tag);
            } else {
                tag = (ViewHolder) convertView.getTag();
            }

            tag.txt_name.setText(category.getShort_name());
            tag.txt_name.setTag(category);
            tag.txt_name.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CategoriesB category = (CategoriesB) v.getTag();
            if (category != null) {
                CourseListParam form = new CourseListParam(4);
                form.data = CourseListActivity.this.form.data;
                form.setCategory(category);
                form.showAll = true;
                goTo(CourseListActivity.class, form);
            }
        }

        private class ViewHolder {
            private TextView txt_name;
        }
    }


    /**
     * Lists the presenter's products by position. A null entry in the product list is rendered as
     * the tips layout instead of a product row.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImagePresenter imagePresenter;
        private TrialPresenter presenter;
        private Context context;

        private List<String> tags;

        public ListAdapter(Context context, TrialPresenter presenter) {
            this.context = context;
            this.presenter = presenter;
            this.inflater = LayoutInflater.from(CourseListActivity.this.getActivity());
            // Takes the adapter's own reference to the same presenter the activity created.
            this.imagePresenter = new ImagePresenter(-1);
            tags = new ArrayList<String>();
        }

        @Override
        public int getCount() {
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

        /**
         * A null product gets type 450, and getView compares against that value to choose the tips
         * layout. Every other position keeps the default type.
         */
        @Override
        public int getItemViewType(int position) {
            return presenter.getProduct(position) == null ? 450 : super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder tag;
            // Tips rows are inflated fresh with a null tag. Because of that null tag, the check
            // below never reuses a tips row as a product row.
            if (getItemViewType(position) == 450) {
                convertView = inflater.inflate(R.layout.fragment_trail_tips, parent, false);
                convertView.setTag(null);
            } else {
                final ProductB product = presenter.getProduct(position);
                // A recycled view is reused only when its tag holds a product ViewHolder.
                // Otherwise the product row is inflated again.
                if (convertView == null || convertView.getTag() == null) {
                    tag = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_trial_produrcts, parent, false);
                    convertView.setTag(null);
                    if (convertView.getTag() == null || (Integer) convertView.getTag() != 450) {
                        tag.imgView = (ImageView) convertView.findViewById(R.id.imgView);
                        tag.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                        tag.txt_introduce = (TextView) convertView.findViewById(R.id.txt_introduce);
                        tag.txt_get_the_num = (TextView) convertView.findViewById(R.id.txt_get_the_num);
                        tag.btn_get = (TextView) convertView.findViewById(R.id.btn_get);
                        tag.tags_flow_layout = (TagFlowLayout) convertView.findViewById(R.id.tags_flow_layout);
                    }
                    convertView.setTag(tag);
                } else {
                    tag = (ViewHolder) convertView.getTag();
                }

                if (getItemViewType(position) != 450) {
                    if (TextUtils.isEmpty(product.getImage_small_url())) {
                        tag.imgView.setImageResource(R.mipmap.ic_launcher);
                    } else {
                        imagePresenter.displayImageWithOption(product.getImage_small_url(), tag.imgView, R.mipmap.ic_launcher, null);
                    }
                    // Every field is set on each bind, so a recycled row never keeps text, image
                    // or listeners from its earlier product.
                    tag.txt_name.setText(product.getName() + "");
                    // The hot icon is set or cleared on every bind, so a reused row follows its product.
                    Drawable drawble = null;
                    if (product.getIs_hot() == 1) {
                        drawble = getResources().getDrawable(R.mipmap.icon_course_hot);
                        drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
                    }
                    tag.txt_name.setCompoundDrawables(null, null, drawble, null);
                    tag.txt_introduce.setText(product.getIntroduce() + "");
                    // The count is followed by a resource suffix, so 12 becomes 12 and the "people
                    // have got it" text.
                    tag.txt_get_the_num.setText(product.getGet_the_num() + getResString(R.string.courselist_people_have_get));
                    tags = product.getTags();
                    // A new TagAdapter is built over the product's tags on each bind. The flow
                    // layout is hidden when the product has no tags.
                    if (product.getTags().size() > 0) {
                        tag.tags_flow_layout.setVisibility(View.VISIBLE);
                        TagAdapter<String> flowlayoutAdapter = new TagAdapter<String>(product.getTags()) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) inflater.inflate(R.layout.item_item_trial_products_tags, null);
                                tv.setText(s);
                                return tv;
                            }

                        };
                        tag.tags_flow_layout.setAdapter(flowlayoutAdapter);
                    } else {
                        tag.tags_flow_layout.setVisibility(View.GONE);
                    }
                    // The name and the get button both carry the product and share the activity's
                    // click handler, which opens the details screen.
                    tag.btn_get.setTag(product);
                    tag.btn_get.setOnClickListener(CourseListActivity.this);
                    tag.txt_name.setTag(product);
                    tag.txt_name.setOnClickListener(CourseListActivity.this);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imgView;
            private TextView txt_name;
            private TextView txt_introduce;
            TextView txt_get_the_num;
            TextView btn_get;
            private TagFlowLayout tags_flow_layout;
        }
    }

    /**
     * Both adapters are refreshed, because the footer grid and the product list both read from the
     * presenter. An empty result swaps the list for the no-content layout and shows a toast.
     */
    @Override
    public void dataChanged(boolean isEmpty) {
        adapter.notifyDataSetChanged();
        tagsAdapter.notifyDataSetChanged();
        if (isEmpty) {
            showToast(R.string.courselist_there_is_no_course);
            layout_content.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
        } else {
            layout_content.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }

    }

    @Override
    public void getCourseDataSuccess() {
        hideProgress();
        mPullRefreshListView.onRefreshComplete();
        layout_content.setVisibility(View.VISIBLE);
        layout_no_content.setVisibility(View.GONE);
    }

    @Override
    public void getCourseDataFail() {
        hideProgress();
        layout_content.setVisibility(View.GONE);
        layout_no_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Ends the pull spinner after every request: success, failure or the last page.
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new TrialPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_top_left:
                finish();
                break;
            case R.id.txt_name:
            case R.id.btn_get:
                ProductB product = (ProductB) v.getTag();
                if (product != null) {
                    goTo(DetailsActivity.class, product);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The footer is added before setAdapter, and the adapter is built from the presenter field
     * that getPresenter must already have set.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_no_content = (LinearLayout) findViewById(R.id.layout_no_content);
        footerView = getLayoutInflater().inflate(R.layout.fragment_trail_footer, null);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_recyclerview_courselist);
        listView = mPullRefreshListView.getRefreshableView();
        addFooterView();
        adapter = new ListAdapter(this, presenter);
        listView.setAdapter(adapter);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        showLeftBack(this);
        // The type-specific filter must be set before reloadProducts, because the reload queries
        // with whatever filter the presenter holds. Types 4 and 5 read form.getCategory(), so they
        // need a category in the form.
        form = (CourseListParam) getParam();
        if (form == null) {
            finish();
            return;
        }

        // Categories carried in the form feed the footer grid through the presenter.
        if (form.data != null) {
            presenter.setCategories(form.data.getCategories());
        }

        String title = getResString(R.string.courselist_free_trial);
        // The list type picks the query: 5 filters by category condition, 4 filters by category id,
        // 2 loads the hot category, 12 and 13 filter by a fixed age range, and any other type uses
        // the form's category id.
        if (form.type == 5) {
            showProgress(R.string.already_load);
            title = form.getCategory().getName();
            presenter.setTag(form.getCategory().getCondition());
            presenter.reloadProducts();
        } else if (form.type == 4) {
            showProgress(R.string.already_load);
            title = form.getCategory().getName();
            presenter.setCategoryId(form.getCategory().getId());
            presenter.reloadProducts();
        } else if (form.type == 2) {
            showProgress(R.string.already_load);
            title = getResString(R.string.courselist_hot_trial);
            presenter.setIsHot(1);
            presenter.reloadProducts();
        } else if (form.type == 12) {
            showProgress(R.string.already_load);
            presenter.setTag("age_group_range=(4,4)");
            presenter.reloadProducts();
        } else if (form.type == 13) {
            showProgress(R.string.already_load);
            presenter.setTag("age_group_range=(5,5)");
            presenter.reloadProducts();
        } else {
            showProgress(R.string.already_load);
            presenter.setCategoryId(form.categoryId);
            presenter.reloadProducts();
        }
        // A title passed in the form overrides the one chosen by type. Types 12 and 13 otherwise
        // keep the default free-trial title.
        if (form.title == null) {
            setTitle(title);
        } else {
            setTitle(form.title);
        }

        // The refresh listener is attached only after the first reload has been requested.
        mPullRefreshListView.setOnRefreshListener(recyclerViewOnRefreshListener2);
    }

}
