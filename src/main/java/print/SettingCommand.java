/*
 * Builds printer setting commands as ISO-8859-1 bytes that all begin with the prefix added by
 * frame, followed by a text command. Most commands end with CR LF, while setParam and setNetwork
 * end in a space so that raw bytes can follow. The methods only build byte arrays and send nothing
 * themselves.
 */
package print;

import com.esc.Utilitys;

import java.nio.charset.StandardCharsets;

/**
 * 打印机设置指令, 统一格式: ESC FS &amp; SP V1 SP 指令
 */
public class SettingCommand {

    private static byte[] frame(String command) {
        // ISO-8859-1 turns each char below 256 into one byte of the same value, so the key bytes
        // turned into a String in getParam and setParam come back unchanged.
        return ("\u001b\u001c& V1 " + command).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * 查询参数值, 应答: 值, 0
     */
    public static byte[] getValue(String name) {
        return frame("getval \"" + name + "\"\r\n");
    }

    /**
     * 进入下载模式, 应答 "OK"
     */
    public static byte[] download() {
        return frame("download\r\n");
    }

    /**
     * 读取参数, 应答 length 字节
     */
    public static byte[] getParam(byte[] key, int id, int length) {
        return frame("getparam " + new String(key, StandardCharsets.ISO_8859_1) + " " + id + " " + length + "\r\n");
    }

    /**
     * 写入参数
     */
    public static byte[] setParam(byte[] key, int id, byte[] value) {
        // The header ends with the value length and a space, then the raw value bytes follow with
        // no CR LF, e.g. a 4-byte value gives "... 4 " followed by those 4 bytes.
        return Utilitys.mergeBytes(frame("setparam " + new String(key, StandardCharsets.ISO_8859_1) + " " + id + " " + value.length + " "), value);
    }

    /**
     * 查询固件版本
     */
    public static byte[] version() {
        return frame("version\r\n");
    }

    /**
     * 进入升级模式, 应答 'C'
     */
    public static byte[] upgrade() {
        return frame("upgrade\r\n");
    }

    /**
     * 升级模式测试
     */
    public static byte[] upgradeTest() {
        return frame("upgradetest\r\n");
    }

    /**
     * 查询网络参数, 应答23字节
     */
    public static byte[] getNetwork() {
        return frame("getnet\r\n");
    }

    /**
     * 保存设置
     */
    public static byte[] save() {
        return frame("save\r\n");
    }

    /**
     * 设置网络参数的指令头, 其后为 IP、掩码、网关(各4字节)与DHCP标志
     */
    public static byte[] setNetwork() {
        return frame("setnet ");
    }
}
