// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    public WritableNativeMap() {
        super(new HashMap<>());
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }
}
