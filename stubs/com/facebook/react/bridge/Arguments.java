// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
