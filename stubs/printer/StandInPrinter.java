/*
 * 打印机替身 (stand-in printer): 不是真的打印机, 也不打印.
 * 在 127.0.0.1 上监听 (默认端口 9100), 显示收到的数据 (十六进制与可打印文本),
 * 并按自身保存的状态应答 SDK 发出的查询. 供示例与测试使用.
 *
 * 启动: java stubs/printer/StandInPrinter.java [--port 9100] [--card 磁卡数据]
 *       [--sn 序列号] [--version 版本] [--battery 电量]
 *       [--refuse 前几个数据包答复为损坏] [--eot ack|silent] [--download 进入下载模式的答复]
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StandInPrinter {
    private static final int NV_CAPACITY = 65536;
    private static final Pattern SET_PARAM = Pattern.compile("^ V1 setparam (\\S+) (\\d+) (\\d+) ");

    private final ServerSocket server;
    private final Map<String, String> options = new LinkedHashMap<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> shown = new ArrayList<>();

    // 状态
    private final byte[] realTimeStatus = {0x12, 0x12, 0x12, 0x12, 0x12};
    private final byte[] transmitStatus = {0x00, 0x00, 0x00};
    private final Map<String, Integer> values = new TreeMap<>();
    private final Map<String, byte[]> params = new TreeMap<>();
    private final Map<String, int[]> nvImages = new LinkedHashMap<>();
    private String mode = "normal";
    private final Map<Integer, byte[]> download = new TreeMap<>();
    private final ByteArrayOutputStream upgrade = new ByteArrayOutputStream();
    private String upgradeName;
    private int upgradeLength;
    private int refused;

    public StandInPrinter(String... args) throws Exception {
        options.put("port", "9100");
        options.put("sn", "SN20261215001");
        options.put("version", "V1.0 stand-in");
        options.put("battery", "80");
        options.put("refuse", "0");
        options.put("eot", "ack");
        options.put("download", "OK");
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        values.put("khmer_mode", 0);
        values.put("bat_ratio", Integer.parseInt(options.get("battery")));
        params.put("ip", new byte[]{100, 1, (byte) 168, (byte) 192});
        params.put("mask", new byte[]{0, (byte) 255, (byte) 255, (byte) 255});
        params.put("gateway", new byte[]{1, 1, (byte) 168, (byte) 192});
        params.put("dns", new byte[]{1, 1, (byte) 168, (byte) 192});
        params.put("mac", new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55});
        params.put("dhcp", new byte[]{0});
        server = new ServerSocket(Integer.parseInt(options.get("port")), 1, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter printer = new StandInPrinter(args);
        System.out.println("stand-in printer on 127.0.0.1:" + printer.port());
        printer.serve();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void start() {
        Thread thread = new Thread(this::serve, "stand-in printer");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws Exception {
        server.close();
    }

    /** 收到的全部字节 */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** 显示过的事件 */
    public synchronized List<String> shown() {
        return new ArrayList<>(shown);
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> connection(socket), "stand-in connection");
                thread.setDaemon(true);
                thread.start();
            } catch (Exception ex) {
                return;
            }
        }
    }

    private void connection(Socket socket) {
        byte[] buffer = new byte[65536];
        byte[] pending = new byte[0];
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int length;
            while ((length = in.read(buffer)) > 0) {
                byte[] chunk = Arrays.copyOf(buffer, length);
                synchronized (this) {
                    received.write(chunk);
                    System.out.println("<< " + hex(chunk) + "  |" + text(chunk) + "|");
                    pending = concat(pending, chunk);
                    int used;
                    while (pending.length > 0 && (used = handle(pending, out)) > 0) {
                        pending = Arrays.copyOfRange(pending, used, pending.length);
                    }
                }
                out.flush();
            }
        } catch (Exception ex) {
            show("connection closed: " + ex.getMessage());
        }
    }

    private void show(String event) {
        shown.add(event);
        System.out.println("[stand-in] " + event);
    }

    /**
     * 处理缓冲开头的一条指令
     *
     * @return 用掉的字节数, 0 表示指令尚不完整
     */
    private int handle(byte[] b, OutputStream out) throws Exception {
        if (mode.equals("download") && b[0] == 'D') {
            return downloadBlock(b, out);
        }
        if (mode.equals("upgrade") && b[0] != 0x1B) {
            return upgradeBlock(b, out);
        }
        int c0 = b[0] & 0xff;
        int c1 = b.length > 1 ? b[1] & 0xff : -1;
        int c2 = b.length > 2 ? b[2] & 0xff : -1;
        if (c0 == 0x10 || c0 == 0x1C || c0 == 0x1B || c0 == 0x1D) {
            if (b.length < 3) {
                return 0;
            }
        }
        if (c0 == 0x10 && c1 == 0x04) {
            // In this stub, every real-time status query gets the same fixed byte from
            // realTimeStatus, with n taken modulo 5. A real printer's answer follows its actual
            // paper, cover and error state.
            out.write(realTimeStatus[c2 % realTimeStatus.length]);
            return 3;
        }
        if (c0 == 0x1D && c1 == 0x72) {
            // Transmit status is likewise a fixed 0x00 here, for any n.
            out.write(transmitStatus[c2 % transmitStatus.length]);
            return 3;
        }
        if (c0 == 0x1D && c1 == 0x49 && c2 == 0x44) {
            out.write(concat(new byte[]{0x5F}, options.get("sn").getBytes(StandardCharsets.US_ASCII), new byte[]{0}));
            return 3;
        }
        if (c0 == 0x1C && c1 == 0x72) {
            if (c2 == 0) {
                show("card reader off");
            } else if (options.containsKey("card")) {
                show("card reader tracks " + c2 + ": swipe");
                out.write(options.get("card").getBytes(StandardCharsets.US_ASCII));
            } else {
                show("card reader tracks " + c2 + ": no card");
            }
            return 3;
        }
        if (c0 == 0x1B && c1 == 0x1C && c2 == 0x26) {
            return frame(b, out);
        }
        if (c0 == 0x1D && c1 == 0x28) {
            // GS ( x pL pH ...
            if (b.length < 5) {
                return 0;
            }
            int length = 5 + (b[3] & 0xff) + ((b[4] & 0xff) << 8);
            if (b.length < length) {
                return 0;
            }
            if (c2 == 0x4C) {
                nv(Arrays.copyOfRange(b, 5, length), out);
            } else if (c2 == 0x6B && b[6] == 0x50) {
                show((b[5] == 0x31 ? "QR code: " : "PDF417: ") + new String(b, 8, length - 8, StandardCharsets.UTF_8));
            }
            return length;
        }
        if (c0 == 0x1D && c1 == 0x76) {
            return raster(b);
        }
        if (c0 == 0x1B && c1 == 0x2A) {
            if (b.length < 5) {
                return 0;
            }
            int length = 5 + ((b[3] & 0xff) + ((b[4] & 0xff) << 8)) * (c2 < 32 ? 1 : 3);
            return b.length < length ? 0 : length;
        }
        if (c0 == 0x1D && c1 == 0x6B) {
            if (b.length < 4) {
                return 0;
            }
            int length = 4 + (b[3] & 0xff);
            if (b.length < length) {
                return 0;
            }
            show("barcode " + c2 + ": " + new String(b, 4, b[3] & 0xff, StandardCharsets.US_ASCII));
            return length;
        }
        if (c0 == 0x1D && c1 == 0x56) {
            show("cut");
        }
        return 1;
    }

    /** ESC FS &amp; SP V1 SP 指令 */
    private int frame(byte[] b, OutputStream out) throws Exception {
        String s = new String(b, 3, b.length - 3, StandardCharsets.ISO_8859_1);
        if (s.startsWith(" V1 setnet ")) {
            int head = 3 + 11;
            if (b.length < head + 13) {
                return 0;
            }
            params.put("ip", Arrays.copyOfRange(b, head, head + 4));
            params.put("mask", Arrays.copyOfRange(b, head + 4, head + 8));
            params.put("gateway", Arrays.copyOfRange(b, head + 8, head + 12));
            params.put("dhcp", new byte[]{(byte) (b[head + 12] == 2 ? 1 : 0)});
            show("network set");
            return head + 13;
        }
        Matcher matcher = SET_PARAM.matcher(s);
        if (matcher.find()) {
            int head = 3 + matcher.end();
            int length = Integer.parseInt(matcher.group(3));
            if (b.length < head + length) {
                return 0;
            }
            params.put(matcher.group(1), Arrays.copyOfRange(b, head, head + length));
            show("param " + matcher.group(1) + " set");
            return head + length;
        }
        int end = s.indexOf("\r\n");
        if (end < 0) {
            return s.length() > 256 ? 1 : 0;
        }
        String[] words = s.substring(0, end).trim().replace("\"", "").split(" ");
        switch (words[1]) {
            case "getval":
                out.write(new byte[]{(byte) (int) values.getOrDefault(words[2], 0), 0});
                break;
            case "setval":
                values.put(words[2], Integer.parseInt(words[3]));
                show(words[2] + " = " + words[3]);
                break;
            case "version":
                out.write(options.get("version").getBytes(StandardCharsets.US_ASCII));
                break;
            case "getnet":
                out.write(concat(params.get("ip"), params.get("mask"), params.get("gateway"), params.get("dns"),
                        params.get("mac"), new byte[]{(byte) (params.get("dhcp")[0] != 0 ? 2 : 1)}));
                break;
            case "getparam":
                out.write(Arrays.copyOf(params.getOrDefault(words[2], new byte[0]), Integer.parseInt(words[4])));
                break;
            case "save":
                show("settings saved");
                break;
            case "download":
                mode = "download";
                download.clear();
                out.write(options.get("download").getBytes(StandardCharsets.US_ASCII));
                break;
            case "upgrade":
                mode = "upgrade";
                upgradeName = null;
                upgrade.reset();
                out.write('C');
                break;
            case "upgradetest":
                out.write('C');
                break;
            default:
                show("unknown setting command " + words[1]);
        }
        return 3 + end + 2;
    }

    /** 下载包: 'D' 'L' 序号 总数 长度 数据 CRC-32 */
    private int downloadBlock(byte[] b, OutputStream out) throws Exception {
        if (b.length < 8) {
            return 0;
        }
        int index = u16(b, 2);
        int count = u16(b, 4);
        int length = u16(b, 6);
        if (b.length < 8 + length + 4) {
            return 0;
        }
        CRC32 crc = new CRC32();
        crc.update(b, 8, length);
        boolean good = (int) crc.getValue() == (u16(b, 8 + length) | u16(b, 10 + length) << 16) && !refuse();
        byte[] answer = Arrays.copyOf(b, 12);
        answer[8] = good ? 0 : (byte) 0xFF;
        answer[9] = good ? 0 : (byte) 0xFF;
        crc.reset();
        crc.update(answer, 0, 10);
        answer[10] = (byte) crc.getValue();
        answer[11] = (byte) (crc.getValue() >> 8);
        out.write(answer);
        if (good) {
            download.put(index, Arrays.copyOfRange(b, 8, 8 + length));
            if (download.size() == count) {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (byte[] block : download.values()) {
                    file.write(block);
                }
                show("download complete: " + describe(file.toByteArray()));
                mode = "normal";
            }
        }
        return 8 + length + 4;
    }

    /** 按 --refuse 把前几个数据包当作损坏 */
    private boolean refuse() {
        if (refused < Integer.parseInt(options.get("refuse"))) {
            refused++;
            return true;
        }
        return false;
    }

    /** YMODEM 接收 */
    private int upgradeBlock(byte[] b, OutputStream out) throws Exception {
        if (b[0] == 0x04) {
            show("upgrade EOT");
            if (options.get("eot").equals("ack")) {
                out.write(0x06);
            }
            return 1;
        }
        // This stub receives only 128-byte SOH blocks. YMODEM also lets a sender use 1024-byte STX
        // blocks, whose bytes are dropped here one at a time.
        if (b[0] != 0x01) {
            return 1;
        }
        if (b.length < 133) {
            return 0;
        }
        byte[] data = Arrays.copyOfRange(b, 3, 131);
        if ((b[1] & 0xff) + (b[2] & 0xff) != 0xFF || crc16(data) != u16be(b, 131) || (b[1] != 0 && refuse())) {
            // In this stub, a bad or refused block gets CAN (0x18). A YMODEM receiver instead asks
            // for a resend with NAK and uses CAN to cancel the transfer.
            out.write(0x18);
            return 133;
        }
        if (b[1] != 0) {
            upgrade.write(data);
            out.write(0x06);
        } else if (upgradeName == null) {
            int nul = 0;
            while (data[nul] != 0) {
                nul++;
            }
            int end = nul + 1;
            while (data[end] != 0) {
                end++;
            }
            upgradeName = new String(data, 0, nul, StandardCharsets.US_ASCII);
            upgradeLength = Integer.parseInt(new String(data, nul + 1, end - nul - 1, StandardCharsets.US_ASCII));
            out.write(new byte[]{0x06, 0x43});
        } else {
            out.write(0x06);
            byte[] file = Arrays.copyOf(upgrade.toByteArray(), upgradeLength);
            show("upgrade complete: " + upgradeName + ", " + describe(file));
            mode = "normal";
        }
        return 133;
    }

    /** GS ( L 存储图片, 参数从 m 开始 */
    private void nv(byte[] p, OutputStream out) throws Exception {
        int fn = p[1] & 0xff;
        int used = 0;
        for (int[] image : nvImages.values()) {
            used += image[2];
        }
        if (fn == 0x43) {
            String key = new String(p, 3, 2, StandardCharsets.ISO_8859_1);
            int size = p.length - 11;
            if (used + size > NV_CAPACITY) {
                show("NV image " + key + ": no room");
                return;
            }
            nvImages.put(key, new int[]{u16(p, 6), u16(p, 8), size});
            show("NV image " + key + " defined " + u16(p, 6) + "x" + u16(p, 8));
        } else if (fn == 0x40) {
            out.write(concat(new byte[]{0x37, 0x72}, String.join("", nvImages.keySet()).getBytes(StandardCharsets.ISO_8859_1), new byte[]{0}));
        } else if (fn == 0x30 || fn == 0x33) {
            int value = fn == 0x30 ? NV_CAPACITY : NV_CAPACITY - used;
            out.write(concat(new byte[]{0x37, (byte) fn}, Integer.toString(value).getBytes(StandardCharsets.US_ASCII), new byte[]{0}));
        } else if (fn == 0x45) {
            String key = new String(p, 2, 2, StandardCharsets.ISO_8859_1);
            show(nvImages.containsKey(key) ? "print NV image " + key : "NV image " + key + " not defined");
        } else if (fn == 0x42) {
            String key = new String(p, 2, 2, StandardCharsets.ISO_8859_1);
            show(nvImages.remove(key) != null ? "NV image " + key + " deleted" : "NV image " + key + " not defined");
        } else if (fn == 0x41) {
            nvImages.clear();
            show("NV images deleted");
        }
    }

    /** GS v 0 光栅, GS v 1 LZO 压缩光栅 */
    private int raster(byte[] b) {
        if (b[2] == 0x30) {
            if (b.length < 8) {
                return 0;
            }
            int length = 8 + u16(b, 4) * u16(b, 6);
            if (b.length < length) {
                return 0;
            }
            show("raster image " + u16(b, 4) * 8 + "x" + u16(b, 6));
            return length;
        }
        if (b.length < 14) {
            return 0;
        }
        int length = 14 + (u16(b, 10) | u16(b, 12) << 16);
        if (b.length < length) {
            return 0;
        }
        show("LZO raster image " + u16(b, 6) * 8 + "x" + u16(b, 8) + " at " + u16(b, 4));
        return length;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int u16be(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
            }
        }
        return crc;
    }

    private static String describe(byte[] file) {
        CRC32 crc = new CRC32();
        crc.update(file);
        return file.length + " bytes, CRC-32 " + String.format("%08X", crc.getValue());
    }

    private static byte[] concat(byte[]... arrays) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            bytes.write(array, 0, array.length);
        }
        return bytes.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b & 0xff));
        }
        return hex.toString().trim();
    }

    private static String text(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return text.toString();
    }
}
