// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.common;

import org.json.JSONObject;

/** The app's configuration, one JSON object per named section. */
public class TTPConfiguration {
    private final JSONObject configuration;

    public TTPConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    /** An empty object for a section the configuration does not hold. */
    public JSONObject getConfiguration(String name) {
        JSONObject section = configuration.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
