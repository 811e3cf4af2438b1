// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;

import java.util.HashMap;

/** The host's privacy service; the host hands it in. */
public interface PrivacySettings {
    interface Listener {
        void onConsentUpdate();
    }

    void addListener(Listener listener);
    ConsentType getConsent();
    HashMap<String, Object> getPrivacyMap();
}
