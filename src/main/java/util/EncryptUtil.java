/*
 * Decrypts hex-encoded AES ciphertext into a string, using the bytes of a 16-character key
 * directly as the AES key.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private static final String KEY_AES = "AES";

    public static String AESDecrypt(String data,String key) throws Exception {
        // A 16-character key gives a 128-bit key only when each character encodes to one byte
        // under the platform charset.
        if (null==key||key.length()!=16){
            throw new Exception("key不满足条件");
        }
        byte[] raw = key.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw,KEY_AES);
        Cipher cipher = Cipher.getInstance(KEY_AES);
        cipher.init(Cipher.DECRYPT_MODE,secretKeySpec);

        byte[] decryptByte = cipher.doFinal(hex2byte(data));

        return new String(decryptByte);
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "0aff" gives {10, -1}; null or odd-length
     * input returns null.
     */
    private static byte[] hex2byte(String str) {
        if (str == null){
            return null;
        }
        int len = str.length();
        if (len % 2 == 1){
            return null;
        }
        byte[] res = new byte[len/2];
        for (int i = 0; i != res.length; i++){
            res[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
        }
        return res;
    }
}
