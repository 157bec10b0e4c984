/*
 * Checks a downloaded file against an expected MD5 hex string by streaming it through the digest.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 文件的 MD5(十六进制)是否等于 md5
     * */
    public static boolean checkFile(File file, String md5) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // %032x keeps the leading zeros BigInteger drops, so the result always has 32 digits;
            // case is ignored, and a read error or a null md5 gives false.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
