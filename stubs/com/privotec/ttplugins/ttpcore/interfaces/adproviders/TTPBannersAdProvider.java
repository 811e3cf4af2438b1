// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import android.util.Pair;
import android.view.View;

import org.json.JSONObject;

public interface TTPBannersAdProvider {
    void setAdKey(String adKey);
    void setListener(TTPBannersListener listener);
    void calculateBannerSizes(boolean landscape);
    void initBanners();
    void requestBanner();
    View getAdView();
    void notifyShow();
    void notifyHide();
    int getHeightInPixels();
    Pair<Integer, Integer> getHouseAdsBannerSize();
    Pair<Integer, Integer> getRealBannerSize();
    JSONObject getAdShowEventParameters();
    JSONObject createFirebaseAdImpressionEvent();
}
