/*
 * Collects a new student's name, age and interest courses and passes them to
 * CategoryPresenter.saveStudent. CoreActivity.onCreate calls getPresenter before onCreateContent,
 * so the presenter field already exists when onAfterCreate asks it to load ages and categories.
 * getAgeSuccess fills the age spinner and requestDataFinish fills the multi-choice interest list
 * from what the presenter holds. After a successful save, updateSuccess records that the account
 * has a student and closes the page.
 */
package com.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.app.model.protocol.bean.CategoriesB;
import com.app.presenter.BasePresenter;
import com.app.presenter.CategoryPresenter;
import com.app.util.PreferenceUtil;
import com.app.view.SelectView;
import com.base.app.edu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建学员: after a login or register without a student, the student's name, age and interest
 * courses are sent to create_student.
 */
public class UserInfoActivity extends SimpleCoreActivity implements SelectView {

    private CategoryPresenter presenter;
    private EditText etName;
    private Spinner spAge;
    private ListView lvInterest;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        etName = (EditText) findViewById(R.id.et_student_name);
        spAge = (Spinner) findViewById(R.id.sp_student_age);
        lvInterest = (ListView) findViewById(R.id.lv_interest);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle(R.string.user_info_title);
        showLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        presenter.loadAges();
        presenter.loadCategories();
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.edit_nicknames_cannot_be_empty);
            return;
        }
        String age = null;
        int agePosition = spAge.getSelectedItemPosition();
        // age stays null when the ages have not loaded, when nothing is selected (position -1) or
        // when the position is past the keys, so a student can be saved without an age. The
        // spinner shows getAgeLabels, and the same position picks the key sent to the server.
        if (presenter.getAgeKeys() != null && agePosition >= 0 && agePosition < presenter.getAgeKeys().size()) {
            age = String.valueOf(presenter.getAgeKeys().get(agePosition));
        }
        StringBuilder interests = new StringBuilder();
        SparseBooleanArray checked = lvInterest.getCheckedItemPositions();
        // The loop runs over the presenter's categories, not the list rows. checked is null when
        // the list keeps no checked state, and then no interests are sent. With positions 0 and 2
        // checked and ids 5 and 9, the result is "5,9"; with none checked it is "".
        for (int i = 0; i < presenter.getCategories().size(); i++) {
            if (checked != null && checked.get(i)) {
                interests.append(interests.length() > 0 ? "," : "").append(presenter.getCategory(i).getId());
            }
        }
        presenter.saveStudent(name, age, interests.toString());
    }

    /**
     * The interest courses have loaded.
     */
    @Override
    public void requestDataFinish() {
        // The base class hides the progress dialog before the list is rebuilt.
        super.requestDataFinish();
        List<String> names = new ArrayList<String>();
        for (CategoriesB category : presenter.getCategories()) {
            names.add(category.getName());
        }
        // Each call builds a new adapter from the current categories, replacing the earlier one.
        lvInterest.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void getAgeSuccess() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                presenter.getAgeLabels());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAge.setAdapter(adapter);
    }

    @Override
    public void updateSuccess() {
        PreferenceUtil.getInstance().putBoolean("is_has_student", true);
        finish();
    }

    @Override
    public void selectedSuccess(String categoryNo, String categoryName) {
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created lazily on the first call; CoreActivity.onCreate and onActivityResult both call
        // this method, so the page keeps one presenter.
        if (presenter == null) {
            presenter = new CategoryPresenter(this);
        }
        return presenter;
    }
}
