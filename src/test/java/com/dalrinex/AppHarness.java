package com.dalrinex;

import static org.junit.Assert.fail;

import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;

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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = activity.getCurrentReactContext();
        reactContext.setDeviceEventEmitter((eventName, data) -> events.add(new Object[]{eventName, data}));
    }

    /** What the method's promise resolves; a rejection throws. */
    protected Object call(String module, String method, Object... args) throws Exception {
        return reactContext.callNativeMethod(module, method, args).get(10, TimeUnit.SECONDS);
    }

    /** The data of the next event of that name; the events before it go to skipped. */
    protected Map<String, Object> awaitEvent(String eventName, List<String> skipped) throws InterruptedException {
        Object[] event;
        while ((event = events.poll(10, TimeUnit.SECONDS)) != null) {
            if (event[0].equals(eventName)) {
                return ((ReadableNativeMap) event[1]).toHashMap();
            }
            skipped.add((String) event[0]);
        }
        fail("no " + eventName + " after " + skipped);
        return null;
    }

    protected Map<String, Object> awaitEvent(String eventName) throws InterruptedException {
        return awaitEvent(eventName, new ArrayList<>());
    }
}
