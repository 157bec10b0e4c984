// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react;

import java.util.List;

/** The Application lists the app's React packages for the host activity. */
public interface ReactApplication {
    /**
     * React Native's ReactApplication has getReactNativeHost instead, and packages come from that
     * host.
     */
    List<ReactPackage> getPackages();
}
