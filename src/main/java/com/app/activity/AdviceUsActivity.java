/*
 * Collects feedback text and sends it through a SuggestPresenter, which reports back through
 * createSuggestSuccess or createSuggestFail. The submit button stays disabled while a request is
 * pending and is enabled again on either outcome. Success reveals a confirmation layout, and
 * onConfirmClick hides it and closes the screen.
 */
package com.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.SuggestPresenter;
import com.app.view.SuggestView;
import com.base.app.edu.R;

public class AdviceUsActivity extends SimpleCoreActivity implements SuggestView {
    private EditText etContent;
    private SuggestPresenter presenter;
    private TextView tv_submit_feedback;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        etContent = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.feedback);
        showLeftBack(onClickListener);
        tv_submit_feedback = (TextView) findViewById(R.id.tv_submit_feedback);
        tv_submit_feedback.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.tv_submit_feedback) {
                // Trimming means input made only of whitespace counts as empty, so it gets the
                // fill-in toast and is never sent.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.feedback_results_please_fill_in_the_content);
                } else {
                    showProgress("");
                    // Disabling before the call blocks a second submit while the first is in
                    // flight; both result callbacks turn the button back on.
                    tv_submit_feedback.setEnabled(false);
                    presenter.submitSuggest(content);
                }
            }
        }
    };

    @Override
    public void createSuggestSuccess() {
        // Success only shows the confirmation layout; the screen stays open until onConfirmClick
        // finishes it.
        findViewById(R.id.layout_confirm).setVisibility(View.VISIBLE);
        tv_submit_feedback.setEnabled(true);
    }

    @Override
    public void createSuggestFail(String error) {
        // The presenter's error text is shown as given, and the typed content is kept so the user
        // can retry.
        showToast(error);
        tv_submit_feedback.setEnabled(true);
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null)
            presenter = new SuggestPresenter(this);
        return presenter;
    }

    public void onConfirmClick(View view) {
        findViewById(R.id.layout_confirm).setVisibility(View.GONE);
        finish();
    }

    public void onBackClick(View view) {

    }
}
