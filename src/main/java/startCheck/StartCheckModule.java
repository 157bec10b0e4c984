/*
 * Exposes StartCheck.delete to JavaScript as deleteFile on the module named "startCheck", removing
 * the marker so the next checkJsStart call returns true.
 */
package startCheck;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StartCheckModule extends ReactContextBaseJavaModule {
    public StartCheckModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "startCheck";
    }

    @ReactMethod
    public void deleteFile() {
        StartCheck.delete(getReactApplicationContext());
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
