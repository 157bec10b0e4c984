package com.dalrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the device does and plays JavaScript: calls modules by their JS names, takes events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MainActivity activity;
    protected ReactContext reactContext;
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Before
    public void startApp() throws ReflectiveOperationException {
        // FileProvider keeps the storage roots it first saw for the whole JVM; Robolectric gives each test new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup() runs create, start and resume, so MainActivity has already put up its storage
        // request. Tests answer it with answerPermissions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = activity.getCurrentReactContext();
        // Every device event is queued with its name, and awaitEvent takes them in arrival order.
        reactContext.setDeviceEventEmitter((eventName, data) -> events.add(new Object[]{eventName, data}));
    }

    /** Answers the permission dialog that is up, as a person's taps do: what is granted holds, and the activity gets the result. */
    protected static void answerPermissions(Activity target, int... results) {
        // Results are matched to the requested names by index, so pass one result per requested
        // permission.
        Intent dialog = shadowOf(target).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (int i = 0; i < names.length; i++) {
            // Only granted permissions are recorded as held. Denied ones stay missing and are
            // asked again by the next request.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(target).grantPermissions(names[i]);
            }
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivered through the activity's result path, so onRequestPermissionsResult runs as it
        // does on a device.
        shadowOf(target).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    protected static void assertInstallerFor(File apk, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Only the file name follows the provider's download path, so the apk must lie directly in
        // the cache directory.
        assertEquals("content://com.dalrinex.provider/download/" + apk.getName(), intent.getDataString());
    }

    /** What the method's promise resolves; a rejection throws. */
    protected Object call(String module, String method, Object... args) throws Exception {
        // Waits at most 10 seconds. A timeout throws TimeoutException, and a rejection throws
        // ExecutionException.
        return reactContext.callNativeMethod(module, method, args).get(10, TimeUnit.SECONDS);
    }

    /** The data of the next event of that name; the events before it go to skipped. */
    protected Map<String, Object> awaitEvent(String eventName, List<String> skipped) throws InterruptedException {
        Object[] event;
        // Each poll waits up to 10 seconds, so the wait starts again after every skipped event.
        while ((event = events.poll(10, TimeUnit.SECONDS)) != null) {
            if (event[0].equals(eventName)) {
                return ((ReadableNativeMap) event[1]).toHashMap();
            }
            skipped.add((String) event[0]);
        }
        // fail always throws, so the return below is never reached.
        fail("no " + eventName + " after " + skipped);
        return null;
    }

    protected Map<String, Object> awaitEvent(String eventName) throws InterruptedException {
        return awaitEvent(eventName, new ArrayList<>());
    }
}
