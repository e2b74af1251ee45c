package com.sz.ndspadf.uitls;

/**
 * Byte dumps for encoding checks.
 */
public class EncodingUtil {

    /**
     * Uppercase hex with a space between bytes, e.g. {0x4e, 0x2d} → "4E 2D".
     */
    public static String byteToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
