/*
 * Hooks a presenter and a set of CoreWidget components into the fragment lifecycle, and adds
 * helpers for starting activities with a Serializable bean, a loading dialog, toasts and Umeng
 * page analytics. onCreate builds the presenter through createPresenter. onActivityCreated then
 * creates the single widget, adds it to the shared widget set, hands it the host activity's intent
 * and finally calls onPostInit, where subclasses load their data. Lifecycle callbacks, new intents
 * and key events are then forwarded to every registered widget. The activity field is set in
 * onAttach and is used by page starts, the loading dialog and toasts, so those calls need an
 * attached fragment.
 */
package com.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.core.R;
import com.app.model.base.BaseBean;
import com.app.presenter.BasePresenter;
import com.app.ui.ToastHelper;
import com.app.util.LogUtil;
import com.app.widget.CoreWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Created in initPresenter and released and nulled in onDestroy, so each lifecycle callback
     * checks it for null.
     */
    private BasePresenter presenter = null;

    /** 加载中对话框 */
    private ProgressDialog loadingDialog = null;

    /**
     * Host activity captured in onAttach; it stays null until attach, and every method that uses
     * it as a Context depends on that.
     */
    protected Activity activity = null;

    /**
     * The one widget from createWidget; it is null when the subclass does not override
     * createWidget.
     */
    private CoreWidget widget = null;
    /**
     * Every registered widget, created lazily by addWidget; as a HashSet it iterates in hash
     * order, not in the order widgets were added.
     */
    private Set<CoreWidget> widgets = null;

    private ViewCallback listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView, so subclasses can use the presenter while
        // building their views.
        initPresenter(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are set up here, not in onCreate, because initWidgets reads
        // getActivity().getIntent().
        initWidgets(savedInstanceState);
    }

    /**
     * 获取页面名称
     *
     * @return 页面名称
     */
    public String getPageName() {
        // The fully qualified class name serves as the analytics page name, for example
        // com.app.fragment.CourseListFragment.
        return getClass().getName();
    }

    /**
     * 初始化presenter
     */
    protected void initPresenter(Bundle savedInstanceState) {
        // createPresenter may return null; the lifecycle methods guard against that.
        presenter = createPresenter();
        if (null != widget)
            presenter = widget.getPresenter();
    }

    /**
     * 初始化组件
     */
    protected void initWidgets(Bundle savedInstanceState) {

        widget = createWidget();
        // addWidget creates the set even when widget is null, so widgets is non-null from here on
        // and the loops below can run over an empty set.
        addWidget(widget);

        // The widget sees the intent that launched the host activity, not the fragment arguments.
        if (null != widget)
            widget.handleResult(getActivity().getIntent());

        // Called last, so subclass loading code can rely on the presenter and widgets already
        // existing.
        onPostInit();
    }

    /**
     * 加载数据
     */
    protected void onPostInit() {
    }

    /**
     * 进入页面
     *
     * @param clz 要进入的页面
     */
    public void startPage(Class<? extends Activity> clz) {
        startPage(clz, null);
    }

    /**
     * 进入页面
     *
     * @param clz  要进入的页面
     * @param bean 参数数据
     */
    public void startPage(Class<? extends Activity> clz, BaseBean bean) {
        // A flags value of -1 means "leave the intent flags unset".
        startPage(clz, bean, -1);
    }

    /**
     * 进入页面
     *
     * @param clz   要进入的页面
     * @param bean  参数数据
     * @param flags 启动标识
     */
    public void startPage(Class<? extends Activity> clz, BaseBean bean, int flags) {

        Intent intent = new Intent();

        // The bean goes under the key "param", the same key parseParam reads back.
        if (null != bean) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", bean);
            intent.putExtras(bundle);
        }

        // Any value of 0 or more replaces all flags through setFlags; for example 0 clears them,
        // while -1 leaves them untouched.
        if (flags > -1)
            intent.setFlags(flags);

        // Uses the attached activity as the Context, so this fails before onAttach.
        intent.setClass(activity, clz);
        startActivity(intent);
    }

    /**
     * Packs the bean the same way as startPage, but applies no flags; the result arrives in this
     * fragment's onActivityResult with the same requestCode.
     */
    public void startPageForResult(Class<? extends Activity> clz, BaseBean bean, int requestCode) {

        Intent intent = new Intent();

        if (null != bean) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", bean);
            intent.putExtras(bundle);
        }

        intent.setClass(activity, clz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 获取启动参数
     *
     * @param <T> 参数类型
     * @return 参数对象
     */
    public <T> T getParam() {
        // Reads the host activity's launch intent, so every fragment in that activity sees the
        // same param.
        return parseParam(activity.getIntent());
    }



    /**
     * The cast is unchecked: a stored object of another type surfaces as a ClassCastException at
     * the caller's assignment. Returns null when there are no extras or no "param" entry.
     */
    public <T> T parseParam(Intent intent) {

        Bundle bd = intent.getExtras();
        if (null != bd) {
            Serializable param = bd.getSerializable("param");
            if (null != param)
                return (T) param;
        }

        return null;
    }

    /**
     * 创建Presenter
     *
     * @return Presenter
     */
    protected abstract BasePresenter createPresenter();

    /**
     * 根据资源id返回资源文本
     *
     * @param resId 资源id
     * @return 文本
     */
    protected String getStringById(int resId) {
        return getString(resId);
    }

    /**
     * 显示加载的动画
     *
     * @param message   message can be null
     * @param layoutId  custom layout id, otherwise input -1
     * @param canCancel can be cancelable
     */
    public void showLoadingDialog(String message, int layoutId,
                                  boolean canCancel) {

        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }

        // Closes any earlier dialog first, so at most one loading dialog is referenced at a time.
        dismissLoading();

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(canCancel);
        loadingDialog.show();

        // With a custom layout, the content is replaced after show() and the window background
        // becomes a transparent ColorDrawable. The layout must contain a TextView with id message
        // whenever message is non-empty.
        if (layoutId != -1) {
            loadingDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable());
            loadingDialog.setContentView(layoutId);
            if (!TextUtils.isEmpty(message)) {
                TextView messageTextView = (TextView) loadingDialog
                        .findViewById(R.id.message);
                messageTextView.setText(message);
                messageTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据字符串Id显示加载的动画
     */
    protected void showLoadingById(int resId) {
        showLoading(getStringById(resId));
    }

    /**
     * 显示加载的动画
     */
    public void showLoading(String message) {
        // The default dialog layout is used, and it cannot be cancelled by the user.
        showLoadingDialog(message, -1, false);
    }

    /**
     * 隐藏加载动画
     */
    public void dismissLoading() {

        // Dismisses only a dialog that is showing, and only while the activity is alive; an
        // exception from dismiss is swallowed and printed only in debug builds.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            try {
                if (!activity.isFinishing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (Exception e) {
                if (LogUtil.DEBUG)
                    e.printStackTrace();
            }
        }
        // The reference is cleared in every case, so a second call does nothing.
        loadingDialog = null;
    }

    /**
     * 销毁页面组件
     */
    public void destroyWidgets() {
    	if (null != widgets) {
			for (CoreWidget wiget : widgets) {
				wiget.onRefresh();
			}
		}
    }

    @Override
    public void onPause() {
        super.onPause();

        // A toast still on screen is cancelled when the page pauses.
        cancelToast();

        if (null != presenter)
            presenter.onResume();

        // Paired with onPageStart in onResume so the analytics page span covers the visible
        // period.
        MobclickAgent.onPageEnd(getPageName());

        if (null != widgets) {
            for (CoreWidget wiget : widgets) {
                wiget.onResume();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding or showing a fragment does not trigger onPause/onResume, so page end and start
        // are reported here as well.
        if (hidden)
            MobclickAgent.onPageEnd(getPageName());
        else
            MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != presenter)
            presenter.onPause();

        MobclickAgent.onPageStart(getPageName());

        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the presenter before any widget teardown; nulling it also turns off the
        // null-checked presenter calls.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
        
        destroyWidgets();

        // Each registered widget clears its views after destroyWidgets has run.
        if (null != widgets) {
            for (CoreWidget wiget : widgets) {
                wiget.clearViews();
            }
        }
    }

    /**
     * Passes a new intent to every registered widget; nothing happens before initWidgets has run.
     */
    public void dispatchIntent(Intent intent) {

        if (null != widgets) {
            for (CoreWidget iWedget : widgets) {
                iWedget.handleIntent(intent);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != widgets) {
            for (CoreWidget wiget : widgets) {
                wiget.onStart();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建组件
     *
     * @return 单个组件
     */
    protected CoreWidget createWidget() {
        // By default there is no widget; subclasses override this to supply one.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (null != widgets) {
            for (CoreWidget wiget : widgets) {
                wiget.onStop();
            }
        }
    }

    /**
     * 添加组件
     *
     * @param iWedget 组件
     */
    protected void addWidget(CoreWidget iWedget) {

        if (null == widgets)
            widgets = new HashSet<CoreWidget>();

        // A null widget is ignored, and the same widget is stored only once.
        if (null != iWedget && !widgets.contains(iWedget))
            widgets.add(iWedget);
    }

    // 根据资源Id弹出Toast
    public void showToast(int resId) {
        showToast(getStringById(resId));
    }

    // 弹出Toast
    public void showToast(String message) {
        // Uses the activity field as the Context, so it needs an attached fragment.
        ToastHelper.getInstance().showToast(activity, message);
    }

    protected void cancelToast() {
        ToastHelper.getInstance().cancel();
    }

    /**
     * 用于请求数据结束后关闭loading，需要的子类自行重写
     */
    public void requestDataFinish() {
        // Subclasses that override this should call super so the loading dialog still closes.
        dismissLoading();
    }

    public void setOnResultListener(ViewCallback listener) {
        this.listener = listener;
    }

    /**
     * 组件的键盘按下事件
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        // Every widget receives the key event. Once one widget returns true, that result sticks
        // and the return values of later widgets are ignored. For example, widgets answering
        // false, true, false give true. The order follows HashSet iteration.
        if (null != widgets) {
            boolean isOpenProcessed = false;
            for (CoreWidget iWedget : widgets) {
                if (isOpenProcessed)
                    iWedget.onKeyDown(keyCode, event);
                else
                    isOpenProcessed = iWedget.onKeyDown(keyCode, event);
            }
            return isOpenProcessed;
        }

        return false;
    }

    /**
     * 组件的键盘抬起事件
     */
    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        // Same rule as dispatchKeyDown: all widgets see the event, and the result is true if any
        // widget consumed it.
        if (null != widgets) {
            boolean isOpenProcessed = false;
            for (CoreWidget iWedget : widgets) {
                if (isOpenProcessed)
                    iWedget.onKeyUp(keyCode, event);
                else
                    isOpenProcessed = iWedget.onKeyUp(keyCode, event);
            }
            return isOpenProcessed;
        }

        return false;
    }
}
