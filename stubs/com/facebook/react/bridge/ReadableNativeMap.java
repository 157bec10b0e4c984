// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    protected final HashMap<String, Object> mMap;

    public ReadableNativeMap(Map<String, Object> map) {
        mMap = new HashMap<>(map);
    }

    @Override
    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mMap.get(name);
    }

    /** JavaScript numbers may arrive as any Number. */
    @Override
    public int getInt(String name) {
        // A missing key throws NullPointerException here, where React Native throws
        // NoSuchKeyException.
        return ((Number) mMap.get(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mMap.get(name);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
