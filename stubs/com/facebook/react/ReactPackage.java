// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** What the app hands the host: the native modules it creates. */
public interface ReactPackage {
    /**
     * React Native's ReactPackage also has createViewManagers.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
