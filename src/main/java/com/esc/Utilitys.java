/*
 * Byte helpers for the printer code: two-digit hex text for one byte, dotted-decimal strings to
 * and from byte arrays stored in reverse order, and joining byte arrays into one new array.
 */
package com.esc;

/**
 * 字节与参数转换工具
 */
public class Utilitys {

    /**
     * 字节转两位大写十六进制
     */
    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xff);
    }

    /**
     * 点分十进制字符串转字节组, 按打印机顺序(末段在前)
     *
     * @param str   如 192.168.1.100
     * @param count 段数
     * @return null 参数有误
     */
    public static byte[] parameterStrToBytes(String str, int count) {
        if (str == null) {
            return null;
        }
        // The -1 limit keeps empty trailing parts, so "1.2.3." with count 3 returns null rather
        // than parsing as three parts.
        String[] parts = str.split("\\.", -1);
        if (parts.length != count) {
            return null;
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            int value;
            try {
                value = Integer.parseInt(parts[i]);
            } catch (NumberFormatException ex) {
                return null;
            }
            if (value < 0 || value > 255) {
                return null;
            }
            bytes[count - 1 - i] = (byte) value;
        }
        return bytes;
    }

    /**
     * 打印机顺序的字节组转点分十进制字符串
     */
    public static String bytesToIP(byte[] bytes) {
        StringBuilder ip = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; i--) {
            ip.append(bytes[i] & 0xff);
            if (i != 0) {
                ip.append('.');
            }
        }
        return ip.toString();
    }

    /**
     * 合并字节组
     */
    public static byte[] mergeBytes(byte[]... arrays) {
        // An empty argument list gives an empty array, and a null element throws
        // NullPointerException.
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] bytes = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, bytes, pos, array.length);
            pos += array.length;
        }
        return bytes;
    }
}
