// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the native modules by their JS names and the current activity. Whoever plays JavaScript (the
 * example, a test) sets the device event emitter and calls modules with callNativeMethod.
 */
public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new HashMap<>();
    private Activity mCurrentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            (eventName, data) -> Log.i("ReactNativeJS", eventName + " " + data);

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Any interface but RCTDeviceEventEmitter throws ClassCastException, where React Native
        // returns a proxy for each JS module.
        return jsInterface.cast(mEventEmitter);
    }

    public void setDeviceEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        mEventEmitter = emitter;
    }

    public void addNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            // A module with a name already held replaces the earlier one, where React Native
            // throws unless canOverrideExistingModule is true.
            mNativeModules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    /**
     * Calls a module's @ReactMethod as JavaScript does: a Map argument arrives as a ReadableMap, and a
     * method whose last parameter is a Promise gets one. The future holds what it resolves (null for a
     * method without a promise) or fails with its rejection.
     */
    @SuppressWarnings("unchecked")
    public CompletableFuture<Object> callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = mNativeModules.get(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            PromiseImpl promise = new PromiseImpl();
            Object[] params = Arrays.copyOf(args, method.getParameterCount());
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Map) {
                    params[i] = new ReadableNativeMap((Map<String, Object>) args[i]);
                }
            }
            boolean withPromise = params.length > args.length;
            if (withPromise) {
                params[args.length] = promise;
            }
            try {
                method.invoke(module, params);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (!withPromise) {
                promise.resolve(null);
            }
            return promise;
        }
        throw new IllegalArgumentException(moduleName + "." + methodName + " is no @ReactMethod");
    }
}
