/*
 * 示例: 经 WiFi 连接打印机, 打印文本、Code 128 条码与二维码, 切纸, 读回实时状态.
 * 运行: mvn -q compile exec:exec -Dprinter=打印机IP
 */
import print.Print;

public class PrintExample {
    public static void main(String[] args) throws Exception {
        // The first argument is the printer address; with no arguments the loopback address is
        // used.
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        // Every later call writes to the port opened here, so when the result differs from
        // Print.SUCCEED the program exits with status 1 instead of sending commands.
        if (Print.portOpenWifi(null, address) != Print.SUCCEED) {
            System.out.println("connect " + address + " failed");
            System.exit(1);
        }
        Print.Initialize();
        Print.PrintText("Print SDK example\n");
        Print.PrintText("Total: 12.50\n");
        Print.PrintBarCode(Print.BC_CODE128, "20261215");
        Print.PrintAndLineFeed();
        Print.PrintQRCode("https://example.com/receipt/1");
        Print.CutPaper(Print.FULL_CUT_FEED, 3);
        // The status query runs after all print commands and the cut, and the reply bytes are
        // shown as hex.
        byte[] status = Print.GetRealTimeStatus((byte) 1);
        System.out.println("real-time status: " + Print.setByteToHex(status));
        Print.PortClose();
    }
}
