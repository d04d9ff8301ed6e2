/*
 * Checks whether the running package's signing certificates match a stored value. IsSignatureMatch
 * converts each certificate's bytes to uppercase hex with bytesToHex, joins them in the order
 * returned, and compares the result to ORIGINAL_SIGNATURE. Any exception makes the check return
 * false.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";
    /**
     * Compared with String.equals, so this must be the uppercase hex of all signing certificates,
     * joined with no separator in the order the package manager returns them.
     */
    private static final String ORIGINAL_SIGNATURE = "YOUR_ORIGINAL_SIGNATURE"; // 替换为原始签名的十六进制字符串

    public static boolean IsSignatureMatch(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
            StringBuilder sb = new StringBuilder();
            for (Signature signature : signatures) {
                // Several signatures are simply concatenated, so the match is on the whole
                // sequence, not on any single certificate.
                sb.append(bytesToHex(signature.toByteArray()));
            }
            return sb.toString().equals(ORIGINAL_SIGNATURE); // 比较签名是否匹配
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            return false; // 如果发生异常，返回 false，表示签名不匹配
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first, so the output is always
     * twice the input length and an empty array gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF avoids sign extension: byte -1 becomes 255, giving "FF", and byte
            // 10 gives "0A".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
