/*
 * Compares the installed versionCode with the last one saved under VERSION_KEY in the default
 * SharedPreferences, and saves the installed code when it is higher.
 */
package com.belvodor.app.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.belvodor.app.callback.VersionView;

/**
 * 版本更新
 */
public class VersionPresenter extends BasePresenter {

    private VersionView view;

    public VersionPresenter(VersionView view) {
        this.view = view;
    }

    /**
     * 检查版本更新
     *
     * @return false表示不是更新版本，true表示更新版本
     */
    public boolean checkVersionUpdate(Activity act) {
        boolean isVersionUpdate = true;
        String pkName = act.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(pkName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup returns true and leaves the stored code unchanged.
            return isVersionUpdate;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
        // A missing key reads as 0. For example, with 5 stored and 6 installed, 6 is written and
        // true is returned, and a later call with 6 installed returns false.
        int versionKey = sp.getInt("VERSION_KEY", 0);
        if (versionCode > versionKey) {
            // commit writes synchronously, so the next check already sees the new code.
            sp.edit().putInt("VERSION_KEY", versionCode).commit();
        } else {
            isVersionUpdate = false;
        }

        return isVersionUpdate;
    }

    @Override
    public void release() {

    }

    @Override
    public BaseView getView() {
        return view;
    }

}
