/*
 * React Native module "ShareImage" that opens the system chooser to send one image to another app,
 * launched from MainActivity's current instance.
 */
package shareImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalrinex.MainActivity;

public class ShareImage extends ReactContextBaseJavaModule {
    private ReactContext reactContext;
    static final String PICK_CONTACT_REQUEST = "PICK_CONTACT_REQUEST";

    public ShareImage(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "ShareImage";
    }

    @ReactMethod
    public void share(String filePath){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
        shareIntent.setType("image/*");

        Activity context = MainActivity.getMainActivity();
        if (context != null) {
            context.startActivityForResult(Intent.createChooser(shareIntent, "分享到"), 100);
        }
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
