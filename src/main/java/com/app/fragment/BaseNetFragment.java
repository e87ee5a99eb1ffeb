/*
 * Provides a fragment base that handles failed requests, loss of network and a few header widgets
 * for its subclasses. When netUnable finds that the presenter from createPresenter reports no
 * network, it shows one non-cancelable dialog. Choosing OK destroys that presenter and starts a
 * handler loop that checks connectivity every 1200 ms. The loop either calls onNetRestored once
 * the network is back or, after the retry limit, offers to open the wireless settings. Views are
 * looked up in the root given to setContentView, so that call must come before findView,
 * setTopCenterTitle or setTopRightButton.
 */
package com.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.helper.DebugFlags;
import com.app.presenter.BasePresenter;
import com.app.presenter.ChatPresenter;
import com.app.ui.DialogClickListener;
import com.app.ui.ToastHelper;
import com.base.app.edu.R;

/**
 * 统一 处理业务逻辑
 * <p/>
 * 1.控制数据加载及页面刷新
 * 2.网络不可用的情况下,重试网络的检查
 */
public abstract class BaseNetFragment extends BaseFragment {
    protected ChatPresenter dataHelper = null;
    private TextView titleView = null;
    private View topRightContainer = null;
    private TextView topRightButton = null;
    private View topRightView = null;
    /**
     * Created lazily by resetPolling and shared by every polling run.
     */
    private Handler handler = null;
    /**
     * Built on the first startNetPolling call and reused afterwards, so it keeps the message id
     * and retry limit captured by that first call.
     */
    private Runnable retryTask = null;
    /**
     * Number of offline checks in the current polling run; stopPolling sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * Root view handed in by setContentView; every lookup below searches it, so it must be set
     * first.
     */
    private View contentView;

    /**
     * Shows the top-right button with the given text, and does nothing if the layout has no such
     * button. The listener goes on both the button and its surrounding view so either area reacts,
     * and a null listener keeps whatever listener was set before.
     */
    protected void setTopRightButton(String text, View.OnClickListener l) {
        findTopRightViews();

        if (topRightButton != null) {
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setText(text);

            if (l != null) {
                topRightButton.setOnClickListener(l);
                topRightView.setOnClickListener(l);
            }
        }
    }

    /**
     * Resolves the button and its container from the content view on each call; the fields keep
     * their old values when the button id is not found.
     */
    private void findTopRightViews() {
        View view = findView(R.id.btn_top_right);
        if (view != null) {
            topRightButton = (TextView) view;
            topRightView = findView(R.id.view_top_right);
        }
    }

    /**
     * Acts only when the presenter reports no network; otherwise it returns without touching the
     * UI. Loading is dismissed first so the dialog is not shown under a loading view.
     */
    public void netUnable() {
        BasePresenter presenter = createPresenter();
        if (presenter != null && !presenter.isNetworkAvailable()) {
            dismissLoading();

            showConfirmDialog(R.string.dialog_title_err_net, R.string.net_unable,
                    R.string.btn_open_net, R.string.btn_open_net_cancel, new DialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // showConfirmDialog reports OK as 0 and cancel as 1 and has already
                            // dismissed its dialog, so cancel simply leaves the screen as it is.
                            if (which == 0) {
                                createPresenter().destroy();
                                // With a limit of 10 the checks run at 0, 1200, 2400 ms and so on;
                                // the tenth failed check, at about 10800 ms, ends polling with the
                                // settings dialog.
                                startNetPolling(R.string.net_unable_opening_net, 10);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Lighter variant of netUnable: it only clears loading and shows a toast, with no dialog and
     * no polling.
     */
    public void netUnablePrompt() {
        dismissLoading();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {
    }

    /**
     * A null or empty message falls back to the generic failure string; loading is cleared in both
     * cases.
     */
    public void requestDataFail(String message) {
        dismissLoading();
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(message);
        }
    }

    /**
     * 显示确认对话框, 同一时间只显示一个
     */
    private void showConfirmDialog(int titleId, int messageId,
                                   int okButtonTextId, int cancelButtonTextId, final DialogClickListener l) {
        // DebugFlags.dialogShowing is a static flag, so while any dialog shown this way is open,
        // further calls are dropped silently, as is any call after the activity has started
        // finishing.
        if (!activity.isFinishing() && !DebugFlags.dialogShowing) {
            DebugFlags.dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(messageId);
            builder.setTitle(titleId);
            // Not cancelable, so the only ways out are the two buttons, and each of them dismisses
            // the dialog and thereby clears the flag.
            builder.setCancelable(false);

            builder.setPositiveButton(okButtonTextId,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Exceptions thrown by the OK callback are printed and swallowed; the
                            // cancel callback below is not wrapped.
                            try {
                                l.onClick(null, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            builder.setNegativeButton(cancelButtonTextId, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    l.onClick(null, 1);
                }
            });

            Dialog dialog = builder.create();
            // Clearing the flag in the dismiss listener covers both buttons, since each calls
            // dismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    DebugFlags.dialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showToast(int stringId) {
        // Resolves the id through the activity's resources, so the fragment must have its
        // activity.
        showToast(activity.getResources().getString(stringId));
    }

    @Override
    public void showToast(String message) {
        // Every toast in this class ends in showToastWithColors, so overriding that method changes
        // all of them.
        showToastWithColors(message, -1, -1);
    }

    /**
     * 显示Toast, 指定背景色
     */
    protected void showToastWithColors(String message, int bgColor, int textBgColor) {
        ToastHelper.getInstance().showCustomToast(activity, message,
                R.layout.toast_msg, R.id.txt_toast_message, Gravity.CENTER, bgColor,
                textBgColor);
    }

    /**
     * Starts or restarts connectivity polling: any pending run is removed and the counter reset,
     * then the first check is posted at once. While offline, each run posts itself again after
     * 1200 ms, so at most one run is pending at a time.
     */
    protected void startNetPolling(final int msgId, final int retryMax) {
        resetPolling();

        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    BasePresenter presenter = createPresenter();
                    // Without a presenter the run ends and does not repost, which stops polling
                    // silently.
                    if (presenter != null) {
                        if (!presenter.isNetworkAvailable()) {
                            retryCount++;
                            // Example with retryMax 10: runs 1 to 9 toast msgId and repost, and
                            // the tenth run raises the count to 10 and ends in the settings
                            // dialog.
                            if (retryCount >= retryMax && activity != null) {
                                stopPolling();
                                // The last progress toast is cancelled so it does not stay over
                                // the dialog.
                                cancelToast();
                                // Uses the variant without the shared flag, so this dialog appears
                                // even while another confirm dialog is open.
                                showConfirmDialogWithContext(R.string.dialog_title_err_net, R.string.net_unable_prompt,
                                        R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel,
                                        activity,
                                        new DialogClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == 0) {
                                                    openWirelessSettings();
                                                }
                                            }
                                        });

                            } else {
                                showToast(msgId);
                                handler.postDelayed(this, 1200);
                            }
                        } else {
                            // Network is back: polling stops, success is reported, then the
                            // subclass reloads through onNetRestored.
                            stopPolling();
                            showToast(R.string.net_unable_open_net_success);
                            onNetRestored();
                        }
                    }
                }
            };
        }

        handler.postDelayed(retryTask, 0);
    }

    /**
     * Works even before the handler or task exist, and always zeroes the retry count.
     */
    private void stopPolling() {
        if (handler != null && retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryCount = 0;
    }

    /**
     * A Handler built with no arguments binds to the current thread's looper, so polling must
     * first be started from a thread that has one, normally the UI thread.
     */
    private void resetPolling() {
        stopPolling();

        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * 当网络重新恢复正常时,执行的方法
     */
    protected void onNetRestored() {
    }


    /**
     * Same dialog as showConfirmDialog, but built on the given context and without the
     * one-at-a-time flag or the finishing check.
     */
    private void showConfirmDialogWithContext(int titleId, int messageId,
                                              int okButtonTextId, int cancelButtonTextId, Context context, final DialogClickListener l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId);
        builder.setTitle(titleId);
        builder.setCancelable(false);

        builder.setPositiveButton(okButtonTextId,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            l.onClick(null, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        builder.setNegativeButton(cancelButtonTextId, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                l.onClick(null, 1);
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Above API level 10 the generic wireless settings action is used; older systems get an
     * explicit intent aimed at the settings app's wireless screen.
     */
    protected void openWirelessSettings() {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }

        startActivity(intent);
    }


    /**
     * Must run before any findView, setTopCenterTitle or top-right button call, since those read
     * this view.
     */
    protected void setContentView(View view) {
        contentView = view;
    }

    protected TextView setTopCenterTitle(int stringId) {
        TextView titleView = (TextView) contentView.findViewById(R.id.txt_top_center);
        titleView.setText(stringId);
        return titleView;
    }

    /**
     * Returns null when the id is not in the content view.
     */
    protected View findView(int resId) {
        return contentView.findViewById(resId);
    }


}
