/*
 * Splits a byte array into fixed-size blocks and wraps each block either as a download packet with
 * a CRC-32 trailer or as a YMODEM packet of 128 bytes with CRC-16. Callers first build the list
 * with addBytesToList, using "upgrade" for packPerBytes and any other type for
 * downloadPackPerBytes, then frame each index in turn. downloadPackPerBytes also takes the packet
 * count from the list size.
 */
package com.esc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 文件下载与固件升级(YMODEM)的分包工具
 */
public class Tools {
    private static final int DOWNLOAD_BLOCK = 1024;
    private static final int UPGRADE_BLOCK = 128;

    /**
     * 按类型分包: "download" 每包1024字节, "upgrade" 每包128字节
     */
    public static List<byte[]> addBytesToList(byte[] bytes, String type) {
        // Any type other than "upgrade", null included, gives 1024-byte blocks; the last block
        // holds the rest, e.g. 2500 bytes give 1024, 1024 and 452, and empty input gives an empty
        // list.
        int size = "upgrade".equals(type) ? UPGRADE_BLOCK : DOWNLOAD_BLOCK;
        List<byte[]> list = new ArrayList<byte[]>();
        for (int pos = 0; pos < bytes.length; pos += size) {
            list.add(Arrays.copyOfRange(bytes, pos, Math.min(bytes.length, pos + size)));
        }
        return list;
    }

    /**
     * 下载包: 包头8字节('D' 'L' 包序号 包总数 数据长度, 各两字节低位在前), 数据, 数据的CRC-32(低位在前)
     */
    public static byte[] downloadPackPerBytes(List<byte[]> list, int i) {
        byte[] data = list.get(i);
        int size = list.size();
        // The CRC covers only the data, not the header; each 16-bit header field keeps only the
        // low 16 bits of its value.
        long crc = GetCrc32(data, 0, data.length);
        return Utilitys.mergeBytes(
                new byte[]{'D', 'L', (byte) i, (byte) (i >> 8), (byte) size, (byte) (size >> 8), (byte) data.length, (byte) (data.length >> 8)},
                data,
                new byte[]{(byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)});
    }

    /**
     * YMODEM 数据包 i+1: SOH 包号 包号反码 128字节(不足补0x1A) CRC-16(高位在前)
     */
    public static byte[] packPerBytes(List<byte[]> list, int i) {
        byte[] data = new byte[UPGRADE_BLOCK];
        // A short last block is padded with 0x1A, e.g. 100 data bytes plus 28 padding bytes; a
        // block longer than 128 would throw, which "upgrade" splitting rules out.
        Arrays.fill(data, (byte) 0x1A);
        byte[] block = list.get(i);
        System.arraycopy(block, 0, data, 0, block.length);
        // The packet number is i + 1 cut to one byte, so index 255 gives 0x00, followed by its
        // bitwise complement 0xFF.
        return Utilitys.mergeBytes(new byte[]{0x01, (byte) (i + 1), (byte) ~(i + 1)}, data, crc16(data));
    }

    public static long GetCrc32(byte[] data, long offset, long length) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, (int) offset, (int) length);
        return crc32.getValue();
    }

    /**
     * 整数的十进制ASCII字节
     */
    public static byte[] intToAscii(int value) {
        return Integer.toString(value).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * CRC-16/XMODEM, 高位在前
     */
    public static byte[] crc16(byte[] data) {
        // crc is never masked to 16 bits; higher bits pile up but never affect the low 16, which
        // are the only ones returned.
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
