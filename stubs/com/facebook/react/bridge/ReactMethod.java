// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a method that JavaScript may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
