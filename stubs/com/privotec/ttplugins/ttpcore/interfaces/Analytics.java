// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/** The host's analytics service; the host hands it in. */
public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject params, boolean timed);
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean internal);
    void accumulateRevenue(float revenue);
}
