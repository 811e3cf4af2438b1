// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPBannersListener {
    void onAdLoaded(String adNetwork);
    void onAdFailedToLoad(String error);
    void onAdImpression();
    void onAdClicked();
    void onAdOpened();
    void onAdClosed();
    void onILRD(JSONObject ilrdData);
}
