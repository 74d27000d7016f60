// Stand-in for the rx2dnssd library's Rx2DnssdBindable (no registry serves it): does the DNS-SD work with JmDNS on the loopback interface.
package com.github.druk.rx2dnssd;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class Rx2DnssdBindable implements Rx2Dnssd {
    /** Interface the mDNS daemon stand-in listens on; the system property rx2dnssd.address overrides it. */
    private static final String ADDRESS = System.getProperty("rx2dnssd.address", "127.0.0.1");
    private static final long RESOLVE_TIMEOUT_MS = 6000;
    private JmDNS mJmDNS;

    /**
     * The context is ignored here. The library's class uses it to reach the platform's DNS-SD
     * daemon, while this stub runs JmDNS inside the process.
     */
    public Rx2DnssdBindable(Context context) {
    }

    private synchronized JmDNS jmdns() throws IOException {
        if (mJmDNS == null) {
            mJmDNS = JmDNS.create(InetAddress.getByName(ADDRESS));
        }
        return mJmDNS;
    }

    @Override
    public Observable<BonjourService> browse(String regType, String domain) {
        final String type = regType + "." + domain;
        return Observable.create(emitter -> {
            final JmDNS jmdns = jmdns();
            final ServiceListener listener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), type, false));
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), type, true));
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                }
            };
            emitter.setCancellable(() -> jmdns.removeServiceListener(type, listener));
            jmdns.addServiceListener(type, listener);
        });
    }

    @Override
    public ObservableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.flatMap(bs -> {
            if (bs.isLost()) {
                return Observable.just(bs);
            }
            // A resolve answers with the TXT record too; JmDNS may report the service before it.
            long end = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
            ServiceInfo info = jmdns().getServiceInfo(bs.regType, bs.serviceName, RESOLVE_TIMEOUT_MS);
            while (info != null && !info.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                info = jmdns().getServiceInfo(bs.regType, bs.serviceName, RESOLVE_TIMEOUT_MS);
            }
            if (info == null) {
                return Observable.<BonjourService>empty();
            }
            bs.info = info;
            bs.hostname = info.getServer();
            bs.port = info.getPort();
            Enumeration<String> names = info.getPropertyNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                bs.txtRecords.put(name, info.getPropertyString(name));
            }
            return Observable.just(bs);
        });
    }

    @Override
    public ObservableTransformer<BonjourService, BonjourService> queryIPRecords() {
        // Copies the first IPv4 address that JmDNS already resolved, instead of sending its own
        // address query as the library does.
        return upstream -> upstream.map(bs -> {
            if (!bs.isLost() && bs.info != null && bs.info.getInet4Addresses().length > 0) {
                bs.inet4Address = bs.info.getInet4Addresses()[0];
            }
            return bs;
        });
    }
}
