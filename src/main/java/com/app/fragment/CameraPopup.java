/*
 * Lets the user choose an avatar image from the camera or the album through an
 * AvatarPickerPresenter that is created on first use. showPicker stores the caller's callback and
 * class in the picker, then shows either a bottom popup menu or a list dialog. Each choice calls
 * takePhoto or pickImage on that picker, and the popup's optional extra button calls the
 * subclass's onNormalSelected. Coolpad models and screens with virtual keys get the alternate
 * popup layout.
 */
package com.app.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.controller.DataCallback;
import com.app.presenter.AvatarPickerPresenter;
import com.app.util.LogUtil;
import com.app.view.CameraView;
import com.base.app.edu.R;

/**
 * 拍照的弹窗，目前针对coolpad专门有开发
 *
 */
public abstract class CameraPopup extends NetworkBaseActivity implements CameraView {

    /**
     * Mode values for showPicker; any other value stores the callback but shows nothing.
     */
    protected final int MODE_POPUP = 0;
    protected final int MODE_DIALOG = 1;

    protected AvatarPickerPresenter photoPicker = null;
    private boolean showNormalButton = true;

    /**
     * Creates the picker once with scale 1.0; the menu and dialog handlers use photoPicker
     * directly, so showPicker has to run before them.
     */
    private void ensurePicker() {
        if (photoPicker == null) {
            photoPicker = new AvatarPickerPresenter(this, getActivity());
            photoPicker.setScale(1.0F);
        }
    }

    /**
     * Read when the popup is built, so it must be set before showTakePictureMenu runs.
     */
    public void setShowNormalButton(boolean flag) {
        showNormalButton = flag;
    }

    public void showPicker(DataCallback<String> callback, Class<?> clz, int mode) {
        ensurePicker();
        photoPicker.setCallback(callback, clz);

        if (mode == MODE_DIALOG) {
            showTakePictureDialog();
        } else if (mode == MODE_POPUP) {
            showTakePictureMenu();
        }
    }

    protected abstract void onNormalSelected();

    @TargetApi(17)
    private boolean hasVirtualKeys(WindowManager windowManager) {
        boolean result = false;
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        result = ((realWidth - displayWidth) > 0)
                || ((realHeight - displayHeight) > 0);

        return result;
    }

    public void showTakePictureMenu() {

        // The Coolpad check comes first; other devices switch to the same alternate layout only
        // when virtual keys are detected.
        int layoutId = R.layout.camera_pop_menu_normal;
        if (Build.MODEL.contains("Coolpad")) {
            LogUtil.error("XX", "傻逼酷派型号: " + Build.MODEL);
            layoutId = R.layout.camera_pop_menu_coolpad;
        } else if (hasVirtualKeys((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))) {
            LogUtil.error("XX", "有虚拟按键");
            layoutId = R.layout.camera_pop_menu_coolpad;
        }

        View view = View.inflate(getActivity(), layoutId, null);
        final Button btn_camera = (Button) view.findViewById(R.id.btn_camera_pop_camera);
        final Button btn_album = (Button) view.findViewById(R.id.btn_camera_pop_album);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_camera_pop_cancel);
        final Button btn_normal = (Button) view.findViewById(R.id.btn_camera_pop_normal);

        if (!showNormalButton) {
            btn_normal.setVisibility(View.GONE);
        }

        // The popup is sized to the whole screen so its translucent background covers the page
        // beneath.
        int width =  getResources().getDisplayMetrics().widthPixels;
        int heigth =  getResources().getDisplayMetrics().heightPixels;


        final PopupWindow popupWindow = new PopupWindow(view, width,
                heigth);
        popupWindow.setAnimationStyle(R.style.animation_camera_pop_menu);

        popupWindow.setFocusable(true);
        // Focusable so the popup takes input; touches outside it do not close it.
        popupWindow.setOutsideTouchable(false);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v == btn_camera) {
                    photoPicker.takePhoto();
                } else if (v == btn_album) {
                    photoPicker.pickImage();
                } else if (v == btn_cancel) {
                } else if (v == btn_normal) {
                    onNormalSelected();
                }
                // Every button, including cancel, closes the popup after its action.
                popupWindow.dismiss();
            }
        };

        btn_camera.setOnClickListener(listener);
        btn_album.setOnClickListener(listener);
        btn_cancel.setOnClickListener(listener);
        btn_normal.setOnClickListener(listener);

        //为了重写背景，增加此句
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Anchored to this screen's root view at the bottom centre.
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    public void showTakePictureDialog() {
        // Item positions from array_takepic map to 0 camera, 1 album and 2 cancel. Choosing any
        // item closes the list, and setCancelable(false) keeps Back from closing it.
        String items[] = this.getResources().getStringArray(R.array.array_takepic);
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        photoPicker.takePhoto();
                        break;
                    case 1:
                        photoPicker.pickImage();
                        break;
                    case 2:
                        dialog.cancel();
                        break;
                }
            }
        }).setCancelable(false).show();
    }
}
