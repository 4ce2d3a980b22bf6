/*
 * Value holder for a printer's network settings: address, subnet mask, gateway, DNS and MAC as
 * strings, plus a DHCP flag. All fields are set once in the constructor and have no setters, so an
 * instance is only read after it is created.
 */
package print.data;

/**
 * 打印机网络参数
 */
public class NetworkInformation {
    private String ip;
    private String subnetMask;
    private String gateway;
    private String dns;
    private String mac;
    private boolean dhcp;

    public NetworkInformation(String ip, String subnetMask, String gateway, String dns, String mac, boolean dhcp) {
        this.ip = ip;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
        this.dns = dns;
        this.mac = mac;
        this.dhcp = dhcp;
    }

    public String getIp() {
        return ip;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getMac() {
        return mac;
    }

    public boolean isDhcp() {
        return dhcp;
    }
}
