// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore;

public class TTPSessionMgr {
    public enum SessionState { NEW_SESSION, RESUMED_SESSION }

    private int sessionNumber = 1;

    public int getSessionNumber() {
        return sessionNumber;
    }
}
