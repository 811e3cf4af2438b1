// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPAppOpenListener {
    void onAdLoaded(String adNetwork);
    void onAdFailedToLoad(String adNetwork, String error);
    void onAdShown(String adNetwork);
    void onAdFailedToShow(String error);
    void onAdImpression(String adNetwork);
    void onAdClicked(String adNetwork);
    void onAdClosed(String adNetwork);
    void onILRD(JSONObject ilrdData);
}
