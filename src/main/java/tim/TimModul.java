/*
 * React Native module "TIM" that turns a JavaScript map into a TimShare and starts the share. The
 * "type" key selects the MIME type. The title, description and webpage URL keys are joined into
 * the text, and the image URL key becomes the stream URI. The promise resolves null whatever the
 * share does.
 */
package tim;

import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class TimModul extends ReactContextBaseJavaModule {

    private static final String RCTQQShareDescription = "description";
    private static final String RCTQQShareTitle = "title";
    private static final String RCTQQShareImageUrl = "imageUrl";
    private static final String RCTQQShareWebpageUrl = "webpageUrl";
    private static final String RCTQQShareType = "type";
    private static final String RCTQQShareText = "text";

    private static final String RCTQQShareTypeImage = "image";
    private static final String RCTQQShareTypeNews = "news";
    private static final String RCTQQShareTypeText = "text";
    private static final String RCTQQShareTypeAudio = "audio";
    private static final String RCTQQShareTypeVideo = "video";
    private static final String RCTQQShareTypeFile = "file";

    private static final String INVOKE_FAILED = "QQ API invoke returns false.";

    private String appId = "";

    public TimModul(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "TIM";
    }

    @ReactMethod
    public void shareToTIM(ReadableMap data, Promise promise) {
        // getCurrentActivity can be null. TimShare then logs and shares nothing, yet the promise
        // still resolves.
        TimShare.Builder builder = new TimShare.Builder(getCurrentActivity());
        String shareContentType;
        if (data.hasKey("type")) {
            // Unknown type names fall through to text, as does a map with no "type" key.
            switch (data.getString("type")) {
                case "image":
                    shareContentType = ShareContentType.IMAGE;
                    break;
                case "audio":
                    shareContentType = ShareContentType.AUDIO;
                    break;
                case "video":
                    shareContentType = ShareContentType.VIDEO;
                    break;
                case "file":
                    shareContentType = ShareContentType.FILE;
                    break;
                case "text":
                default:
                    shareContentType = ShareContentType.TEXT;
                    break;
            }
        } else {
            shareContentType = ShareContentType.TEXT;
        }
        builder.setContentType(shareContentType);
        // Each part that is present ends with a newline, except the URL. For example, title "A",
        // description "B" and webpageUrl "u" give "A\nB\nu". With none of these keys the text is
        // empty, and TimShare's check then drops a text share.
        String finalText = "";
        if (data.hasKey(RCTQQShareTitle)) {
            finalText += data.getString(RCTQQShareTitle) + "\n";
        }
        if (data.hasKey(RCTQQShareDescription)) {
            finalText += data.getString(RCTQQShareDescription) + "\n";
        }
        if (data.hasKey(RCTQQShareWebpageUrl)) {
            finalText += data.getString(RCTQQShareWebpageUrl);
        }
        builder.setTextContent(finalText);
        // This key is required for the image, audio, video and file types, because TimShare
        // rejects a missing stream URI.
        if (data.hasKey(RCTQQShareImageUrl)) {
            builder.setShareFileUri(Uri.parse(data.getString(RCTQQShareImageUrl)));
        }

        // No title is set, so the chooser shows an empty title.
        TimShare share = builder.build();
        share.shareBySystem();
        promise.resolve(null);
    }
}
