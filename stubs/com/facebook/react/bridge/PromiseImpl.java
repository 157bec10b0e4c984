// Stand-in for React Native (see README, stubs/): its runtime needs native libraries that do not run on this JVM.
package com.facebook.react.bridge;

import java.util.concurrent.CompletableFuture;

/** A promise that JavaScript awaits: resolved with the value, or failed with "code: message". */
public class PromiseImpl extends CompletableFuture<Object> implements Promise {
    @Override
    public void resolve(Object value) {
        complete(value);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        completeExceptionally(new Exception(code + ": " + message, throwable));
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code) {
        reject(code, null, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }
}
