// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPRewardedInterstitialsProvider {
    void loadAd(String key);
    void show(String location);
    void setListener(TTPRewardedInterstitialsListener rewardedInterstitialsListener);
    boolean loaded();
    String getAdNetwork();
    JSONObject getAdShowEventParameters();
    JSONObject createFirebaseAdImpressionEvent();
}
