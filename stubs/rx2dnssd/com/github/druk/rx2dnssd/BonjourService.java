// Stand-in for the rx2dnssd library's BonjourService (no registry serves it): one found, resolved or lost DNS-SD service.
package com.github.druk.rx2dnssd;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;

public class BonjourService {
    final String serviceName;
    final String regType;
    final boolean lost;
    /**
     * These fields can be changed, unlike the library's class, which a builder fills:
     * Rx2DnssdBindable sets them in place while it resolves.
     */
    String hostname;
    int port;
    Map<String, String> txtRecords = new HashMap<>();
    Inet4Address inet4Address;
    javax.jmdns.ServiceInfo info;

    BonjourService(String serviceName, String regType, boolean lost) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.lost = lost;
    }

    public boolean isLost() {
        return lost;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    public Inet4Address getInet4Address() {
        return inet4Address;
    }
}
