/*
 * Subclasses start a payment through requestPayment and report its end through onPaySuccess,
 * onPayFail or onPayCancel. Each of those closes the progress dialog before calling the matching
 * show method. The dialog is owned here, and at most one is shown at a time.
 */
package com.app.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.model.protocol.PaymentsP;
import com.app.model.request.ApiRequest;

/**
 * 支付的基类: keeps the request and the page that asked to pay, shows the progress while the
 * payment runs and tells its end (success, failure, cancel) through the show* methods.
 */
public abstract class BasePayPresenter {

    /**
     * Taken from ControllerFactory when the presenter is created.
     */
    protected AppController controller = ControllerFactory.getAppController();
    protected PaymentsP payments;
    protected ApiRequest request;
    protected Activity activity;
    private ProgressDialog progress;

    public boolean requestPayment(ApiRequest request) {
        this.request = request;
        // The page is captured now, so later dialogs attach to the page that asked to pay, even if
        // another page becomes current.
        this.activity = controller.getCurrentActivity();
        showProcessing();
        // Returns true in every case here; subclasses can override this method to report a request
        // that could not start.
        return true;
    }

    protected void onPaySuccess() {
        dismissProgress();
        showSuccess();
    }

    protected void onPayFail() {
        dismissProgress();
        showFailure();
    }

    protected void onPayCancel() {
        dismissProgress();
        showCancel();
    }

    protected void showProgress(int resId) {
        dismissProgress();
        // No dialog is shown when the page is missing or already finishing.
        if (activity != null && !activity.isFinishing()) {
            progress = ProgressDialog.show(activity, null, activity.getString(resId));
        }
    }

    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    protected void showToast(int resId) {
        // Uses the controller's context rather than the page, so the toast can still appear after
        // the page has closed.
        Toast.makeText(controller.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected abstract void showFailure();

    protected abstract void showSuccess();

    protected abstract void showProcessing();

    protected abstract void showCancel();
}
