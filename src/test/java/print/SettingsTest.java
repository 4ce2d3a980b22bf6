/*
 * Checks settings calls against the values StandInPrinter holds: the khmer switch, serial number,
 * version and battery taken from startup options, and network settings set as a whole or one at a
 * time and then read back. It also checks that malformed addresses are refused.
 */
package print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import print.data.NetworkInformation;

public class SettingsTest extends PrinterTest {

    @Test
    public void khmerModeIsSwitchedAndReadBack() throws Exception {
        assertEquals(1, Print.setKhmerSwitch(true));
        // setKhemrEnd turns the switch off again, so the second read gives 0.
        assertEquals(1, Print.getKhemrSwitch());
        assertEquals(1, Print.setKhemrEnd());
        assertEquals(0, Print.getKhemrSwitch());
    }

    @Test
    public void printerInformationIsRead() throws Exception {
        start("--sn", "P58-0042", "--version", "V2.3", "--battery", "57");
        assertEquals("P58-0042", Print.getPrintSN());
        assertArrayEquals("V2.3".getBytes("US-ASCII"), Print.getPrinterVision());
        assertEquals(57, Print.getPrinterQuantity());
    }

    @Test
    public void networkSettingsAreSetAndReadBack() throws Exception {
        // The MAC read back is the printer's own, because the set call passes an empty MAC and
        // StandInPrinter stores only address, mask, gateway and DHCP.
        assertEquals(Print.SUCCEED, Print.setNetworkInformation(new NetworkInformation("10.0.200.7", "255.255.0.0", "10.0.0.1", "", "", true)));
        NetworkInformation information = Print.getNetworkInformation();
        assertEquals("10.0.200.7", information.getIp());
        assertEquals("255.255.0.0", information.getSubnetMask());
        assertEquals("10.0.0.1", information.getGateway());
        assertEquals("00:11:22:33:44:55", information.getMac());
        assertTrue(information.isDhcp());
        assertEquals(1, Print.isDHCP());

        assertEquals(0, Print.setDHCP(0));
        assertEquals(0, Print.setPrintIP("172.16.5.9"));
        assertEquals(0, Print.setPrintSubnetMask("255.255.255.128"));
        assertEquals(0, Print.setPrintGateway("172.16.5.1"));
        assertEquals(0, Print.setPrintSave());
        assertEquals(0, Print.isDHCP());
        assertEquals("172.16.5.9", Print.getPrintIP());
        assertEquals("255.255.255.128", Print.getPrintSubnetMask());
        assertEquals("172.16.5.1", Print.getPrintGateway());
        assertTrue(printer.shown().contains("settings saved"));
    }

    @Test
    public void malformedAddressesAreRefused() throws Exception {
        assertEquals(Print.ERROR_PARAMETER, Print.setNetworkInformation(null));
        // Each case breaks one field: an octet over 255, a three-part mask, or a non-numeric
        // gateway. setPrintIP with three parts gives -1.
        assertEquals(Print.ERROR_PARAMETER, Print.setNetworkInformation(new NetworkInformation("10.0.0.256", "255.0.0.0", "10.0.0.1", "", "", false)));
        assertEquals(Print.ERROR_PARAMETER, Print.setNetworkInformation(new NetworkInformation("10.0.0.2", "255.0.0", "10.0.0.1", "", "", false)));
        assertEquals(Print.ERROR_PARAMETER, Print.setNetworkInformation(new NetworkInformation("10.0.0.2", "255.0.0.0", "ten.0.0.1", "", "", false)));
        assertEquals(-1, Print.setPrintIP("10.0.0"));
        // The address is still the printer's startup default, so no refused call changed it.
        // StandInPrinter keeps that default with the last octet first, which shows that Print
        // reverses the byte order when reading.
        assertEquals("192.168.1.100", Print.getNetworkInformation().getIp());
    }
}
