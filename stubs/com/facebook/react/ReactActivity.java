// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * The host activity: builds the React context with the modules of the Application's packages, keeps it
 * told of the current activity, and keeps a module's permission listener until the result comes.
 * No JS engine, views or UI manager.
 */
public abstract class ReactActivity extends Activity implements PermissionAwareActivity {
    private ReactApplicationContext mReactContext;
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactContext = new ReactApplicationContext(getApplicationContext());
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getPackages()) {
            mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        mReactContext.setCurrentActivity(null);
        super.onDestroy();
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
