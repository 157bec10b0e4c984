/*
 * Keeps a single empty marker file, checkFile.text, in the app's private "jscheck" directory.
 * checkJsStart creates it and reports whether it was absent, and delete removes it. Two checks
 * with no delete between them therefore give true, then false.
 */
package startCheck;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * JS启动状态检查
 * */
public class StartCheck {
    private static final String CHECKDIR = "jscheck";
    private static final String CHECKFILE = "checkFile.text";

    /**
     * 检查文件不存在时创建它并返回 true，已存在时返回 false
     * */
    public static boolean checkJsStart(Context context) {
        File dir = context.getDir(CHECKDIR, Context.MODE_PRIVATE);
        File checkFile = new File(dir, CHECKFILE);
        if (!checkFile.exists()) {
            try {
                // A failed create is only printed, and the method still returns true.
                checkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public static void delete(Context context) {
        File dir = context.getDir(CHECKDIR, Context.MODE_PRIVATE);
        File checkFile = new File(dir, CHECKFILE);
        if (checkFile.exists()) {
            checkFile.delete();
        }
    }
}
