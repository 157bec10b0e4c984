/*
 * Exposes the Baidu mobstat StatService to React Native as the module BaiduMJT. start must run
 * first: it asks for external storage read and write permissions, and only after both are granted
 * does it apply the options map through doStart, start the SDK and resolve the promise. The event
 * methods check the shared mHasPermission flag and do nothing until start has succeeded, while
 * pageStart and pageEnd forward without that check. Attribute maps are reduced to their
 * string-valued entries before they reach the SDK.
 */
package im.shimo.baidumjt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RNBaiduMjtModule extends ReactContextBaseJavaModule {
  /**
   * Error codes sent to JavaScript for a failing callback, for denied permissions and for a
   * missing current activity.
   */
  private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
  private static final String E_PERMISSIONS_MISSING = "E_PERMISSIONS_MISSING";
  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";

  private ReactApplicationContext mContext;
  private Promise mPromise;
  /**
   * Set just before doStart runs, once permissions are granted; the event methods check it.
   */
  private boolean mHasPermission = false;

  public RNBaiduMjtModule(ReactApplicationContext reactContext) {
    super(reactContext);//required by React Native
    mContext = reactContext;
  }

  @Override
  public
  String getName() {
    return "BaiduMJT";//return the name of module
  }

  @ReactMethod
  public void start(final ReadableMap common, final Promise promise) {
    // With no current activity the promise is rejected.
    Activity currentActivity = getCurrentActivity();
    if (currentActivity != null) {
      // The callback runs at once if both permissions are already granted, or otherwise after the
      // user's answer.
      permissionsCheck(currentActivity, promise, Arrays.asList(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      ), new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          // Because it is set before doStart, the flag stays true even when doStart throws and the
          // promise is rejected with E_CALLBACK_ERROR.
          mHasPermission = true;
          doStart(common);
          promise.resolve(null);
          return null;
        }
      });
    } else {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
    }
  }

  @ReactMethod
  public void logEvent(String eventId, String eventLabel, ReadableMap attributes) {

    if (!mHasPermission) {
      return;
    }

    // A null attributes map is passed on to the SDK as null.
    StatService.onEvent(mContext, eventId, eventLabel, 1, toStringHashMap(attributes));
  }

  @ReactMethod
  public void logEventWithDurationTime(String eventId, String eventLabel, int duration, ReadableMap attributes) {

    if (!mHasPermission) {
      return;
    }

    StatService.onEventDuration(mContext, eventId, eventLabel, duration, toStringHashMap(attributes));
  }

  @ReactMethod
  public void eventStart(String eventId, String eventLabel) {

    if (!mHasPermission) {
      return;
    }

    // Begins a timed event that is paired with eventEnd using the same id and label.
    StatService.onEventStart(mContext, eventId, eventLabel);
  }

  @ReactMethod
  public void eventEnd(String eventId, String eventLabel, ReadableMap attributes) {

    if (!mHasPermission) {
      return;
    }

    StatService.onEventEnd(mContext, eventId, eventLabel, toStringHashMap(attributes));
  }

  @ReactMethod
  public void pageStart(String pageName) {

    // Unlike the event methods, page tracking does not check mHasPermission, so it forwards calls
    // even before start.
    StatService.onPageStart(mContext, pageName);
  }

  @ReactMethod
  public void pageEnd(String pageName) {

    StatService.onPageEnd(mContext, pageName);
  }

  /**
   * Applies only the keys present in common, leaving the others unset, and then always calls
   * StatService.start last.
   */
  private void doStart(ReadableMap common) {
    if (common.hasKey("channel")) {
      StatService.setAppChannel(mContext, common.getString("channel"), true);
    }

    if (common.hasKey("enableExceptionLog")) {
      StatService.setOn(mContext, common.getInt("enableExceptionLog"));
    }

    if (common.hasKey("sessionResumeInterval")) {
      StatService.setSessionTimeOut(common.getInt("sessionResumeInterval"));
    }

    if (common.hasKey("logSendInterval")) {
      StatService.setLogSenderDelayed(common.getInt("logSendInterval"));
    }

    if (common.hasKey("logStrategy")) {
      int strategy = common.getInt("logStrategy");

      // Maps logStrategy 2 to a time interval, 1 to once a day and any other value to app start,
      // e.g. 5 selects APP_START; the raw number is also passed as the third argument.
      if(strategy == 2){
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.SET_TIME_INTERVAL, strategy);
      }else if(strategy == 1){
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.ONCE_A_DAY, strategy);
      }else{
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.APP_START, strategy);
      }
    }

    if (common.hasKey("enableDebug")) {
      StatService.setDebugOn(common.getBoolean("enableDebug"));
    }

    if (common.hasKey("appKey")) {
      StatService.setAppKey(common.getString("appKey"));
    }

    StatService.start(mContext);
  }

  /**
   * Keeps only String values, so numbers, booleans and nested maps are dropped; e.g. {a:'x', b:2}
   * gives {a=x}. The cast requires the bridge to pass a ReadableNativeMap.
   */
  private HashMap<String, String> toStringHashMap(ReadableMap readableMap) {
    if (readableMap == null)
      return null;

    HashMap<String, String> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : ((ReadableNativeMap) readableMap).toHashMap().entrySet()) {
      if (entry.getValue() instanceof String)
        result.put(entry.getKey(), (String) entry.getValue());
    }
    return result;
  }

  /**
   * Collects each permission not yet granted; with none missing the callback runs at once,
   * otherwise they are requested under request code 1.
   */
  private void permissionsCheck(Activity activity, final Promise promise, List<String> requiredPermissions, final Callable<Void> callback) {
    List<String> missingPermissions = new ArrayList<>();

    for (String permission : requiredPermissions) {
      int status = ActivityCompat.checkSelfPermission(activity, permission);
      if (status != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }

    if (!missingPermissions.isEmpty()) {
      ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
          // Any denied result rejects the promise and returns; the callback runs only when no
          // result is denied, which includes an empty result array.
          if (requestCode == 1) {
            for (int grantResult : grantResults) {
              if (grantResult == PackageManager.PERMISSION_DENIED) {
                promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
                return true;
              }
            }

            try {
              callback.call();
            } catch (Exception e) {
              // Exceptions from the callback, including those from doStart, reject the promise
              // with E_CALLBACK_ERROR instead of propagating.
              promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
            }
          }

          return true;
        }
      });

      return;
    }

    try {
      // All permissions are already granted, so the callback runs on the calling thread.
      callback.call();
    } catch (Exception e) {
      promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
    }
  }
}
