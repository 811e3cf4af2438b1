// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces;

/** The host's attribution service; the host hands it in. */
public interface AppsFlyer {
    void reportAdView(float revenue, String currency, String adType);
}
