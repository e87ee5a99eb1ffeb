/*
 * Lets a subclass get an image from the camera or the album, handing capture and result delivery
 * to an AvatarPickerPresenter. takePicture creates the presenter and passes it to
 * setActivityResult, stores the caller's callback and target class, and then shows either a
 * full-screen bottom popup menu or a non-cancelable list dialog. When camera is picked from the
 * menu on Android 6.0 or later, the camera permission is requested first. The photo is taken only
 * once onRequestPermissionsResult sees that permission granted. selectAlbum and camera skip the
 * chooser and use the presenter that must already exist.
 */
package com.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.presenter.AvatarPickerPresenter;
import com.app.view.CameraView;

/**
 * 拍照选择界面
 */
public abstract class CameraActivity extends SimpleCoreActivity implements CameraView {
    /**
     * Only the camera permission is requested; the album path asks for nothing here.
     */
    private String[] perms = {Manifest.permission.CAMERA};
    /**
     * onRequestPermissionsResult matches this code to tell this camera request apart from others.
     */
    private final int PERMS_REQUEST_CODE = 200;
    // 拍照方式
    protected final int CAMERA_STYLE_MENU = 0;
    /**
     * takePicture compares its style argument with these two values; any other value stores the
     * callback but shows no chooser.
     */
    protected final int CAMERA_STYLE_DIALOG = 1;
    /**
     * Created lazily by initPresenter or getPresenter, but only initPresenter also passes it to
     * setActivityResult.
     */
    private AvatarPickerPresenter cameraPresenter = null;

    /**
     * 拍照入口
     *
     * @param callback  回调接口
     * @param targetObj 其他参数传递
     * @param style     菜单风格 CAMERA_STYLE_MENU:屏幕底部菜单形式 CAMERA_STYLE_DIALOG:选择框形式
     */
    public void takePicture(DataCallback<String> callback, Class<?> targetObj,
                            int style) {
        // Comes before setCallback because this entry point is the one that makes sure the
        // presenter exists.
        initPresenter();

        cameraPresenter.setCallback(callback, targetObj);
        if (style == CAMERA_STYLE_DIALOG) {
            showTakePictureDialog();
        } else if (style == CAMERA_STYLE_MENU) {
            showTakePictureMenu();
        }

    }

    /**
     * 相册选择
     */
    public void selectAlbum(DataCallback<String> callback, Class<?> targetObj) {

        // Expects cameraPresenter to exist already, created earlier by takePicture or
        // getPresenter.
        cameraPresenter.setCallback(callback, targetObj);

        cameraPresenter.pickImage();
    }

    /**
     * 拍照
     */
    public void camera(DataCallback<String> callback, Class<?> targetObj) {
        cameraPresenter.setCallback(callback, targetObj);
        cameraPresenter.takePhoto();
    }

    /**
     * 显示底部菜单
     */
    public void showTakePictureMenu() {
        // 获取容纳Activity所有element的最顶层layout
        final View rootview = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // 初始化view
        View view = View.inflate(CameraActivity.this, R.layout.camera_pop_menu, null);
        final Button btnCamera = (Button) view.findViewById(R.id.btn_camera_pop_camera);
        final Button btnAlbum = (Button) view.findViewById(R.id.btn_camera_pop_album);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_camera_pop_cancel);
        // 屏幕大小
        int w = getResources().getDisplayMetrics().widthPixels;
        // Width and height are the full screen, so the popup's translucent background covers the
        // whole activity behind the menu.
        int h = getResources().getDisplayMetrics().heightPixels;
        // 弹出框
        final PopupWindow popWindow = new PopupWindow(view, w, h);
        // 初始化
        popWindow.setAnimationStyle(R.style.animation_camera_pop_menu);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);

        // 菜单选项点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnCamera) {
                    //判断android版本，兼容6.0系统动态请求权限
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // On API 23 and later the photo is not taken here; it waits for
                        // onRequestPermissionsResult with PERMS_REQUEST_CODE.
                        requestPermissions(perms, PERMS_REQUEST_CODE);
                    } else {
                        cameraPresenter.takePhoto();
                    }
                } else if (v == btnAlbum) {
                    cameraPresenter.pickImage();
                } else if (v == btnCancel) {
                    // do nothing
                }
                // Every button, cancel included, closes the menu after starting its action.
                popWindow.dismiss();
            }
        };

        // 设置点击事件
        btnCamera.setOnClickListener(clickListener);
        btnAlbum.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        // 设置弹出框背景色(半透明)
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // 显示在底部
        popWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 显示Dialog
     */
    public void showTakePictureDialog() {

        // Items are handled by position: index 0 takes a photo, 1 picks from the album, 2 cancels,
        // so the string array must keep that order.
        String[] items = getResources().getStringArray(R.array.array_takepic);
        new AlertDialog.Builder(CameraActivity.this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                cameraPresenter.takePhoto();
                                break;
                            case 1:
                                cameraPresenter.pickImage();
                                break;
                            case 2:
                                // setCancelable(false) blocks back and outside taps, so this third
                                // item is the only way out without a pick, and only it calls
                                // notifyCancel.
                                dialog.cancel();
                                cameraPresenter.notifyCancel();
                                break;
                        }
                    }
                }).setCancelable(false)
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        //针对动态获取权限进行相关处理
        switch (requestCode) {
            case PERMS_REQUEST_CODE: {
                // 判断权限是否通过, 通过则拍照,未通过则提示没有权限
                boolean perm = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (perm) {
                    cameraPresenter.takePhoto();
                } else {
                    showToast(com.app.core.R.string.no_permissions);
                }
            }
            break;
            default:
                break;
        }
    }

    private void initPresenter() {
        if (null == cameraPresenter) {
            cameraPresenter = new AvatarPickerPresenter(this, CameraActivity.this);
            // setActivityResult runs only on this creation path; a presenter first made by
            // getPresenter never reaches this call.
            setActivityResult(cameraPresenter);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (null == cameraPresenter) {
            cameraPresenter = new AvatarPickerPresenter(this, CameraActivity.this);
        }
        return cameraPresenter;
    }
}
