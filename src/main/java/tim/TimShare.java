/*
 * Builds and sends an ACTION_SEND intent limited to one fixed target package. Builder collects the
 * activity, MIME type, text, stream URI, an optional explicit component, a request code and a
 * chooser flag, and build copies them into a TimShare. shareBySystem validates them with
 * checkShareParam, builds the intent with createShareIntent, optionally wraps it in a chooser, and
 * starts it only if some activity resolves it. Failures end the call quietly: most are logged, and
 * exceptions from starting the activity are caught.
 */
package tim;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.pgsqlite.SQLitePlugin;

public class TimShare {

    private Activity activity;

    private String contentType, title, contentText;
    private Uri shareFileUri;
    private String componentPackageName, componentClassName;

    /**
     * -1 means start without a result; any other value uses startActivityForResult.
     */
    private int requestCode;
    private boolean forcedUseSystemChooser;

    private TimShare(@NonNull Builder builder) {
        activity = builder.activity;

        contentType = builder.contentType;
        title = builder.title;
        shareFileUri = builder.shareFileUri;
        contentText = builder.textContent;

        componentPackageName = builder.componentPackageName;
        componentClassName = builder.componentClassName;
        requestCode = builder.requestCode;
        forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    /**
     * 调用系统分享
     */
    public void shareBySystem() {
        // Validation must come first. createShareIntent switches on contentType and reads
        // shareFileUri, and both would throw for null values.
        if (checkShareParam()) {
            Intent shareIntent = createShareIntent();
            if (shareIntent == null) {
                Log.e(SQLitePlugin.TAG, "shareBySystem cancel.");
                return;
            }
            String shareTitle = title != null ? title : "";
            // On by default in Builder. The chooser takes shareTitle, which is empty unless
            // setTitle was called.
            if (forcedUseSystemChooser) {
                shareIntent = Intent.createChooser(shareIntent, shareTitle);
            }
            // If no activity resolves the intent, the share is dropped without a log.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    if (requestCode != -1) {
                        activity.startActivityForResult(shareIntent, requestCode);
                    } else {
                        activity.startActivity(shareIntent);
                    }
                } catch (Exception ex) {
                    Log.e(SQLitePlugin.TAG, Log.getStackTraceString(ex));
                }
            }
        }
    }

    /**
     * Returns null only for a content type outside ShareContentType. setPackage limits the
     * handlers to the fixed package, and setComponent narrows this further only when both
     * component names are non-empty.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.setPackage("com.tencent.tim");
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        //setComponent(package, class)
        if (!TextUtils.isEmpty(componentPackageName) &&
                !TextUtils.isEmpty(componentClassName)) {
            shareIntent.setComponent(new ComponentName(componentPackageName, componentClassName));
        }
        switch (contentType) {
            // Text shares send contentText as EXTRA_TEXT and ignore shareFileUri.
            case ShareContentType.TEXT:
                shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);
                shareIntent.setType(ShareContentType.TEXT);
                break;
            case ShareContentType.IMAGE:
            case ShareContentType.AUDIO:
            case ShareContentType.VIDEO:
            case ShareContentType.FILE:
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.setType(contentType);
                // 添加投放的内容
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 添加文件接受权限
                Log.d(SQLitePlugin.TAG, "Share uri: " + shareFileUri.toString());
                // Up to Android 4.4 (API 19), read permission is also granted explicitly to each
                // package that resolves the intent under MATCH_DEFAULT_ONLY.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // android4.4以下
                    // 授权
                    List<ResolveInfo> resInfoList = activity.getPackageManager()
                            .queryIntentActivities(shareIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName,
                                shareFileUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
            default:
                Log.e(SQLitePlugin.TAG, contentType + " is not support share type.");
                shareIntent = null;
        }
        return shareIntent;
    }

    /**
     * Rejects a missing activity or an empty type. Text needs non-empty contentText, and every
     * other type needs a non-null shareFileUri. A type outside the constants passes here, and
     * createShareIntent rejects it later.
     */
    private boolean checkShareParam() {
        if (activity == null) {
            Log.e(SQLitePlugin.TAG, "activity is null.");
            return false;
        }
        if (TextUtils.isEmpty(contentType)) {
            Log.e(SQLitePlugin.TAG, "Share content type is empty.");
            return false;
        }
        if (ShareContentType.TEXT.equals(contentType)) {
            if (TextUtils.isEmpty(contentText)) {
                Log.e(SQLitePlugin.TAG, "Share text context is empty.");
                return false;
            }
        } else {
            if (shareFileUri == null) {
                Log.e(SQLitePlugin.TAG, "Share file path is null.");
                return false;
            }
        }
        return true;
    }

    /**
     * Defaults are the FILE type, no request code (-1) and the chooser forced on. The text, title,
     * URI and component names stay null until set.
     */
    public static class Builder {
        private Activity activity;
        private String contentType, title, textContent;
        private Uri shareFileUri;
        private String componentPackageName, componentClassName;
        private int requestCode;
        private boolean forcedUseSystemChooser;

        public Builder(Activity activity) {
            contentType = ShareContentType.FILE;
            requestCode = -1;
            forcedUseSystemChooser = true;
            this.activity = activity;
        }

        /**
         * The annotation is source-only and does not restrict values at run time.
         */
        public Builder setContentType(@ShareContentType String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.shareFileUri = fileUri;
            return this;
        }

        public Builder setTextContent(String text) {
            this.textContent = text;
            return this;
        }

        /**
         * Both names must be non-empty for the component to be applied.
         */
        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder forcedUseSystemChooser(boolean forced) {
            this.forcedUseSystemChooser = forced;
            return this;
        }

        public TimShare build() {
            return new TimShare(this);
        }
    }
}
