package com.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.app.controller.ControllerFactory;
import com.app.model.ActivityStack;
import com.app.model.AppState;
import com.app.model.base.BaseBean;
import com.app.presenter.BasePresenter;
import com.app.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类: creates the presenter, sets the layout, then runs onCreateContent, addViewAction and
 * onAfterCreate in that order; starts pages with a Serializable "param", shows the progress dialog
 * and toasts, and hands activity results to the presenter.
 */
public abstract class CoreActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 100;

    private ProgressDialog progressDialog = null;
    /** Gets the activity results besides the screen's own presenter (e.g. the QQ presenter). */
    private BasePresenter resultPresenter = null;
    private Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        // Most screens use their presenter field in onCreateContent, so it is created first.
        getPresenter();
        onCreateContent(savedInstanceState);
        addViewAction();
        onAfterCreate(savedInstanceState);
    }

    /**
     * Sets the layout named after the class (MyLessonActivity: activity_my_lesson) unless the
     * screen has set one before calling super.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() == 0) {
            String name = getClass().getSimpleName().replaceAll("Activity$", "")
                    .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
            int layoutId = getResources().getIdentifier("activity_" + name, "layout", getPackageName());
            if (layoutId != 0) {
                setContentView(layoutId);
            }
        }
    }

    protected void addViewAction() {
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    protected abstract BasePresenter getPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppState.getInstance().getCurrentActivity() == this) {
            AppState.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    public void goTo(Class<? extends Activity> clz) {
        goTo(clz, null);
    }

    public void goTo(Class<? extends Activity> clz, BaseBean param) {
        goTo(clz, param, -1);
    }

    /**
     * @param requestCode -1 starts the page without waiting for its result
     */
    public void goTo(Class<? extends Activity> clz, BaseBean param, int requestCode) {
        Intent intent = new Intent(this, clz);
        if (param != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", param);
            intent.putExtras(bundle);
        }
        if (requestCode > -1) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The "param" that goTo (or AppController.startPage) attached; null when there is none.
     */
    public <T> T getParam() {
        return ControllerFactory.getAppController().getParam(getIntent());
    }

    public void showProgress(int resId) {
        showProgress(getResString(resId));
    }

    public void showProgress(int resId, boolean cancelable) {
        showProgress(getResString(resId), cancelable);
    }

    public void showProgress(String message) {
        showProgress(message, false);
    }

    public void showProgress(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * 请求结束: closes the progress.
     */
    public void requestDataFinish() {
        hideProgress();
    }

    public void showToast(int resId) {
        showToast(getResString(resId));
    }

    public void showToast(String msg) {
        ToastHelper.getInstance().showToast(this, msg);
    }

    protected void cancelToast() {
        ToastHelper.getInstance().cancel();
    }

    /**
     * Asks for the permissions that the device id and the picture files need.
     */
    protected void checkPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * 启动结束: the start-up work is done (or failed).
     */
    protected void startFinish(boolean startSuccess) {
    }

    /**
     * 启动出错
     */
    protected void error(String message) {
        hideProgress();
    }

    protected void openNetSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * The fragment that this page shows first.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hands the activity results of this page to the presenter as well (e.g. a picker or the QQ
     * presenter started something for a result).
     */
    public void setActivityResult(BasePresenter presenter) {
        this.resultPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        if (resultPresenter != null && resultPresenter != presenter) {
            resultPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
