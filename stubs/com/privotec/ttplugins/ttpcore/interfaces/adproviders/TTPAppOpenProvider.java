// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPAppOpenProvider {
    void loadAd(String key, boolean landscape, boolean gotConsent);
    void show();
    void setListener(TTPAppOpenListener appOpenListener);
    boolean loaded();
    String getAdNetwork();
    JSONObject getAdShowEventParameters();
    JSONObject createFirebaseAdImpressionEvent();
}
