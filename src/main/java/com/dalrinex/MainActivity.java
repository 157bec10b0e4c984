/*
 * Starts the React Native screen. Before JS loads, it drops the hot-update bundle if the previous
 * start never reached JS. It then stores itself for static helpers such as Util, asks
 * PermissionController for the base permissions and passes the dialog's answer back to it.
 */
package com.dalrinex;

import android.os.Bundle;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.facebook.react.ReactActivity;

import startCheck.StartCheck;
import util.PermissionController;

public class MainActivity extends ReactActivity {
    /**
     * Set in onCreate and not cleared here, so it holds the last created MainActivity; helpers
     * that read it need one created first.
     */
    private static MainActivity mainActivity;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 上次启动没有走到 JS 的 startCheck.deleteFile: 热更新的 JS 包可能有问题，删掉它，用内置的包
        if (!StartCheck.checkJsStart(this)) {
            ReactNativeAutoUpdater.deleteJsBundle(this);
        }
        // The bundle must be gone before super.onCreate, where the React host begins loading JS.
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // StartTest shows the outcome: unless both storage permissions are granted, the activity
        // finishes.
        PermissionController.requestBasePermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
