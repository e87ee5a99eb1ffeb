/*
 * Shows a fixed about-us screen: addViewAction sets the title and a back button whose listener
 * closes the activity, and getPresenter lazily builds one SimplePresenter bound to this view.
 */
package com.app.activity;

import android.os.Bundle;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.app.presenter.SimplePresenter;
import com.app.view.SimpleView;
import com.base.app.edu.R;

public class AboutUsActivity extends SimpleCoreActivity implements SimpleView {
    private SimplePresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.personal_about_us);
        showLeftBack(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the top-left back view closes the screen; any other view routed to this
            // listener is ignored.
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null)
            presenter = new SimplePresenter(this);
        return presenter;
    }

    public void dataChanged() {

    }
}
