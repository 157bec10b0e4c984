/*
 * Requests Android runtime permissions and routes each result to the callback supplied with its
 * request. requestPermissions asks only for permissions the app does not already hold. When any
 * are missing, it stores the listener in a static map keyed by the activity's hash code and a
 * request code. The activity must forward its onRequestPermissionsResult to the static method
 * here, which finds the listener, calls onGranted and onDenied with the split lists and removes
 * the entry. When nothing is missing, the listener is told that all were granted; below API 23, no
 * request is made and the listener is never called.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionController {
    /**
     * These request codes keep the storage request and the install-packages request apart, both in
     * the listener map and in the result callback.
     */
    private static final int REQUEST_CODE_STORAGE = 1;
    private static final int REQUEST_CODE_INSTALL_PACKAGES = 2;
    /**
     * Entries stay until a matching result removes them, and a second request with the same
     * activity and code replaces the earlier listener.
     */
    private static final Map<PermissionListenerIdentifier, RequestPermissionListener> permissionListeners = new HashMap<>();

    public interface RequestPermissionListener {
        void onDenied(List<String> deniedPermissions);

        void onGranted(List<String> grantedPermissions);
    }

    /**
     * The default listener finishes the activity if any requested permission is denied and does
     * nothing when permissions are granted.
     */
    public static RequestPermissionListener generateDefaultListener(final Activity activity){
        return new RequestPermissionListener() {
            @Override
            public void onDenied(List<String> deniedPermissions) {
                activity.finish();
            }

            @Override
            public void onGranted(List<String> grantedPermissions) {

            }
        };
    }


    /**
     * Asks for external storage read and write; the activity closes if either is denied.
     */
    public static void requestBasePermissions(final Activity activity){
        requestPermissions(activity,REQUEST_CODE_STORAGE,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},generateDefaultListener(activity));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void requestInstallPackages(Activity activity,RequestPermissionListener listener){
        requestPermissions(activity,REQUEST_CODE_INSTALL_PACKAGES,new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},listener);
    }








    private static void requestPermissions(Activity activity, int requestCode, String[] permissions,RequestPermissionListener listener){
        // Returns before any listener call, so callers get no callback on these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下无需动态申请权限
            return;
        }

        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(permission);
            }
        }

        //当获取不到特权时
        if (!needRequestPermissions.isEmpty()) {
            //请求获取特权
            ActivityCompat.requestPermissions(activity, needRequestPermissions.toArray(new String[needRequestPermissions.size()]), requestCode);
            // The result arrives later through onRequestPermissionsResult, which can only find
            // this listener if the same activity and request code are passed back.
            addPermissionListener(new PermissionListenerIdentifier(activity,requestCode),listener);
        } else {
            // All requested permissions are reported, since every one is already held.
            listener.onGranted(Arrays.asList(permissions));
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        // permissions and grantResults are parallel arrays; an empty grantResults produces no
        // callbacks, but the listener is still removed.
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }else {
                grantedList.add(permissions[i]);
            }
        }

        RequestPermissionListener listener = getPermissionListener(new PermissionListenerIdentifier(activity, requestCode));
        if(listener != null){
            // A mixed result calls onGranted first, then onDenied; with the default listener the
            // activity therefore finishes after the grant callback.
            if(!grantedList.isEmpty()){
                listener.onGranted(grantedList);
            }
            if(!deniedList.isEmpty()){
                listener.onDenied(deniedList);
            }
        }
        // Removal runs even when no listener was found, so a result with an unknown code is simply
        // ignored.
        removePermissionListener(new PermissionListenerIdentifier(activity,requestCode));
    }


    private static void addPermissionListener(PermissionListenerIdentifier permissionListenerIdentifier, RequestPermissionListener listener){
        permissionListeners.put(permissionListenerIdentifier, listener);
    }

    private static RequestPermissionListener getPermissionListener(PermissionListenerIdentifier permissionListenerIdentifier) {
        return permissionListeners.get(permissionListenerIdentifier);
    }

    private static void removePermissionListener(PermissionListenerIdentifier permissionListenerIdentifier) {
        permissionListeners.remove(permissionListenerIdentifier);
    }



    
    /**
     * Map key that pairs an activity's hash code with a request code. equals compares both fields,
     * so a fresh instance built for the same activity and code finds the stored listener.
     */
    private static class PermissionListenerIdentifier{
        private int mActivityHashCode;
        private int mRequestCode;

        private PermissionListenerIdentifier(Activity activity,int requestCode){
            this.mActivityHashCode = activity.hashCode();
            this.mRequestCode = requestCode;
        }

        @Override
        public int hashCode() {
            int result = mActivityHashCode;
            // Both branches give the same value, because Integer.hashCode(int) returns the int
            // itself; e.g. an activity hash of 100 and request code 2 give 3102.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                result = 31 * result + Integer.hashCode(mRequestCode);
            }else{
                result = 31 * result + mRequestCode;
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }else if(obj != null && obj instanceof PermissionListenerIdentifier){
                PermissionListenerIdentifier listenerIdentifier = (PermissionListenerIdentifier)obj;
                return listenerIdentifier.mActivityHashCode == this.mActivityHashCode && listenerIdentifier.mRequestCode == this.mRequestCode;
            }else {
                return false;
            }
        }
    }
}
