// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JavaScript knows the module by. */
    String getName();
}
