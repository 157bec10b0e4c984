// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** JavaScript's side of device events: whoever plays JavaScript implements it. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
