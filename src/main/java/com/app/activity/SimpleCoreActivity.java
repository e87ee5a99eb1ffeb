/*
 * Base activity that adds title-bar handling, toast helpers and network-loss handling on top of
 * CoreActivity. Title-bar views are looked up by fixed ids when a setter first needs them, and
 * every setter does nothing when its view is absent from the layout. Toasts all go through
 * ToastHelper with one custom layout and differ only in gravity and colours. When the presenter
 * reports no network, netUnable shows a dialog. Its positive button destroys the presenter and
 * starts startNetPolling, which reposts one shared runnable through a Handler until the network
 * returns or the check limit opens a settings dialog. Subclasses supply getPresenter; the base
 * version returns null, which turns the network checks off.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.ControllerFactory;
import com.app.core.R;
import com.app.model.AppState;
import com.app.presenter.BasePresenter;
import com.app.ui.DialogClickListener;
import com.app.ui.ToastHelper;

/**
 * 描述: 页面基础 - 封装了一些常用的功能.
 */
@SuppressLint("Override")
public abstract class SimpleCoreActivity extends CoreActivity {

    /**
     * Looked up from layout_title the first time a title background setter runs.
     */
    protected View viewTitle = null;
    protected TextView btnLeft = null;
    protected TextView btnRight = null;
    /**
     * ivLeft, btnLeft, ivRight and btnRight are filled by the load methods; viewLeft and viewRight
     * are the surrounding click areas set along with them.
     */
    protected ImageView ivLeft = null;
    protected ImageView ivRight = null;
    protected View viewLeft = null;
    protected View viewRight = null;

    /**
     * Set in onCreateContent; every title setter checks it for null first.
     */
    protected TextView txtTitle = null;
    /**
     * handler and runnable drive the network polling in startNetPolling. timerCount counts
     * failed checks.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    private int timerCount = 0;

    protected void setTransparentStatusbar() {
        // Below KitKat the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending polling callback so the runnable can't fire after the activity is
        // gone, then drops the view and handler references.
        cancelTimer();
        viewTitle = null;
        btnLeft = null;
        btnRight = null;
        viewLeft = null;
        viewRight = null;
        txtTitle = null;
        handler = null;
        runnable = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ControllerFactory.getAppController() != null) {

        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        View txtCenter = findViewById(R.id.txt_top_center);
        if (txtCenter != null) {
            txtTitle = (TextView) txtCenter;
        }
        // The theme colour is applied only when the layout has a title bar and the config gives a
        // non-empty colour string, which Color.parseColor must accept, such as "#FF0000".
        if (findViewById(R.id.layout_title) != null) {
            //是否需要设置主题的颜色给title
            if (AppState.getInstance().getConfig() != null && !TextUtils.isEmpty(AppState.getInstance().getConfig().getTheme().getThemeColor()))
                txtTitle.setBackgroundColor(Color.parseColor(AppState.getInstance().getConfig().getTheme().getThemeColor()));
        }
    }


    /**
     * 描述: 加载左边按钮.
     */
    protected void loadLeftButton() {
        // Looked up once and then cached; the local variable shadows the field, so the assignment
        // below uses this.
        if (btnLeft == null) {
            View btnLeft = findViewById(R.id.btn_top_left);
            if (btnLeft != null) {
                this.btnLeft = (TextView) btnLeft;
                this.viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    /**
     * 描述: 加载右边按钮.
     */
    protected void loadRightButton() {
        // Unlike the left button, this looks the view up again on every call.
        View btnRight = findViewById(R.id.btn_top_right);
        if (btnRight != null) {
            this.btnRight = (TextView) btnRight;
            this.viewRight = findViewById(R.id.view_top_right);
        }
    }

    /**
     * 描述: 加载左边ImageView.
     */
    protected void loadLeftImageView() {
        // Cached after the first successful lookup, like the left button.
        if (ivLeft == null) {
            View imageView = findViewById(R.id.iv_top_left);
            if (imageView != null) {
                this.ivLeft = (ImageView) imageView;
                this.viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    /**
     * 描述: 加载右边ImageView.
     */
    protected void loadRightImageView() {
        View imageView = findViewById(R.id.iv_top_right);
        if (imageView != null) {
            this.ivRight = (ImageView) imageView;
            this.viewRight = findViewById(R.id.view_top_right);
        }
    }

    /**
     * 描述: 设置标题条颜色.
     *
     * @param backgroundColor 设置标题颜色，使用android.graphics.Color
     */
    protected void setTitleBackgroundColor(int backgroundColor) {
        // Lazy lookup; if the layout has no layout_title, the call does nothing.
        if (viewTitle == null) {
            viewTitle = findViewById(R.id.layout_title);
        }
        if (viewTitle != null) {
            viewTitle.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 描述: 设置标题条背景.
     *
     * @param resourceId 设置标题背景资源id
     */
    protected void setTitleBackgroundResource(int resourceId) {
        if (viewTitle == null) {
            viewTitle = findViewById(R.id.layout_title);
        }
        if (viewTitle != null) {
            viewTitle.setBackgroundResource(resourceId);
        }
    }


    /**
     * 描述: 设置标题字体大小
     *
     * @param size
     */
    protected void setTitleTextSize(float size, boolean isBold) {
        if (txtTitle != null) {
            // TextView.setTextSize(float) reads the value as sp; fake bold only changes how the
            // title is painted.
            txtTitle.setTextSize(size);
            txtTitle.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 描述: 设置标题.
     *
     * @param titleId 标题资源id
     */
    @Override
    public void setTitle(int titleId) {
        // Does not call the platform setTitle; only the custom title view changes.
        if (txtTitle != null) {
            txtTitle.setText(titleId);
        }
    }

    /**
     * 描述: 设置标题.
     *
     * @param title 设置标题
     */
    public void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * Show top bar left corner - display close icon.
     *
     * @param onClickListener close icon event.
     */
    protected void showLeftClose(View.OnClickListener onClickListener) {
        // Same as showLeftBack but with a close icon.
        setLeftPic(R.mipmap.close_icon_white, onClickListener);
    }

    /**
     * Show top bar left corner - display a left arrow icon.
     *
     * @param onClickListener back icon event.
     */
    protected void showLeftBack(View.OnClickListener onClickListener) {
        setLeftPic(R.mipmap.icon_title_back, onClickListener);
    }

    /**
     * 描述: 设置左侧图片
     *
     * @param resourceId      资源id
     * @param onClickListener 点击
     */
    protected void setLeftPic(int resourceId, View.OnClickListener onClickListener) {
        // The image is set as the background, and the listener goes on both the icon and its
        // surrounding area, so a tap on either fires it. A null listener leaves any earlier
        // listener in place.
        loadLeftImageView();
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setBackgroundResource(resourceId);
            if (onClickListener != null) {
                ivLeft.setOnClickListener(onClickListener);
                viewLeft.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * 描述: 设置文本标题
     *
     * @param leftTextId 资源id
     */
    protected void setLeftText(int leftTextId) {
        // The text overloads resolve resource ids and then all reach setLeftText(String,
        // listener).
        setLeftText(getResString(leftTextId));
    }

    /**
     * 描述: 设置文本标题
     *
     * @param leftText 文本
     */
    protected void setLeftText(String leftText) {
        // Passing null keeps whatever click listener the button already has.
        setLeftText(leftText, null);
    }


    /**
     * 描述: 设置文本标题
     *
     * @param leftTextId      资源id
     * @param onClickListener 点击
     */
    protected void setLeftText(int leftTextId, View.OnClickListener onClickListener) {
        setLeftText(getResString(leftTextId), onClickListener);
    }

    /**
     * 描述: 设置左侧文本
     *
     * @param leftText        文本
     * @param onClickListener 点击
     */
    protected void setLeftText(String leftText, View.OnClickListener onClickListener) {
        // The button is made visible only when the layout contains btn_top_left.
        loadLeftButton();
        if (btnLeft != null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(leftText);
            if (onClickListener != null) {
                btnLeft.setOnClickListener(onClickListener);
                viewLeft.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * 描述: 设置文本标题
     *
     * @param rightTextId 资源id
     */
    protected void setRightText(int rightTextId) {
        setRightText(getResString(rightTextId));
    }

    /**
     * 描述: 设置文本标题
     *
     * @param rightText 文本
     */
    protected void setRightText(String rightText) {
        setRightText(rightText, null);
    }


    /**
     * 描述: 设置文本标题
     *
     * @param rightTextId 资源id
     * @param onClickListener 点击
     */
    protected void setRightText(int rightTextId,  View.OnClickListener onClickListener) {
        setRightText(getResString(rightTextId), onClickListener);
    }

    /**
     * 描述: 设置文本标题
     *
     * @param rightTextId 资源id
     * @param rightTextColorId 颜色ID
     * @param textSize 文字大小
     * @param onClickListener 点击
     */
    protected void setRightText(int rightTextId, int rightTextColorId, int textSize, View.OnClickListener onClickListener) {
        // btnRight must exist after the call on the previous line. The size here is in dip, while
        // setRightTextColor uses the sp default, and the colour is a resource id resolved through
        // getColor.
        setRightText(getResString(rightTextId), onClickListener);
        btnRight.setTextColor(getResources().getColor(rightTextColorId));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        btnRight.getPaint().setFakeBoldText(false);
    }


    /**
     * 描述: 设置文本标题
     *
     * @param rightText       文本
     * @param onClickListener 点击
     */
    protected void setRightText(String rightText, View.OnClickListener onClickListener) {
        loadRightButton();
        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightText);
            if (onClickListener != null) {
                btnRight.setOnClickListener(onClickListener);
                viewRight.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * 描述: 位右侧文本独立设置颜色，字号，和加粗
     *
     * @param rightTextColor       字体颜色
     * @param rightTextSize       字号
     */
    protected void setRightTextColor(int rightTextColor,float rightTextSize) {
        // Takes a colour value, not a resource id; btnRight must already be loaded by a
        // setRightText call.
        btnRight.setTextColor(rightTextColor);
        btnRight.setTextSize(rightTextSize);
        btnRight.getPaint().setFakeBoldText(false);
    }

    /**
     * Show top bar right corner - display refresh icon.
     *
     * @param onClickListener refresh icon event.
     */
    protected void showRightRefresh(View.OnClickListener onClickListener) {
        setRightPic(R.mipmap.refresh, onClickListener);
    }

    /**
     * 描述: 设置右侧图片
     *
     * @param resourceId      资源id
     * @param onClickListener 点击
     */
    protected void setRightPic(int resourceId, View.OnClickListener onClickListener) {
        // Mirrors setLeftPic for the right side; the right image is looked up again on each call.
        loadRightImageView();
        if (ivRight != null) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setBackgroundResource(resourceId);
            if (onClickListener != null) {
                ivRight.setOnClickListener(onClickListener);
                viewRight.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * 右侧不显示标题
     */
    protected void hiddenRight() {
        // Hides only the text button; a right image set with setRightPic stays visible.
        if (this.btnRight != null) {
            this.btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 左侧不显示标题
     */
    protected void hiddenLeft() {
        // Like hiddenRight, this leaves the left image untouched.
        if (this.btnLeft != null) {
            this.btnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 左边按钮设置背景
     */
    public void setLeftBackgroudResourceId(int resId) {
        if (btnLeft != null) {
            btnLeft.setBackgroundResource(resId);
        }
    }

    /**
     * Returns null until the left button has been loaded.
     */
    public Drawable getLeftBackgroudDrawable() {
        if (btnLeft != null) {
            return btnLeft.getBackground();
        }
        return null;
    }

    /**
     * 描述: 右边按钮设置背景Id
     */
    public void setRightBackgroudResourceId(int resId) {
        if (btnRight != null) {
            btnRight.setBackgroundResource(resId);
        }
    }

    public Drawable getRightBackgroudDrawable() {
        if (btnRight != null) {
            return btnRight.getBackground();
        }
        return null;
    }

    /**
     * 描述: 标题按钮设置背景Id
     */
    public void setTitleBackgroudResourceId(int resId) {
        if (txtTitle != null) {
            txtTitle.setBackgroundResource(resId);
        }
    }

    public Drawable getTitleBackgroudDrawable() {
        if (txtTitle != null) {
            return txtTitle.getBackground();
        }
        return null;
    }


    @Override
    protected void openNetSetting() {
        Intent intent;
        // API levels above 10 use the standard wireless-settings action; older ones name the
        // Settings app's component directly.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    /**
     * 描述: 提示信息.
     */
    @Override
    public void showToast(int value) {
        // Resolves the string resource and shows it through the same centred path.
        showToast(getResources().getString(value));

    }

    @Override
    public void showToast(String msg) {
        // -1 colours keep the toast layout's own background colours.
        showToast(msg, -1, -1);

    }

    /**
     * 描述: 提示信息.
     */
    protected void showToast(String msg, int bgColor, int textBgColor) {
        // Centred both ways; the two colours are passed to ToastHelper unchanged.
        ToastHelper.getInstance().showCustomToast(this, msg, R.layout.toast_msg, R.id.txt_toast_message,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, bgColor, textBgColor);
    }

    /**
     * show toast in bottom
     *
     * @param msg
     */
    protected void showToastBottom(String msg) {
        // Uses the same -1 colour defaults as showToast(String), shown at the bottom.
        showToastBottom(msg, -1, -1);
    }

    protected void showToastBottom(String msg, int bgColor, int textBgColor) {
        ToastHelper.getInstance().showCustomToast(this, msg, R.layout.toast_msg, R.id.txt_toast_message,
                Gravity.BOTTOM, bgColor, textBgColor);
    }

    /**
     * show toast in top
     *
     * @param msg
     */
    protected void showToastTop(String msg) {
        // Uses the same -1 colour defaults, shown at the top.
        showToastTop(msg, -1, -1);
    }

    protected void showToastTop(String msg, int bgColor, int textBgColor) {
        ToastHelper.getInstance().showCustomToast(this, msg, R.layout.toast_msg, R.id.txt_toast_message,
                Gravity.TOP, bgColor, textBgColor);
    }

    /**
     * Removes any pending run and resets the failure count, so each new polling starts from zero;
     * handler and runnable stay for reuse.
     */
    private void cancelTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        timerCount = 0;
    }

    private void initTimer() {
        // Cancelling first keeps a restart from leaving two repost chains queued at once.
        cancelTimer();
        if (handler == null) {
            // Handler() binds to the looper of the calling thread, and the runnable's callbacks
            // run on it.
            handler = new Handler();
        }
    }

    /**
     * Empty hook called once polling sees the network again; subclasses override it to resume
     * their work.
     */
    protected void netCanUse() {

    }

    /**
     * Show message once connected network
     *
     * @param msgId      message resource.
     * @param maxCount   number of checks before the network settings dialog is shown.
     */
    protected void startNetPolling(final int msgId, final int maxCount) {
        // Polls the presenter's cache availability: the first check runs at once, later checks run
        // every 1 200 ms. With maxCount 10 and no network, the dialog appears after the 10th
        // failed check, about 9 × 1.2 s = 10.8 s.
        initTimer();
        // The runnable is built only on the first call and captures that call's msgId and
        // maxCount. Later calls reuse them.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // With a null presenter the runnable returns without reposting, so polling
                    // stops silently.
                    BasePresenter presenter = getPresenter();
                    if (presenter != null) {
                        boolean isAvailable = presenter.isNetworkAvailable();
                        if (isAvailable == true) {
                            // On success polling is cancelled, a success toast is shown and
                            // netCanUse is called.
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            netCanUse();
                        } else {
                            SimpleCoreActivity.this.timerCount++;
                            if (SimpleCoreActivity.this.timerCount >= maxCount) {
                                cancelTimer();
                                // The last progress toast is hidden before the settings dialog
                                // opens.
                                cancelToast();
                                // Index 0 from openNetSettingDialog means the positive button and
                                // opens network settings; index 1 only closes the dialog.
                                openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel, SimpleCoreActivity.this, new DialogClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        switch (which) {
                                            case 0:
                                                openNetSetting();
                                                break;
                                            case 1:
                                                break;
                                        }

                                    }
                                });
                            } else {
                                showToast(msgId);
                                // Reposts this same runnable, so the chain continues until
                                // success, the check limit or cancelTimer.
                                handler.postDelayed(this, 1200L);
                            }
                        }
                    }
                }
            };
        }
        // Posting rather than calling run() directly means the first check happens on a later pass
        // of the message queue, not inside this call.
        handler.postDelayed(runnable, 0L);
    }

    /**
     * When the network can't connect show dialog
     */
    public void netUnable() {
        // Does nothing when the network is available or the presenter is null.
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            boolean isAvailable = presenter.isNetworkAvailable();
            if (isAvailable == false) {
                // The progress indicator is hidden so it doesn't stay behind the dialog.
                hideProgress();
                openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net, R.string.btn_open_net_cancel, SimpleCoreActivity.this, new DialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The positive choice destroys the current presenter work and then
                                // polls up to 10 times, showing the "opening network" message
                                // between checks.
                                getPresenter().destroy();
                                startNetPolling(R.string.net_unable_opening_net, 10);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * The network connection can't show message
     */
    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {

    }

    private void openNetSettingDialog(int title, int message, int positiveText, int negativeText, Context context,
                                      final DialogClickListener dialogClickListener) {
        // Skipped while the activity is finishing, since the dialog would need a window that is
        // going away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setTitle(title);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Exceptions from the positive callback are caught and printed; the
                        // negative callback below has no such guard.
                        dialogClickListener.onClick(dialog, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogClickListener.onClick(dialog, 1);
                }
            });
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {

                }
            });
            dialog.show();
        }

    }

    /**
     * Displays data requests failure message
     */
    public void requestDataFail(String message) {
        // Always hides the progress indicator; a null or empty message falls back to a generic
        // failure string.
        hideProgress();
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(message);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Subclasses override this; while it returns null, startNetPolling and netUnable skip
        // their checks.
        return null;
    }

    /**
     * Null until setRightText has loaded the right button.
     */
    public TextView getBtnRight() {
        return btnRight;
    }

    /**
     * Null until setRightPic has loaded the right image.
     */
    public ImageView getIvRight() {
        return ivRight;
    }
}
