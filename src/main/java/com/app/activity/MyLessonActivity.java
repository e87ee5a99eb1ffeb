/*
 * Lists the user's courses held by CoursePresenter in a pull-to-refresh RecyclerView and opens
 * DetailsActivity for a tapped course. onCreateContent starts the first load, pulling down reloads
 * through loadCourses and pulling up calls loadNextPage. The presenter reports back through the
 * ListDataView callbacks, which refresh the adapter, stop the refresh indicator and swap between
 * the content and no-content layouts. The adapter reads every row straight from the presenter, and
 * a position with no course is drawn as a tip row instead of a course card.
 */
package com.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.model.protocol.bean.ProductB;
import com.app.presenter.BasePresenter;
import com.app.presenter.CoursePresenter;
import com.app.presenter.ImagePresenter;
import com.app.view.ListDataView;
import com.app.widget.flowlayout.FlowLayout;
import com.app.widget.flowlayout.TagAdapter;
import com.app.widget.flowlayout.TagFlowLayout;
import com.base.app.edu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.recyclerview.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyLessonActivity extends SimpleCoreActivity implements View.OnClickListener, ListDataView {

    private PullToRefreshRecyclerView mPullRefreshRecyclerView;
    private RecyclerView recyclerView;

    private LinearLayout layout_content;
    private LinearLayout layout_no_content;

    private ListAdapter adapter;

    /**
     * Created by getPresenter and shared with the adapter, so rows always reflect the presenter's
     * current course list.
     */
    private CoursePresenter presenter = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // 下拉刷新RecyclerView
        mPullRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recyclerview);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_no_content = (LinearLayout) findViewById(R.id.layout_no_content);

        recyclerView = mPullRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the presenter field as it is now; it must already be non-null,
        // since loadCourses is called on it just below.
        adapter = new ListAdapter(this, presenter);
        recyclerView.setAdapter(adapter);

        // This progress indicator is closed by getDataSuccess or getDataFail.
        showProgress(R.string.already_load);
        presenter.loadCourses();
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();

        setTitle(R.string.courselist_my_audition_course);
        showLeftBack(this);

        // 设置下拉刷新的listener
        mPullRefreshRecyclerView.setOnRefreshListener(recyclerViewOnRefreshListener2);
    }

    @Override
    protected BasePresenter getPresenter() {
        if(null == presenter){
            presenter = new CoursePresenter(this);
        }
        return presenter;
    }

    @Override
    public void dataChanged(boolean isEmpty) {
        // isEmpty is not used; every change rebinds the whole list, and only getDataSuccess and
        // getDataFail change which layout is visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getDataSuccess() {
        hideProgress();
        layout_content.setVisibility(View.VISIBLE);
        layout_no_content.setVisibility(View.GONE);
    }

    @Override
    public void getDataFail() {
        hideProgress();
        layout_content.setVisibility(View.GONE);
        layout_no_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Runs after each request ends, so the pull indicator stops for both pull-down and pull-up
        // requests.
        mPullRefreshRecyclerView.onRefreshComplete();
    }

    /**
     * One listener covers both pull directions: down reloads from the start, up asks for the next
     * page.
     */
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> recyclerViewOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RecyclerView>(){
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<RecyclerView> refreshView) {
            presenter.loadCourses();
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<RecyclerView> refreshView) {
            presenter.loadNextPage();
        }

    };
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.view_top_left){
            finish();
        }
        // 点击条目跳转到详情页面
        else if(id == R.id.layout_mylesson){
            // 获取该条目
            ProductB item = (ProductB) v.getTag();
            // The course is attached to the row in onBindViewHolder; a view carrying no course is
            // ignored.
            if (null != item) {
                goTo(DetailsActivity.class, item);
            }
        }
    }

    // 我的课程列表适配器
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        /**
         * 网络数据类
         */
        private CoursePresenter presenter = null;

        /**
         * 图片加载类
         */
        private ImagePresenter imagePresenter = null;

        /**
         * 布局填充类
         */
        private LayoutInflater inflater = null;

        private Context context;
        /**
         * Holds the tag list of the row bound most recently; each bind overwrites it.
         */
        private List<String> tags;
        /**
         * The inflater is taken from the activity, not from the context argument, which is only
         * stored.
         */
        public ListAdapter(Context context, CoursePresenter presenter) {
            this.context = context;
            this.presenter = presenter;
            inflater = LayoutInflater.from(getActivity());
            imagePresenter = new ImagePresenter(-1);
            tags = new ArrayList();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions for which the presenter returns no course get view type 450, all others
            // the default type; if getCourse(2) is null, row 2 becomes a tip row.
            return this.presenter.getCourse(position) == null ? 450 : super.getItemViewType(position);
        }

        /**
         * 创建Holder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = null;
            boolean isTrailTips = false;
            // Tip rows come from fragment_trail_tips and are tagged with their type; course rows
            // come from item_mylesson and carry a null tag.
            if (type == 450) {
                view = inflater.inflate(R.layout.fragment_trail_tips, viewGroup, false);
                view.setTag(Integer.valueOf(type));
                isTrailTips = true;
            } else {
                view = inflater.inflate(R.layout.item_mylesson, viewGroup, false);
                view.setTag(null);
            }
            // The flag tells ViewHolder which set of child views to look up.
            return new ViewHolder(view,isTrailTips);
        }

        /**
         * 设置值
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Rechecks the type so a tip holder, whose course views are null, is never filled as a
            // course.
            if (getItemViewType(position) == 450) {
                viewHolder.txt_no_more_courses.setText(R.string.courselist_you_have_not_applied_for_auditions);
                viewHolder.txt_no_more_courses.setVisibility(View.VISIBLE);
            } else {
                // 获取当前产品课程
                ProductB item = presenter.getCourse(position);
                // 设置图片
                if (TextUtils.isEmpty(item.getImage_small_url())) {
                    // 默认图片
                    viewHolder.imgView.setImageResource(R.mipmap.ic_launcher);
                } else {
                    // 使用图片加载器加载图片
                    imagePresenter.displayImageWithOption(item.getImage_small_url(), viewHolder.imgView, R.mipmap.ic_launcher, null);
                }
                // 设置名称
                viewHolder.txt_name.setText("" + item.getTitle());
                // 设置简介
                viewHolder.txt_introduce.setText("" + item.getIntroduce());
                // 设置学生名称
                viewHolder.txt_get_the_num.setText(""+item.getStudent_name());
                // 标签列表为空时补一个空列表
                if(null == item.getTags()) {
                    // Stores an empty list on the item itself, so the size check below and later
                    // binds of this item never see null.
                    item.setTags(new ArrayList<String>());
                }
                // Concatenating with an empty string turns each value into text, whatever its
                // type.
                viewHolder.btn_get.setText("" + item.getGet_time());
                // 标签
                tags = item.getTags();
                if(item.getTags().size() > 0){
                    viewHolder.tags_flow_layout.setVisibility(View.VISIBLE);
                    // A new TagAdapter is built on every bind because a recycled row may have
                    // shown another course's tags.
                    viewHolder.tags_flow_layout.setAdapter(new TagAdapter<String>(item.getTags()) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) inflater.inflate(R.layout.item_item_trial_products_tags,
                                    null);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }else{
                    // Hiding the layout when there are no tags keeps a recycled row from showing
                    // the previous course's tags.
                    viewHolder.tags_flow_layout.setVisibility(View.GONE);
                }

                // 设置最热标签是否显示
                Drawable nameDrawable = null;
                // Only an is_hot value of exactly 1 gets the icon; bounds are set because
                // setCompoundDrawables draws with them.
                if (item.getIs_hot() == 1) {
                    nameDrawable = getResources().getDrawable(R.mipmap.icon_course_hot);
                    nameDrawable.setBounds(0, 0, nameDrawable.getMinimumWidth(), nameDrawable.getMinimumHeight());
                }
                // Passing null for a course that is not hot clears an icon left over from a
                // recycled row.
                viewHolder.txt_name.setCompoundDrawables(null, null, nameDrawable, null);

                // 设置跳转值
                viewHolder.layout_mylesson.setTag(item);
                // 添加事件
                viewHolder.layout_mylesson.setOnClickListener(MyLessonActivity.this);
            }
        }

        /**
         * 列表项数目
         */
        @Override
        public int getItemCount() {
            // The count comes straight from the presenter's list, so positions match those passed
            // to getCourse.
            return presenter.getCourses().size();
        }

        /**
         * 自定义ViewHolder
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            // 提示
            TextView txt_no_more_courses;

            // 我的课程控件
            private View layout_mylesson;

            // 封面
            private ImageView imgView;

            // 名称
            private TextView txt_name;

            // 简介
            private TextView txt_introduce;

            // 学生名称
            TextView txt_get_the_num;

            // 时间
            TextView btn_get;

            // 标签
            private TagFlowLayout tags_flow_layout;

            /**
             * Only the views of the row's own layout are looked up; the fields of the other kind
             * stay null.
             */
            public ViewHolder(View itemView, boolean isTrailTips) {
                super(itemView);
                // 如果为提示
                if (isTrailTips) {
                    txt_no_more_courses = (TextView) itemView.findViewById(R.id.txt_no_more_courses);
                }
                // 非提示
                else {
                    // 我的课程控件
                    layout_mylesson = itemView.findViewById(R.id.layout_mylesson);
                    // 封面
                    imgView = (ImageView) itemView.findViewById(R.id.imgView);
                    // 名称
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    // 简介
                    txt_introduce = (TextView) itemView.findViewById(R.id.txt_introduce);
                    // 学生名称
                    txt_get_the_num = (TextView) itemView.findViewById(R.id.txt_get_the_num);
                    // 时间
                    btn_get = (TextView) itemView.findViewById(R.id.btn_get);
                    // 标签
                    tags_flow_layout = (TagFlowLayout) itemView.findViewById(R.id.tags_flow_layout);
                }
            }
        }
    }
}
