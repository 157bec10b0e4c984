// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

/** A map that native code fills for JavaScript. */
public interface WritableMap {
    void putString(String key, String value);
}
