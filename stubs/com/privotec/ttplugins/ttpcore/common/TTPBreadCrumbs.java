// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

public class TTPBreadCrumbs {
    public static void writeBreadCrumb(String text) {
        Log.i("TTPBreadCrumbs", text);
    }
}
