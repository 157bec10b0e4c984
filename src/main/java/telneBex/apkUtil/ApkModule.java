/*
 * Exposes app and screen helpers to JS as the React Native module "ApkModule". Most methods pass a
 * Util result back through a Promise. openApk returns nothing and ignores its failures.
 * getFullHeight measures the full display height, subtracts the status bar and converts the result
 * to dp.
 */
package telneBex.apkUtil;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalrinex.MainActivity;

import util.Util;

public class ApkModule extends ReactContextBaseJavaModule {

    public ApkModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public boolean canOverrideExistingModule() {

        // Returning true lets this module replace an already registered module with the same name.
        return true;
    }

    @Override
    public String getName() {
        // Name under which JS finds this module in NativeModules.
        return "ApkModule";
    }

    @ReactMethod
    public void isAppInstalled(String packageName, Promise promise){
        try {
            promise.resolve(Util.isAppInstalled(packageName));
        } catch (Exception e) {

            // Rejects with the code string "false" instead of the exception, so JS sees no error
            // detail.
            promise.reject("false");
        }
    }

    @ReactMethod
    public void openApk(String filePath) {
        try {
            // No promise or callback, so JS cannot tell whether the APK opened.
            Util.openApk(filePath);
        } catch (Exception e) {

        }
    }

    //判断是否是由虚拟按键
    @ReactMethod
    public void isNavigationBarExist(Promise promise) {
        try {
            promise.resolve(Util.isNavigationBarExist());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    //获取去除状态栏后的全屏高度
    @ReactMethod
    public void getFullHeight(Promise promise) {
        try {
            // Uses the main activity's application context, so this fails with a rejection if that
            // activity is not available.
            Context actcontext = MainActivity.getMainActivity().getApplicationContext();
            DisplayMetrics dm= new DisplayMetrics();
            ((WindowManager) actcontext
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRealMetrics(dm);
            // getRealMetrics includes the navigation bar area, unlike getMetrics.
            int height = dm.heightPixels;  //全屏高度，包括虚拟按键
            int statusBarHeight = Util.getStatusBarHeight(actcontext);
            // The pixel difference goes to Util.px2dip, e.g. 2340 px minus an 80 px status bar
            // passes 2260.
            promise.resolve(Util.px2dip(actcontext, height-statusBarHeight));

        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
