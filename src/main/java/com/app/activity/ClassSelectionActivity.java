/*
 * Shows a grid of categories loaded by a CategoriesPresenter. A CourseListParam of type 5 shows
 * two columns of age choices; any other type shows three columns of course categories. When
 * started for a result, tapping a cell or the right-hand all-courses text returns an id and name
 * to the caller. Otherwise a tap opens CourseListActivity with a new param carrying the chosen
 * category. The adapter reads its rows straight from the presenter, and requestDataFinish and
 * dataChanged redraw it after loading.
 */
package com.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.form.CourseListParam;
import com.app.helper.AppHelper;
import com.app.model.protocol.bean.CategoriesB;
import com.app.presenter.BasePresenter;
import com.app.presenter.CategoriesPresenter;
import com.app.presenter.ImagePresenter;
import com.app.view.CourseView;
import com.base.app.edu.R;

/**
 * 年龄选择和课程分类
 */
public class ClassSelectionActivity extends SimpleCoreActivity implements View.OnClickListener, CourseView {
    private GridView grid_course;
    private GridAdapter adapter;
    /**
     * The param passed in by the caller; if it is missing, the activity closes during
     * onCreateContent.
     */
    private CourseListParam form;
    private CategoriesPresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        form = (CourseListParam) getParam();
        // Nothing can be loaded without a param, so the screen closes here; addViewAction checks
        // form again because it can still run in this case.
        if (null == form) {
            finish();
            return;
        }
        grid_course = (GridView) findViewById(R.id.grid_course);
        // 类型 5 为年龄选择
        if (form.type == 5) {
            setTitle(R.string.classselection_title_age);
            // The column count also goes to GridAdapter, where it picks the icon size and which
            // icon URL is shown.
            grid_course.setNumColumns(2);
            // presenter must already be set by getPresenter, the only place that assigns it,
            // because the adapter keeps this reference for getCount and getView.
            adapter = new GridAdapter(presenter, this, 2);
        } else {
            setTitle(R.string.classselection_title_course);
            grid_course.setNumColumns(3);
            adapter = new GridAdapter(presenter, this, 3);
        }
        grid_course.setAdapter(adapter);
        // Loads the categories for this type; the grid fills in once requestDataFinish or
        // dataChanged calls notifyDataSetChanged.
        presenter.loadCategories(form.type);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        showLeftBack(this);
        // With no param there is no grid or type, so no right text or item listener is set up.
        if (null == form) {
            return;
        }
        // Started for a result (the home filter): the choice goes back, and "all" resets it.
        if (getCallingActivity() != null) {
            setRightText(R.string.trial_all_courses, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller receives the fixed id -450 together with the all-courses text as
                    // the name for this choice.
                    returnChoice(-450, getResString(R.string.trial_all_courses));
                }
            });
        }
        grid_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same presenter list that getCount and getView read, so
                // it matches the tapped cell.
                CategoriesB category = presenter.getCategory(position);
                if (getCallingActivity() != null) {
                    returnChoice(category.getId(), category.getName());
                    return;
                }
                // A new param of the same type is built, leaving this screen's form unchanged if
                // the user comes back.
                CourseListParam formClassification = new CourseListParam(form.type);
                // Age screens pass on the categories they were given, and course screens pass the
                // list they just loaded, next to the chosen category.
                if (form.type == 5) {
                    formClassification.categories = form.categories;
                } else {
                    formClassification.categories = presenter.getCategories();
                }
                formClassification.setCategory(category);
                formClassification.showAll = true;
                goTo(CourseListActivity.class, formClassification);
            }
        });
    }

    private void returnChoice(int courseId, String name) {
        // Both grid picks and the all-courses text end here, sending courseId as an int extra and
        // name as a String extra.
        setResult(RESULT_OK, new Intent().putExtra("courseId", courseId).putExtra("name", name));
        finish();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (null == presenter) {
            presenter = new CategoriesPresenter(this);
        }
        return presenter;
    }

    @Override
    public void dataChanged(boolean isEmpty) {
        // isEmpty is not used; the grid is simply redrawn from the presenter's current list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getCourseDataSuccess() {

    }

    @Override
    public void getCourseDataFail() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_top_left) {
            finish();
        }
    }

    /**
     * Keeps no list of its own: count, items and row data all come straight from the presenter, so
     * a reload only needs notifyDataSetChanged.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private CategoriesPresenter presenter;
        private Context context;
        private CourseListParam form;
        private int columns;
        private ImagePresenter imagePresenter;

        public GridAdapter(CategoriesPresenter presenter, Context context, int columns) {
            this.presenter = presenter;
            this.context = context;
            this.columns = columns;
            inflater = LayoutInflater.from(context);
            imagePresenter = new ImagePresenter(-1);
        }

        @Override
        public int getCount() {
            return presenter.getCategories().size();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the ids are not stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoriesB category = presenter.getCategory(position);
            ViewHolder viewHolder;
            // Each row is inflated once and then reused through its ViewHolder tag, so every bind
            // resets the text, icon size and image.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_courseclassification, null);
                viewHolder.layout_root = convertView.findViewById(R.id.layout_root);
                viewHolder.txt_course_name = (TextView) convertView.findViewById(R.id.txt_course_name);
                viewHolder.img_course = (ImageView) convertView.findViewById(R.id.img_course);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txt_course_name.setText(category.getName());
            // Two columns use 90dp icons from the condition icon URL; three columns use 65dp icons
            // from the category icon URL.
            if (columns == 2) {
                // The cast needs the icon's parent in item_courseclassification to be a
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.img_course.getLayoutParams();
                layoutParams.height = AppHelper.dpToPx(getActivity(), 90.0F);
                layoutParams.width = AppHelper.dpToPx(getActivity(), 90.0F);
                viewHolder.img_course.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(category.getCondition_icon_url())) {
                    imagePresenter.displayImage(category.getCondition_icon_url(), viewHolder.img_course);
                } else {
                    // Setting the launcher icon when the URL is empty keeps a reused cell from
                    // still showing the image of its last category.
                    viewHolder.img_course.setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.img_course.getLayoutParams();
                layoutParams.height = AppHelper.dpToPx(getActivity(), 65.0F);
                layoutParams.width = AppHelper.dpToPx(getActivity(), 65.0F);
                viewHolder.img_course.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(category.getCategory_icon_url())) {
                    imagePresenter.displayImage(category.getCategory_icon_url(), viewHolder.img_course);
                } else {
                    viewHolder.img_course.setImageResource(R.mipmap.ic_launcher);
                }
            }
            return convertView;
        }

        class ViewHolder {
            View layout_root;
            TextView txt_course_name;
            ImageView img_course;
        }
    }
}
