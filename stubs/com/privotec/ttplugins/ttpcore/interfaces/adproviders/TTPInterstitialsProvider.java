// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPInterstitialsProvider {
    void loadAd(String key);
    boolean canShowWithoutInternetConnection();
    boolean loaded();
    void show(String location);
    void setListener(TTPInterstitialsListener interstitialsListener);
    String getAdNetwork();
    JSONObject getAdShowEventParameters();
    JSONObject createFirebaseAdImpressionEvent();
}
