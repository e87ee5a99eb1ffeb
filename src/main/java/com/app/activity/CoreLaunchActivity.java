/*
 * Runs the start-up sequence of the launch screen and offers recovery when the network is down.
 * After creation it posts one task that initialises the shared AppState, checks permissions, sends
 * the activation request, calls the SDK hook and routes any matching deep link. The activation
 * result leads either to startFinish or to error. If netUnable finds no network, a dialog can
 * start a Handler loop that re-checks the network every 1200 ms until it succeeds or hits its
 * count, then offers system settings. handler, runnable and timerCount are that loop's shared
 * state, and cancelTimer resets them.
 */
package com.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.model.AppState;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.app.ui.DialogClickListener;

/**
 * @类名: CoreLaunchActivity
 */
public abstract class CoreLaunchActivity extends CoreActivity {
    /**
     * 线程处理器
     */
    private Handler handler = null;
    /**
     * 线程
     */
    private Runnable runnable = null;
    /**
     * 计时器
     */
    private int timerCount = 0;

    /**
     * Posting to the decor view defers the steps until onAfterCreate has returned and they run on
     * the main thread. AppState is initialised first, ahead of the activation request and routing
     * that follow it. The activation request is asynchronous, so registerSDK and
     * processAndroidScheme run before its result arrives.
     */
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().init();
                checkPermissions();
                activate();
                registerSDK();//注册第三方sdk
                processAndroidScheme();
            }
        });
    }

    /**
     * 设备激活: the controller saves the sid that the server hands out; the start then finishes, or
     * the failure reaches error.
     */
    private void activate() {
        // A null result and a nonzero error code both count as failure. The message shown is the
        // server's error_reason when present, otherwise the generic request-failed text.
        ControllerFactory.getAppController().fetchGeneralResult(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (result != null && result.getError() == 0) {
                    startFinish(true);
                } else {
                    error(result == null || TextUtils.isEmpty(result.getError_reason())
                            ? getString(R.string.error_request_fail) : result.getError_reason());
                }
            }
        });
    }

    private void processAndroidScheme() {
        Intent i = getIntent();
        String scheme = i.getScheme();
        String data = i.getDataString();
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(data) && scheme.equals(ControllerFactory.getAppController().getSchemeConfig().scheme)) {
            String protocal = data.replace(scheme + "://", "js://");
            ControllerFactory.getAppController().getRouter().open(protocal);
        }
    }

    /**
     * 网络不可用时处理
     */
    public void netUnable() {
        // Does nothing when there is no presenter or the network is available. Otherwise the
        // progress view is hidden before the dialog opens.
        BasePresenter presenter = getPresenter();
        if (presenter != null && !presenter.isNetworkAvailable()) {
            hideProgress();
            openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable,
                    R.string.btn_open_net, R.string.btn_open_net_cancel, CoreLaunchActivity.this, new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            dialog.dismiss();
                            // Only the left button (index 0) acts: it destroys the current
                            // presenter and polls up to 10 times with the "opening network"
                            // message. The right button only closes the dialog.
                            if (0 == index) {
                                getPresenter().destroy();
                                startNetPolling(R.string.net_unable_opening_net, 10);
                            }
                        }
                    });
        }
    }

    /**
     * 配置网络提示框
     *
     * @param titleRes       标题
     * @param msgRes         提示信息
     * @param btnLiftRes     左边按钮
     * @param btnRightRes    右边按钮
     * @param clickListener
     */
    private void openNetSettingDialog(int titleRes, int msgRes, int btnLiftRes, int btnRightRes,
                                      Context context, final DialogClickListener clickListener) {
        // A finishing activity cannot host a new dialog, so the call returns without showing
        // anything.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgRes);
        builder.setTitle(titleRes);
        // The dialog cannot be cancelled, so it closes only through one of its two buttons. The
        // left button reports index 0 and the right button reports index 1.
        builder.setCancelable(false);
        builder.setPositiveButton(btnLiftRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exceptions from the left-button listener are caught and printed. The
                // right-button listener has no such guard.
                try {
                    clickListener.onClick(dialog, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(btnRightRes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clickListener.onClick(dialog, 1);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 定时检测网络，未连通时重复提示
     *
     * @param msgId    提示文字资源
     * @param maxCount 最多检测次数
     */
    protected void startNetPolling(final int msgId, final int maxCount) {
        // initTimer removes any queued check and resets timerCount to 0, so each call starts a
        // fresh count.
        initTimer();
        // The runnable is built only once, so maxCount and msgId from the first call stay fixed for
        // every later call.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    BasePresenter presenter = getPresenter();
                    if (presenter != null) {
                        if (presenter.isNetworkAvailable()) {
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            // Polling stops on the first successful check, after which the
                            // netCanUse hook runs.
                            netCanUse();
                        } else {
                            // Trace with maxCount 10: the first check runs at 0 ms and each
                            // failure re-posts after 1200 ms. The tenth failed check, at 9 × 1200
                            // = 10800 ms, stops polling and replaces the toast with the settings
                            // dialog.
                            timerCount++;
                            if (timerCount >= maxCount) {
                                cancelTimer();
                                cancelToast();
                                openNetSettingDialog(R.string.dialog_title_err_net,
                                        R.string.net_unable_prompt, R.string.net_unable_open_netsetting,
                                        R.string.btn_open_net_cancel, CoreLaunchActivity.this, new DialogClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int index) {
                                                dialog.dismiss();
                                                if (0 == index) {
                                                    openNetSetting();
                                                }
                                            }
                                        });
                            } else {
                                showToast(msgId);
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                }
            };
        }
        // A delay of 0 queues the first check on the handler's looper instead of running it inside
        // this call.
        handler.postDelayed(runnable, 0);
    }

    /**
     * 初始化定时器
     */
    private void initTimer() {
        // Removing the queued runnable before reuse keeps two polling chains from running at once.
        cancelTimer();
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread that runs the dialog callbacks.
        if (handler == null)
            handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here drops any pending network check, so none runs after the activity is
        // destroyed.
        cancelTimer();
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        // The count is reset even when there is nothing to remove, so the next polling run starts
        // from zero.
        timerCount = 0;
    }

    /**
     * 网络或缓存有数据时处理
     */
    protected void netCanUse() {}

    /**
     * 网络不可用时处理
     */
    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {

    }

    /**
     * An empty or null message falls back to the generic request-failed string.
     */
    public void requestDataFail(String message) {
        this.hideProgress();
        if (TextUtils.isEmpty(message))
            this.showToast(R.string.error_request_fail);
        else
            this.showToast(message);
    }

    //@实现第三方注册
    public void registerSDK() {

    }

}
