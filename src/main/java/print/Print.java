package print;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;

import com.esc.PrinterHelper;
import com.esc.Tools;
import com.esc.Utilitys;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import print.data.NetworkInformation;
import print.listener.DownloadListener;
import print.listener.UpgradeListener;
import print.model.Table;

public class Print {
    public static String LanguageEncode = "";

    public static final int BC_UPCA = 65;

    public static final int BC_UPCE = 66;

    public static final int BC_EAN13 = 67;

    public static final int BC_EAN8 = 68;

    public static final int BC_CODE39 = 69;

    public static final int BC_ITF = 70;

    public static final int BC_CODEBAR = 71;

    public static final int BC_CODE93 = 72;

    public static final int BC_CODE128 = 73;
    public static final int MODEL_PROPERTY_KEY_DRAWER = 145;

    public static final int MODEL_PROPERTY_KEY_BEEP = 146;
    public static final int MODEL_PROPERTY_KEY_CUT = 147;

    public static final int MODEL_PROPERTY_KEY_CUT_SPACING = 148;

    public static final int MODEL_PROPERTY_KEY_TEAR_SPACING = 149;

    public static final int MODEL_PROPERTY_KEY_BARCODE = 150;

    public static final int MODEL_PROPERTY_KEY_BITMAPMODE = 151;

    public static final int MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 152;

    public static final int MODEL_PROPERTY_KEY_STATUS_MODEL = 153;

    public static final int MODEL_PROPERTY_KEY_PAGEMODE = 129;

    public static final int MODEL_PROPERTY_KEY_PAGEMODE_AREA = 130;

    public static final int MODEL_PROPERTY_KEY_PRINT_RECEIPT = 130;
    public static final int MODEL_PROPERTY_KEY_ID = 1;

    public static final int MODEL_PROPERTY_KEY_NAME = 2;

    public static final int MODEL_PROPERTY_PRINTER_CLASS = 3;

    public static final int MODEL_PROPERTY_CONNECT_TYPE = 4;

    public static final int MODEL_PROPERTY_KEY_MANUFACTURE = 33;

    public static final int MODEL_PROPERTY_KEY_IDENTITY = 34;

    public static final int MODEL_PROPERTY_KEY_DESCRIPTION = 35;

    public static final int MODEL_PROPERTY_KEY_WIDTH = 36;

    public static final int MODEL_PROPERTY_KEY_VID = 37;

    public static final int MODEL_PROPERTY_KEY_PID = 38;
    public static final int ACTIVITY_IMAGE_FILE = 1;

    public static final int ACTIVITY_PRNFILE = 2;

    public static final int ACTIVITY_CONNECT_BT = 3;

    public static final int ACTIVITY_CONNECT_WIFI = 4;

    public static final byte FULL_CUT = 0;

    public static final byte FULL_CUT_FEED = 65;

    public static final byte PARTIAL_CUT = 1;

    public static final byte PARTIAL_CUT_FEED = 66;
    private static PrinterHelper printerHelper;
    private static volatile TrackReadThread trackThread;
    private static volatile boolean trackReading = true;

    public static final int SUCCEED = 0;
    public static final int ERROR_NO_CONNECT = -1;
    public static final int ERROR_PARAMETER = -2;
    public static final int ERROR_SAVE_FAIL = 1;

    /**
     * 连接端口
     *
     * @param context context
     * @param params  打印机连接参数
     * @return 0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PortOpen(Context context, String params) throws Exception {
        if (printerHelper == null) {
            printerHelper = new PrinterHelper(context, "");
        }
        return PrinterHelper.PortOpen(params);
    }

    /**
     * 蓝牙连接
     * 连接前需保证已配对.
     *
     * @param context context
     * @param address 蓝牙地址 格式为XX:XX:XX:XX:XX:XX
     * @return 0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int portOpenBT(Context context, String address) throws Exception {
        if (printerHelper == null) {
            printerHelper = new PrinterHelper(context, "");
        }
        return PrinterHelper.PortOpen("Bluetooth," + address);
    }

    /**
     * WiFi连接，端口9100
     *
     * @param context context
     * @param address 打印机IP地址
     * @return 0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int portOpenWifi(Context context, String address) throws Exception {
        if (printerHelper == null) {
            printerHelper = new PrinterHelper(context, "");
        }
        return PrinterHelper.PortOpen("" + address + ",9100");
    }

    /**
     * USB设备连接
     *
     * @param context   context
     * @param usbDevice usb设备参数
     * @return 0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PortOpen(Context context, UsbDevice usbDevice) throws Exception {
        if (printerHelper == null) {
            printerHelper = new PrinterHelper(context, "");
        }
        return PrinterHelper.PortOpen(usbDevice);
    }

    /**
     * 断开连接
     *
     * @return 成功true;失败false
     * @throws Exception 异常
     */
    public static boolean PortClose() throws Exception {
        return PrinterHelper.PortClose();
    }

    /**
     * 打印并换行
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndLineFeed() throws Exception {
        return PrinterHelper.PrintAndLineFeed();
    }

    /**
     * 走纸
     *
     * @param paramInt 行数
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndFeed(int paramInt) throws Exception {
        return PrinterHelper.PrintAndFeed(paramInt);
    }


    /**
     * 反向送纸
     *
     * @param paramInt 反向送纸行数
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndReverseFeed(int paramInt) throws Exception {
        return PrinterHelper.PrintAndReverseFeed(paramInt);
    }

    /**
     * 换行打印
     *
     * @param paramByte 换行行数
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndFeedNLine(byte paramByte) throws Exception {
        return PrinterHelper.PrintAndFeedNLine(paramByte);
    }

    /**
     * 反馈打印
     *
     * @param data 返回纸行数
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndReverseFeedNLine(int data) throws Exception {
        return PrinterHelper.PrintAndReverseFeedNLine(data);
    }


    /**
     * 恢复默认行高
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetDefaultTextLineSpace() throws Exception {
        return PrinterHelper.SetDefaultTextLineSpace();
    }

    /**
     * 设置行高
     *
     * @param paramByte 设置行高
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetTextLineSpace(byte paramByte) throws Exception {
        return PrinterHelper.SetTextLineSpace(paramByte);
    }

    /**
     * 选择打印机中文字体
     *
     * @param paramByte 字体大小
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SelectCharacterFont(byte paramByte) throws Exception {
        return PrinterHelper.SelectCharacterFont(paramByte);
    }

    /**
     * 此函数仅供打印机打印国际字符集版本使用
     *
     * @param paramByte 国际字符码
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetCharacterSet(byte paramByte) throws Exception {
        PrinterHelper.LanguageEncode = LanguageEncode;
        return PrinterHelper.SetCharacterSet(paramByte);
    }

    /**
     * 设置行对齐方式
     *
     * @param paramByte 对齐方式
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetJustification(int paramByte) throws Exception {
        return PrinterHelper.SetJustification(paramByte);
    }

    /**
     * 获取打印状态
     *
     * @param paramByte 状态参数
     * @return 状态数据
     * @throws Exception 异常
     */
    public static byte[] GetRealTimeStatus(byte paramByte) throws Exception {
        return PrinterHelper.GetRealTimeStatus(paramByte);
    }

    /**
     * 获取打印状态
     *
     * @param paramInt 状态参数
     * @return 状态数据
     * @throws Exception 异常
     */
    public static byte[] GetTransmitStatus(int paramInt) throws Exception {
        return PrinterHelper.GetTransmitStatus(paramInt);
    }


    /**
     * 初始打印机
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int Initialize() throws Exception {
        return PrinterHelper.Initialize();
    }


    /**
     * 打印浓度设定
     *
     * @param paramByte 打印浓度
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetPrintDensity(byte paramByte) throws Exception {
        return PrinterHelper.SetPrintDensity(paramByte);
    }

    /**
     * 打印速度控制
     *
     * @param paramByte 速度设置
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetPrintSpeed(byte paramByte) throws Exception {
        return PrinterHelper.SetPrintSpeed(paramByte);
    }

    /**
     * 切纸
     *
     * @param cutMode 切纸类型
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int CutPaper(int cutMode) throws Exception {
        return PrinterHelper.CutPaper(cutMode);
    }

    /**
     * 切纸
     *
     * @param cutMode 切纸类型
     * @param feed    切之前进纸
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int CutPaper(int cutMode, int feed) throws Exception {
        return PrinterHelper.CutPaper(cutMode, feed);
    }

    /**
     * 开钱箱
     *
     * @param paramByte 钱箱号
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int OpenCashdrawer(int paramByte) throws Exception {
        return PrinterHelper.OpenCashdrawer(paramByte);
    }

    /**
     * 蜂鸣器
     *
     * @param paramByte1 times次数
     * @param paramByte2 duration持续时间
     * @param paramByte3 interval间隔
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int BeepBuzzer(byte paramByte1, byte paramByte2, byte paramByte3) throws Exception {
        return PrinterHelper.BeepBuzzer(paramByte1, paramByte2, paramByte3);
    }

    /**
     * 打印文本输出
     *
     * @param paramString 文本内容
     * @param paramByte1  0:1x 1,2,3 1x 2x --
     * @param paramByte2  标准简体中文
     * @param paramByte3  00:标准 01:2 10:3
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintText(String paramString, int paramByte1, int paramByte2, int paramByte3) throws Exception {
        PrinterHelper.LanguageEncode = LanguageEncode;
        return PrinterHelper.PrintText(paramString, paramByte1, paramByte2, paramByte3);
    }

    /**
     * 打印文本
     *
     * @param paramString 文本内容
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintText(String paramString) throws Exception {
        return PrinterHelper.PrintText(paramString);
    }

    /**
     * 打印条形码
     *
     * @param format codeBar编码
     * @param data   内容
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintBarCode(int format, String data) throws Exception {
        return PrinterHelper.PrintBarCode(format, data);
    }

    /**
     * 打印条码
     *
     * @param format     codeBar编码
     * @param data       内容
     * @param dots_line  横向宽度2~6
     * @param dots       模块高度 常用2
     * @param alignment, 对齐模式, 0:左对齐, 1:居中, 2:右对齐, 3.36列居中对齐
     * @param text_align HRI字符的打印位置 0：不打印；
     *                   1：在条形码上方打印；
     *                   2：在条形码下方打印；
     *                   3：在条形码上方和下方打印
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintBarCode(int format, String data, int dots_line, int dots, int alignment, int text_align) throws Exception {
        return PrinterHelper.PrintBarCode(format, data, dots_line, dots, alignment, text_align);
    }

    /**
     * 打印二维码
     *
     * @param data 设置二维码内容
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintQRCode(String data) throws Exception {
        return PrinterHelper.PrintQRCode(data);
    }

    /**
     * 打印二维码
     *
     * @param data      设置二维码内容
     * @param dots      模块大小
     * @param error     纠错等级
     * @param alignment 对齐模式
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintQRCode(String data, int dots, int error, int alignment) throws Exception {
        return PrinterHelper.PrintQRCode(data, dots, error, alignment);
    }


    /**
     * 打印图片
     *
     * @param imagePath 图片路径
     * @param xtmin     范围X阈值
     * @param ytmax     范围y阈值（ytmax-ymax<256）
     * @param mode      图片规格，0/1 单密度（203*203） 2/3 倍密度（200*200）
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintImage(String imagePath, byte xtmin, byte ytmax, int mode) throws Exception {
        return PrinterHelper.PrintImage(imagePath, xtmin, ytmax, mode);
    }

    /**
     * 打印Bitmap
     *
     * @param bit         bitmap
     * @param bmpDotsmode 倍宽（0）/倍高（1）
     * @param rotateAngle 旋转角度，0（不处理）/1（向左旋转90）/2（向右旋转90）
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintBitmap(Bitmap bit, int bmpDotsmode, int rotateAngle) throws Exception {
        return PrinterHelper.PrintBitmap(bit, (byte) bmpDotsmode, (byte) 0, rotateAngle);
    }

    /**
     * 发送字节数据块
     *
     * @param sendBuffer 待写入数据
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int WriteData(byte[] sendBuffer) throws Exception {
        return PrinterHelper.WriteData(sendBuffer);
    }

    /**
     * 读取字节数据块
     *
     * @param timeOut 数据读取超时时间
     * @return 读取到的数据
     * @throws Exception 异常
     */
    public static byte[] ReadData(int timeOut) throws Exception {
        return PrinterHelper.ReadData(timeOut);
    }


    /**
     * @param code       待打印数据
     * @param n1         控制PDF417打印条码的码制系列。0表示码制为1，…，16表示码制为17，默认值为0。
     * @param n2         控制PDF417描述符模块宽度。n2范围区间为[ 2，8 ]，指定描述符每个模块个点数，默认值为3。
     * @param n3         控制PDF417描述符模块高度。n3范围区间为[ 2，8 ]，指定描述符每个模块个点数，默认值为3。
     * @param n4         控制PDF417纠错等级。n4范围区间为[ 0，8],默认值为0。
     * @param n5         控制PDF417数据列的数量。n5范围区间为[ =0,3,30 ]，默认值为0。
     * @param n6         控制PDF417数据行的数量。n6范围区间为[ =0,3,90 ],默认值为0。
     * @param n7_1_2_3_4 控制PDF417的配置。默认n7=0，n7的每一位功能依次为：超过位宽比例2：1自动截断;标准码制格式;反转打印;标准宽高比例。
     * @return 写入数据
     * @throws Exception 异常
     */
    public static int PrintPDF417(String code, byte n1, byte n2, byte n3, byte n4, byte n5, byte n6, byte n7_1_2_3_4) throws Exception {
        return PrinterHelper.PrintPDF417(code, n1, n2, n3, n4, n5, n6, n7_1_2_3_4);
    }


    /**
     * 终止等待曝光
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int GotoNextLabel() throws Exception {
        return PrinterHelper.GotoNextLabel();
    }

    /**
     * 进入页模式
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SelectPageMode() throws Exception {
        return PrinterHelper.SelectPageMode();
    }

    /**
     * 设置页模式打印区域
     *
     * @param leftmargin 打印区域左边与页边沿距离
     * @param topmargin  路径上角与页边沿的距离
     * @param width      打印区域宽度
     * @param height     打印区域高度
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetPageModePrintArea(int leftmargin, int topmargin, int width, int height) throws Exception {
        return PrinterHelper.SetPageModePrintArea(leftmargin, topmargin, width, height);
    }

    /**
     * 设置页模式打印方向
     *
     * @param mode 0:正常打印方向
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetPageModePrintDirection(int mode) throws Exception {
        return PrinterHelper.SetPageModePrintDirection(mode);
    }

    /**
     * 页模式绝对位置
     *
     * @param nL 页模式中绝对打印位置的低位
     * @param nH 页模式中绝对打印位置的高位
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetPageModeAbsolutePosition(int nL, int nH) throws Exception {
        return PrinterHelper.SetPageModeAbsolutePosition(nL, nH);
    }

    /**
     * 页模式打印数据
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintDataInPageMode() throws Exception {
        return PrinterHelper.PrintDataInPageMode();
    }

    /**
     * 选择字体大小
     *
     * @param size 字体大小
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetCharacterSize(int size) throws Exception {
        return PrinterHelper.SetCharacterSize((byte) size);
    }

    /**
     * 打印口是否打开
     *
     * @return 状态
     */
    public static boolean IsOpened() {
        return PrinterHelper.IsOpened();
    }


    /**
     * 刷新图片信息
     *
     * @param array 图片表格
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int RefreshImageList(List<byte[]> array) throws Exception {
        return PrinterHelper.RefreshImageList(array);
    }

    /**
     * 获取打印机可用空间
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int QueryNVStoreCapacity(int arrayCapacity[]) throws Exception {
        return PrinterHelper.QueryNVStoreCapacity(arrayCapacity);
    }

    /**
     * 保存的图片数量
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int QueryNVStoreRemainingCapacity(int Remaining[]) throws Exception {
        return PrinterHelper.QueryNVStoreRemainingCapacity(Remaining);
    }

    /**
     * 指定位置打印保存图片
     *
     * @param imagepath 图片地址
     * @param postion   打印位置 0，1，2，3，4；3为底部
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintNVImage(String imagepath, int postion) throws Exception {
        return PrinterHelper.PrintNVImage(imagepath, postion);
    }

    /**
     * 删除指定抬头图片
     *
     * @param imagepath 图片地址
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int DeleteSpecifiedNVImage(String imagepath) throws Exception {
        return PrinterHelper.DeleteSpecifiedNVImage(imagepath);
    }

    /**
     * 删除所有抬头图片
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int DeleteAllNVImage() throws Exception {
        return PrinterHelper.DeleteAllNVImage();
    }

    /**
     * 定义指定路径的存储图片
     *
     * @param path    图片路径集合
     * @param handler handler
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int DefineNVImage(String[] path, Handler handler) throws Exception {
        return PrinterHelper.DefineNVImage(path, handler);
    }

    /**
     * 打印二进制图片
     *
     * @param imagepath 图片路径
     * @return 成功true;失败false
     * @throws Exception 异常
     */
    public static boolean PrintBinaryFile(String imagepath) throws Exception {
        return PrinterHelper.PrintBinaryFile(imagepath);
    }

    /**
     * 清除页模式打印区域数据
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int ClearPageModePrintAreaData() throws Exception {
        return PrinterHelper.ClearPageModePrintAreaData();
    }

    /**
     * 标准模式下打印数据
     *
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintAndReturnStandardMode() throws Exception {
        return PrinterHelper.PrintAndReturnStandardMode();
    }

    /**
     * 设定打印左边距
     *
     * @param distance 左边距大小
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int SetLeftMargin(int distance) throws Exception {
        return PrinterHelper.SetLeftMargin(distance);
    }

    /**
     * 多国编码设置
     *
     * @param index 编码
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int setCodePage(int index) throws Exception {
        PrinterHelper.LanguageEncode = LanguageEncode;
        return PrinterHelper.setCodePage(index);
    }

    /**
     * 打印LZO压缩图
     *
     * @param bitmap      位图
     * @param x           左边距设定
     * @param bmpDotsMode 模式设定
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintBitmapLZO(Bitmap bitmap, int x, int bmpDotsMode) throws Exception {
        return PrinterHelper.PrintBitmapLZO(bitmap, x, bmpDotsMode);
    }

    /**
     * 设置打印机读卡模式
     *
     * @param mode    磁道
     * @param reader  读卡回调
     * @param timeOut 读卡等待超时
     * @throws Exception 异常
     */
    public static void setTrackCardReaderMode(int mode, CardReader reader, int timeOut) throws Exception {
        if (reader == null || timeOut < 0 || mode < 1 || mode > 5) {
            return;
        }
        switch (mode) {
            case 1:
                if (PrinterHelper.Set1TrackCardReaderMode() == -1) {
                    reader.Failure(1);
                    return;
                }
                break;
            case 2:
                if (PrinterHelper.Set2TrackCardReaderMode() == -1) {
                    reader.Failure(1);
                    return;
                }
                break;
            case 3:
                if (PrinterHelper.Set12TrackCardReaderMode() == -1) {
                    reader.Failure(1);
                    return;
                }
                break;
            case 4:
                if (PrinterHelper.Set123TrackCardReaderMode() == -1) {
                    reader.Failure(1);
                    return;
                }
                break;
            case 5:
                if (PrinterHelper.Set3TrackCardReaderMode() == -1) {
                    reader.Failure(1);
                    return;
                }
                break;
        }
        trackReading = true;
        TrackReadThread previous = trackThread;
        trackThread = new TrackReadThread(reader, timeOut);
        trackThread.start();
        if (previous != null) {
            previous.interrupt();
        }
    }

    /**
     * 线程读卡
     */
    static class TrackReadThread extends Thread {
        CardReader reader;
        int timeout = 0;

        public TrackReadThread(CardReader reader, int timeout) {
            this.reader = reader;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            super.run();
            try {
                byte[] info = PrinterHelper.ReadData(timeout);
                if (!trackReading || trackThread != this) {
                    return;
                }
                if (info != null && info.length != 0) {
                    reader.Succeed(info);
                } else {
                    reader.Failure(2);
                    CancelTrackCardReaderMode();
                }
            } catch (Exception e) {
                reader.Failure(3);
            }
        }
    }

    /**
     * 取消读卡模式
     *
     * @return 成功true;失败false
     * @throws Exception 异常
     */
    public static boolean CancelTrackCardReaderMode() throws Exception {
        if (PrinterHelper.CancelTrackCardReaderMode() == -1) {
            return false;
        } else {
            trackReading = false;
            if (trackThread != null) {
                Thread thread = trackThread;
                trackThread = null;
                thread.interrupt();
            }
            return true;
        }
    }

    /**
     * 读卡回调
     */
    public static interface CardReader {
        void Failure(int errorCode);

        void Succeed(byte[] data);
    }

    /**
     * 打印机分辨率
     *
     * @param dpi_x 打印分辨率 横向
     * @param dpi_y 打印分辨率 竖向
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int setPrintResolution(int dpi_x, int dpi_y) throws Exception {
        return PrinterHelper.setPrintResolution(dpi_x, dpi_y);
    }

    /**
     * 打印机绘制矩形
     *
     * @param x         起始坐标
     * @param y         起始坐标
     * @param dots_x    横向长度
     * @param dots_y    纵向长度
     * @param Thickness 矩形边线宽度
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintPageRectangle(int x, int y, int dots_x, int dots_y, int Thickness) throws Exception {
        return PrinterHelper.PrintPageRectangle(x, y, dots_x, dots_y, Thickness);
    }

    /**
     * 打印机连接线
     *
     * @param xstart    起始坐标
     * @param ystart    起始坐标
     * @param xstop     结束坐标
     * @param ystop     结束坐标
     * @param Thickness 线宽
     * @return important:0连接成功;
     * <br/>-1 连接失败
     * <br/>-2 参数有误
     * @throws Exception 异常
     */
    public static int PrintPageLine(int xstart, int ystart, int xstop, int ystop, int Thickness) throws Exception {
        return PrinterHelper.PrintPageLine(xstart, ystart, xstop, ystop, Thickness);
    }

    /**
     * 字节组转字符串
     *
     * @param bytes 待处理字节组
     * @return 返回数据字符串
     */
    public static String setByteToHex(byte[] bytes) {
        return PrinterHelper.bytetohex(bytes);
    }

    /**
     * 设置打印柬埔寨语
     *
     * @param open true 设置模式
     * @return 1成功;
     * <br/>-1 失败
     * @throws Exception 异常
     */
    public static int setKhmerSwitch(boolean open) throws Exception {
        byte[] bytes = new byte[32];
        bytes[0] = 0x1B;
        bytes[1] = 0x1C;
        bytes[2] = 0x26;
        bytes[3] = 0x20;
        bytes[4] = 0x56;
        bytes[5] = 0x31;
        bytes[6] = 0x20;
        bytes[7] = 0x73;
        bytes[8] = 0x65;
        bytes[9] = 0x74;
        bytes[10] = 0x76;
        bytes[11] = 0x61;
        bytes[12] = 0x6c;
        bytes[13] = 0x20;
        bytes[14] = 0x22;
        bytes[15] = 0x6b;
        bytes[16] = 0x68;
        bytes[17] = 0x6d;
        bytes[18] = 0x65;
        bytes[19] = 0x72;
        bytes[20] = 0x5f;
        bytes[21] = 0x6d;
        bytes[22] = 0x6f;
        bytes[23] = 0x64;
        bytes[24] = 0x65;
        bytes[25] = 0x22;
        bytes[26] = 0x20;
        bytes[27] = 0x22;
        if (open) {
            bytes[28] = 0x31;
        } else {
            bytes[28] = 0x30;
        }
        bytes[29] = 0x22;
        bytes[30] = 0x0d;
        bytes[31] = 0x0a;
        if (WriteData(bytes) == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * 查询打印机柬埔寨语打印状态
     *
     * @return 0关闭;
     * <br/>1 开启
     * <br/>-1 失败
     * @throws Exception 异常
     */
    public static int getKhemrSwitch() throws Exception {
        while (true) {
            if (PrinterHelper.ReadData(500).length == 0) {
                break;
            }
        }
        if (setKhemrOrder() == -1) {
            return -1;
        }
        byte[] info = PrinterHelper.ReadData(2000);
        if ((info == null) || (info.length != 2)) {
            return -1;
        }
        if (info[0] == 0) {
            return 0;
        } else if (info[0] == 1) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 设置打印机柬埔寨语打印状态
     *
     * @return 1成功;
     * <br/>-1 失败
     * @throws Exception 异常
     */
    public static int setKhemrOrder() throws Exception {
        byte[] bytes = SettingCommand.getValue("khmer_mode");
        if (WriteData(bytes) == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * 停止打印机柬埔寨语打印
     *
     * @return 1成功;
     * <br/>-1 失败
     * @throws Exception 异常
     */
    public static int setKhemrEnd() throws Exception {
        return setKhmerSwitch(false);
    }

    /**
     * 获取打印机SN
     *
     * @return 打印机SN
     * @throws Exception 异常
     */
    public static String getPrintSN() throws Exception {
        byte[] command = new byte[3];
        command[0] = 0x1d;
        command[1] = 0x49;
        command[2] = 0x44;
        while (true) {
            if (PrinterHelper.ReadData(100).length == 0) {
                break;
            }
        }
        if (WriteData(command) == -1) {
            return null;
        }
        byte[] bytes = PrinterHelper.ReadData(1000);
        if (bytes.length < 2) {
            WriteData(command);
            bytes = PrinterHelper.ReadData(1000);
            if (bytes.length < 2) {
                return null;
            }
        }
        byte[] bytes2 = Arrays.copyOfRange(bytes, 1, bytes.length - 1);
        return new String(bytes2);
    }

    /**
     * 打印自检页
     *
     * @throws Exception 异常
     */
    public static void printSelf() throws Exception {
        byte[] command = new byte[]{0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
        WriteData(command);
    }

    public static int printSiYuanText(int value, String content) throws Exception {
        PrinterHelper.LanguageEncode = LanguageEncode;
        if (value == 42) {
            SelectCharacterFont((byte) 0x33);
            PrinterHelper.SelectCNCharacterFont(0x33);
        } else if (value == 36) {
            SelectCharacterFont((byte) 0x34);
            PrinterHelper.SelectCNCharacterFont(0x34);
        } else if (value == 32) {
            SelectCharacterFont((byte) 0x35);
            PrinterHelper.SelectCNCharacterFont(0x35);
        }
        return PrintText(content + "\r\n");
    }

    /**
     * 清空输入缓冲
     *
     * @return true清空完成
     * false清空失败
     */
    public static boolean cleanRead() {
        while (true) {
            try {
                if (ReadData(100).length == 0) {
                      break;
                    }
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取电量
     *
     * @return -1：无连接 -2 ：无返回值 否则为电量
     */
    public static int getPrinterQuantity() {
        try {
            int result = -1;
            if (cleanRead() != true) {
                return result;
            }
            byte[] bytes = SettingCommand.getValue("bat_ratio");
            if (WriteData(bytes) == -1) {
                return result;
            }
            result = -2;
            byte[] info;
            if ((info = ReadData(2000)) == null) {
                return result;
            }
            if (info.length != 2) {
                return result;
            }
            if (info[1] != 0) {
                return result;
            }
            return info[0];
        } catch (Exception ex) {
            return -1;
        }
    }

    public static Socket getSocket() {
        if (printerHelper != null) {
            return printerHelper.getWifiSocket();
        }
        return null;
    }

    public static void setSocket(Socket socket) {
        if (printerHelper != null) {
            printerHelper.setWifiSocket(socket);
        }
    }

    /**
     * 获取网络信息
     *
     * @return 返回网络参数 null 失败
     */
    public static NetworkInformation getNetworkInformation() {
        try {
            if (cleanRead() != true) {
                return null;
            }

            byte[] bytes = SettingCommand.getNetwork();
            if (WriteData(bytes) == -1) {
                return null;
            }

            byte[] info;
            int infolength = 23;
            if ((info = readExact(5, infolength)) == null) {
                return null;
            }

            String ip = (info[3] & 0xff) + "." + (info[2] & 0xff) + "." + (info[1] & 0xff) + "." + (info[0] & 0xff);
            String subnetmask = (info[7] & 0xff) + "." + (info[6] & 0xff) + "." + (info[5] & 0xff) + "." + (info[4] & 0xff);
            String gatewayip = (info[11] & 0xff) + "." + (info[10] & 0xff) + "." + (info[9] & 0xff) + "." + (info[8] & 0xff);
            String dns = (info[15] & 0xff) + "." + (info[14] & 0xff) + "." + (info[13] & 0xff) + "." + (info[12] & 0xff);
            String mac = Utilitys.byteToHex(info[16]) + ":" + Utilitys.byteToHex(info[17]) + ":" + Utilitys.byteToHex(info[18]) + ":"
                    + Utilitys.byteToHex(info[19]) + ":" + Utilitys.byteToHex(info[20]) + ":" + Utilitys.byteToHex(info[21]);
            boolean dhcp = false;
            if (info[22] == 2) {
                dhcp = true;
            }
            return new NetworkInformation(ip, subnetmask, gatewayip, dns, mac, dhcp);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 设置网络信息
     *
     * @param information information
     * @return 返回网络参数 0设定完成 -1 失败 -2 参数错误
     */
    public static int setNetworkInformation(NetworkInformation information) {
        if (information == null) {
            return ERROR_PARAMETER;
        }
        try {
            byte[] ip;
            if ((ip = Utilitys.parameterStrToBytes(information.getIp(), 4)) == null) {
                return ERROR_PARAMETER;
            }
            byte[] subnetMask;
            if ((subnetMask = Utilitys.parameterStrToBytes(information.getSubnetMask(), 4)) == null) {
                return ERROR_PARAMETER;
            }
            byte[] gateway;
            if ((gateway = Utilitys.parameterStrToBytes(information.getGateway(), 4)) == null) {
                return ERROR_PARAMETER;
            }

            byte[] bytes = Utilitys.mergeBytes(new byte[][]{
                    SettingCommand.setNetwork(),
                    ip,
                    subnetMask,
                    gateway,
                    new byte[]{(byte) (information.isDhcp() ? 2 : 1)}});
            if (WriteData(bytes) == -1) {
                return ERROR_NO_CONNECT;
            }
            return SUCCEED;
        } catch (Exception ex) {
            return ERROR_NO_CONNECT;
        }
    }

    /**
     * 判断是否DHCP
     *
     * @return -1 失败 0 未使用 1 使用中
     */
    public static int isDHCP() {
        try {
             if (cleanRead() != true) {
                return -1;
             }
             int id = 1;
             int start = 1;
             byte[] bytes = SettingCommand.getParam("dhcp".getBytes(), id, start);
             if (WriteData(bytes) == -1) {
                return -1;
             }

             byte[] bytes1 = null;
             int attempts = 2;
             if ((bytes1 = readExact(attempts, 1)) == null) {
                return -1;
             }
             if (bytes1[0] == 0) {
                 return 0;
             } else {
                 return 1;
             }
            } catch (Exception ex) {
                Log.e("Print", "" + ex.getMessage());
                 return -1;
            }
        }

    /**
     * 设置DHCP开关
     *
     * @param open 0 未使用 1 使用中
     * @return -1 失败 0 设定完成
     */
    public static int setDHCP(int open) {
        try {
             int id = 1;
             byte[] infoByte = SettingCommand.setParam("dhcp".getBytes(), id, new byte[]{(byte) open});
             if (WriteData(infoByte) == -1) {
                return -1;
             }
            } catch (Exception ex) {
                Log.e("Print", "" + ex.getMessage());
                return -1;
            }
         return 0;
        }

    /**
     * 获取IP
     *
     * @return 失败""
     */
    public static String getPrintIP() {
        try {
                if (cleanRead() != true) {
                    return "";
                }
                byte[] bytes = SettingCommand.getParam("ip".getBytes(), 1, 4);
                if (WriteData(bytes) == -1) {
                    return "";
                }
                byte[] bytes2 = null;
                if ((bytes2 = readExact(2, 4)) == null) {
                    return "";
                } else {
                    return Utilitys.bytesToIP(bytes2);
                }
            } catch (Exception ex) {
                Log.e("Print", "getPrintIP:" + ex.getMessage());
                return "";
                }
            }

    /**
     * 设置IP
     *
     * @param ip ip
     * @return -1 失败 0 设定完成
     */
    public static int setPrintIP(String ip) {
        try {
                byte[] infoByte = SettingCommand.setParam("ip".getBytes(), 1, Utilitys.parameterStrToBytes(ip, 4));
                if (WriteData(infoByte) == -1) {
                    return -1;
                }
             } catch (Exception ex) {
                Log.e("Print", "setPrintIP:" + ex.getMessage());
                return -1;
                }
            return 0;
        }

    /**
     * 获取子网掩码
     *
     * @return 失败""
     */
    public static String getPrintSubnetMask() {
        try {
                if (cleanRead() != true) {
                    return "";
                }
                byte[] bytes = SettingCommand.getParam("mask".getBytes(), 1, 4);
                if (WriteData(bytes) == -1) {
                    return "";
                }
                byte[] bytes2 = null;
                if ((bytes2 = readExact(2, 4)) == null) {
                    return "";
                } else {
                    return Utilitys.bytesToIP(bytes2);
                }
            } catch (Exception ex) {
                Log.e("Print", "getPrintSubnetMask:" + ex.getMessage());
                return "";
                }
            }

    /**
     * 设置子网掩码
     *
     * @param subnetMask subnetMask
     * @return -1 失败 0 设定完成
     */
    public static int setPrintSubnetMask(String subnetMask) {
        try {
                byte[] infoByte = SettingCommand.setParam("mask".getBytes(), 1, Utilitys.parameterStrToBytes(subnetMask, 4));
                if (WriteData(infoByte) == -1) {
                    return -1;
                }
        } catch (Exception ex) {
            Log.e("Print", "setPrintSubnetMask:" + ex.getMessage());
             return -1;
        }
        return 0;
    }

    /**
     * 获取网关
     *
     * @return 失败""
     */
    public static String getPrintGateway() {
        try {
                if (cleanRead() != true) {
                    return "";
                }
                byte[] bytes = SettingCommand.getParam("gateway".getBytes(), 1, 4);
                if (WriteData(bytes) == -1) {
                    return "";
                }
                byte[] bytes2 = null;
                if ((bytes2 = readExact(2, 4)) == null) {
                    return "";
                } else {
                    return Utilitys.bytesToIP(bytes2);
                }
            } catch (Exception ex) {
                Log.e("Print", "getPrintGateway:" + ex.getMessage());
                return "";
                }
            }

    /**
     * 设置网关
     *
     * @param gateway gateway
     * @return -1 失败 0 设定完成
     */
    public static int setPrintGateway(String gateway) {
        try {
                byte[] infoByte = SettingCommand.setParam("gateway".getBytes(), 1, Utilitys.parameterStrToBytes(gateway, 4));
                if (WriteData(infoByte) == -1) {
                    return -1;
                }
            } catch (Exception ex) {
                Log.e("Print", "setPrintGateway:" + ex.getMessage());
                return -1;
            }
        return 0;
    }

    /**
     * 保存modify的值
     *
     * @return -1失败 0 保存成功
     */
    public static int setPrintSave() {
        try {
                if (WriteData(SettingCommand.save()) == -1) {
                    return -1;
                }
            } catch (Exception ex) {
                Log.e("Print", "setPrintSave:" + ex.getMessage());
                return -1;
            }
        return 0;
    }

    /**
     * 精准获取对应信息
     *
     * @param attempts 读取次数
     * @param count    字节组长度
     * @return null获取失败 byte[]信息
     */
    private static byte[] readExact(int attempts, int count) {
           byte[] bytes = new byte[]{};
           byte[] bytes2 = null;
           try {
               int id = 0;
               do {
                   bytes2 = ReadData(2000);
                   if (bytes2 == null) {
                       return null;
                   }
                   if (bytes2.length == 0) {
                       return null;
                       }
                  bytes = Utilitys.mergeBytes(bytes, bytes2);
                if (bytes.length == count) {
                      return bytes;
                }
             } while (attempts != ++id);
            } catch (Exception ex) {
            return null;
         }
        return null;
     }

    /**
     * 获取打印机信息
     *
     * @return null失败
     */
    public static byte[] getPrinterVision() {
        byte[] info = null;
        try {
                if (cleanRead() != true) {
                    return null;
                }
                byte[] vision = SettingCommand.version();
                if (WriteData(vision) == -1) {
                    return null;
                }
                info = ReadData(2000);
                if (info == null) {
                    return null;
                }
                if (info.length == 0) {
                    return null;
                }
            } catch (Exception ex) {
                return null;
                }
            return info;
        }

    /**
     * 进入下载模式
     */
    public static void enterDownLoadMode() {
        try {
                WriteData(SettingCommand.download());
            } catch (Exception ex) {
            }
        }

    /**
     * 下载字节图片
     *
     * @param selectImgBytes 图片信息
     * @param typeName       图片类型
     * @param downloadLis    下载监听
     */
    public static void downloadfile(final byte[] selectImgBytes, String typeName, DownloadListener downloadLis) {
        try {
                int result = WriteData(SettingCommand.download());
                if (result == -1) {
                    PrinterHelper.logcat("");
                    downloadLis.failure("");
                    return;
                }
                byte[] buffer;
                if ((buffer = ReadData(5000)).length != 0) {
                    if (buffer[0] != 'O') {
                        downloadLis.failure("");
                        return;
                    }
                    if (buffer[1] != 'K') {
                        downloadLis.failure("");
                        return;
                    }
                }

                int i = 0;
                List<byte[]> list = Tools.addBytesToList(selectImgBytes, "download");
                int total = list.size();
                while (i < total) {
                    byte[] byteCache = Tools.downloadPackPerBytes(list, i);
                    if (!sendBlockCheck(byteCache)) {
                        if (!sendBlockCheck(byteCache)) {
                            if (!sendBlockCheck(byteCache)) {
                                downloadLis.failure("");
                                return;
                            }
                        }
                    }
                    if ((i + 1) * 100 / total != 100) {
                        downloadLis.onProgress((i + 1) * 100 / total);
                    }
                    i++;
                }
                downloadLis.onProgress(100);

            } catch (Exception ex) {
                ex.printStackTrace();
                PrinterHelper.logcat("" + ex.getMessage());
                downloadLis.failure("" + ex.getMessage());
            }
        }

    /**
     * 进入升级模式
     */
    public static void enterYMode() {
        try {
                int result = WriteData(SettingCommand.upgrade());
                PrinterHelper.logcat(result + "");
            } catch (Exception e) {
                e.printStackTrace();
                PrinterHelper.logcat(e.getMessage() + "");
                }
            }

    /**
     * 进入升级测试
     */
    public static void enterYModeTest() {
        try {
                int result = WriteData(SettingCommand.upgradeTest());
                if (result != -1) {
                    byte[] mByte = ReadData(5000);
                    PrinterHelper.logcat(PrinterHelper.bytetohex(mByte) + "");
                    PrinterHelper.logcat(mByte.length + "");
                }
                PrinterHelper.logcat(result + "");

            } catch (Exception e) {
                e.printStackTrace();
                PrinterHelper.logcat(e.getMessage() + "");
            }
        }

    public static void upgradePrinter(final byte[] selectImgBytes, String typeName, UpgradeListener updateLis) {
        try {
                if (!enterMode2()) {
                    if (!enterMode2()) {
                        PrinterHelper.logcat("");
                        updateLis.failure("");
                        return;
                    }
                }
                //发送开头指令
                if (!sendStartCommand(typeName, selectImgBytes.length)) {
                    if (!sendStartCommand(typeName, selectImgBytes.length)) {
                        PrinterHelper.logcat("\u7b2c\u4e8c\u6b21\u5f00\u5934\u6307\u4ee4\u5199\u5165\u5931\u8d25");
                        updateLis.failure("\u7b2c\u4e8c\u6b21\u5f00\u5934\u6307\u4ee4\u5199\u5165\u5931\u8d25");
                        return;
                    }
                }

                //开始发送
                int i = 0;
                List<byte[]> list = Tools.addBytesToList(selectImgBytes, "upgrade");
                int total = list.size();
                PrinterHelper.logcat(total + "");
                while (i < total) {
                    byte[] byteCache = Tools.packPerBytes(list, i);
                    PrinterHelper.logcat(PrinterHelper.bytetohex(byteCache) + "");
                    if (!sendBlockAck(byteCache)) {
                        if (!sendBlockAck(byteCache)) {
                            if (!sendBlockAck(byteCache)) {
                                //发送失败
                                PrinterHelper.logcat("");
                                updateLis.failure("");
                                return;
                            }
                        }
                    }
                    if ((i + 1) * 100 / total != 100) {
                        updateLis.onProgress((i + 1) * 100 / total);
                    }
                    i++;
                }
                PrinterHelper.logcat("");
                byte[] mByte = new byte[]{0x04};
                WriteData(mByte);
                //等待设备的ACK
                while (true) {
                    byte[] mByte_recv = ReadData(3000);
                    if (mByte_recv.length == 0) {
                        updateLis.failure("");
                        return;
                    }
                    String hex = PrinterHelper.bytetohex(mByte_recv);
                    if (hex.contains("06")) {
                        break;
                    }
                }
                //发送程序末信息
                byte[] newData = new byte[133];
                newData[0] = 0x01;
                newData[1] = 0x00;
                newData[2] = (byte) 0xff;
                WriteData(newData);
                while (true) {
                    byte[] mByte_recv = ReadData(3000);
                    if (mByte_recv.length == 0) {
                        updateLis.failure("");
                        return;
                    }
                    String hex = PrinterHelper.bytetohex(mByte_recv);
                    if (hex.contains("06")) {
                        break;
                    }
                }
                WriteData(new byte[]{});
                updateLis.onProgress(100);
            } catch (Exception ex) {
                PrinterHelper.logcat("" + ex.getMessage());
                updateLis.failure("" + ex.getMessage());
                }
            }

    private static boolean sendBlockAck(byte[] bArr) {
        try {
                WriteData(bArr);
                boolean flag = false;
                while (true) {
                    if (flag) {
                        return true;
                    }
                    byte[] mByte_recv = ReadData(5000);
                    if (mByte_recv.length == 0) {
                        return false;
                    }
                    String hex = PrinterHelper.bytetohex(mByte_recv);
                    if (hex.contains("18")) {
                        return false;
                    }
                    if (hex.contains("06")) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
                return false;
                }
            }

    private static boolean sendBlockCheck(byte[] bArr) {
        try {
                WriteData(bArr);
                boolean flag = false;
                while (!flag) {
                    byte[] mByte_recv = ReadData(1000);
                    if (mByte_recv.length < 12) {
                        return false;
                    }
                    if (mByte_recv[11] == 0 && mByte_recv[10] == 0) {
                        return false;
                    }
                    boolean header = true;
                    for (int i = 0; i < 8; i++) {
                        if (mByte_recv[i] != bArr[i]) {
                            header = false;
                            break;
                        }
                    }
                    if (mByte_recv.length != 0 && header && (mByte_recv[8] & 0xff) == 0 && (mByte_recv[9] & 0xff) == 0) {
                        long crc = Tools.GetCrc32(mByte_recv, 0L, 10L);
                        if ((mByte_recv[10] & 0xff) == (crc & 0xff) && (mByte_recv[11] & 0xff) == ((crc & 0xff00) >>> 8)) {
                            flag = true;
                            continue;
                        }
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
                }
            return true;
        }

    private static boolean enterMode2() {
        try {
                PrinterHelper.logcat("");
                WriteData(SettingCommand.upgrade());
                byte[] mByte = ReadData(2000);
                PrinterHelper.logcat(mByte.length + "");
                PrinterHelper.logcat(PrinterHelper.bytetohex(mByte) + "");
                if (mByte.length == 0 || !PrinterHelper.bytetohex(mByte).contains("43")) {
                    PrinterHelper.logcat("");
                    return false;
                }

            } catch (Exception ex) {
                PrinterHelper.logcat("" + ex.getMessage());
                return false;
                }
                PrinterHelper.logcat("\u8fdb\u5165\u6a21\u5f0f2\u6210\u529f");
                return true;
            }


    private static boolean sendStartCommand(String packageName, int length) {
        PrinterHelper.logcat("\u5f00\u5934\u6307\u4ee4\u5199\u5165");
        int buff = 128;
        byte[] data = new byte[buff];
        byte[] startBlock = new byte[133];
        startBlock[0] = 0x01;
        startBlock[1] = 0x00;
        startBlock[2] = (byte) 0xFF;
        //具体数据
        byte[] packageNameByte = packageName.getBytes();
        for (int i = 0; i < packageNameByte.length; i++) {
                data[i] = packageNameByte[i];
            }
        byte[] lengthByte = Tools.intToAscii(length);
        for (int i = 0; i < lengthByte.length; i++) {
                data[i + packageNameByte.length + 1] = lengthByte[i];
            }
        byte[] crc = Tools.crc16(data);
        for (int i = 0; i < buff; i++) {
                startBlock[i + 3] = data[i];
            }
        for (int i = 0; i < crc.length; i++) {
                startBlock[i + 131] = crc[i];
            }
        try {
                WriteData(startBlock);
                //查看是否正确写入
                byte[] dataIn = ReadData(3000);
                String dataHex = PrinterHelper.bytetohex(dataIn);
                PrinterHelper.logcat("\u5f00\u5934\u6307\u4ee41\u8fd4\u56de" + dataHex);
                //判断里面是否包含 06 43
                String header = "06 43";
                if (!dataHex.contains(header)) {
                    PrinterHelper.logcat("\u5f00\u5934\u6307\u4ee4\u8fd4\u56de\u9519\u8bef1");
                    return false;
                }
                ReadData(3000);
            } catch (Exception ex) {
                return false;
                }
            PrinterHelper.logcat("\u5f00\u5934\u6307\u4ee4\u5199\u5165\u6210\u529f");
            return true;
        }

    /**
     * 格式化打印
     *
     * @param table 表格数据
     * @throws Exception 异常抛出
     */
    public static void printTable(Table table) throws Exception {
        PrintText(table.getTableText());
    }
}
