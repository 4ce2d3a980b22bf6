/*
 * Before each test, a new StandInPrinter is started and Print connects to it; after each test,
 * both are closed. The helpers compare everything received and build byte arrays from int
 * literals.
 */
package print;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import printer.StandInPrinter;

/**
 * 每个测试连接一台新的打印机替身
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTest {
    protected StandInPrinter printer;

    @Before
    public void connect() throws Exception {
        start();
    }

    /**
     * 以给定选项启动替身并连接
     */
    protected void start(String... options) throws Exception {
        if (printer != null) {
            printer.close();
        }
        // Port 0 is appended last, so it overrides any port in the options and the printer binds a
        // free port. The previous printer is closed first, because start may run again inside a
        // test.
        String[] args = Arrays.copyOf(options, options.length + 2);
        args[options.length] = "--port";
        args[options.length + 1] = "0";
        printer = new StandInPrinter(args);
        printer.start();
        if (Print.PortOpen(RuntimeEnvironment.getApplication(), "127.0.0.1," + printer.port()) != Print.SUCCEED) {
            throw new AssertionError("stand-in printer not reached");
        }
    }

    @After
    public void close() throws Exception {
        Print.PortClose();
        printer.close();
    }

    /**
     * 等待替身收到 expected 的字节数, 再比较收到的全部字节
     */
    protected void assertReceived(byte[] expected) throws Exception {
        // Gives up after 300 × 10 ms, about 3 seconds, and compares anyway, so a buffer that is
        // too short or too long fails the assert.
        for (int i = 0; i < 300 && printer.received().length < expected.length; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(expected, printer.received());
    }

    protected static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so a value such as 0xFF can be written unsigned.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
