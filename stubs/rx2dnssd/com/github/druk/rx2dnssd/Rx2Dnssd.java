// Stand-in for the rx2dnssd library's Rx2Dnssd (no registry serves it): DNS-SD browse, resolve and address query as Rx streams.
package com.github.druk.rx2dnssd;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public interface Rx2Dnssd {
    Observable<BonjourService> browse(String regType, String domain);

    ObservableTransformer<BonjourService, BonjourService> resolve();

    ObservableTransformer<BonjourService, BonjourService> queryIPRecords();
}
