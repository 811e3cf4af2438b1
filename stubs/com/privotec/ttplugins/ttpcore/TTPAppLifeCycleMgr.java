// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class TTPAppLifeCycleMgr {
    public interface Listener {
        void onResume(TTPSessionMgr.SessionState sessionState);
        void onPaused();
        void onStart();
        void onStop();
        void onDestroy();
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
        boolean onBackPressed();
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Listener listener) {
        listeners.add(listener);
    }

    /** Host side: the app came to the foreground. */
    public void onResume(TTPSessionMgr.SessionState sessionState) {
        for (Listener listener : new ArrayList<>(listeners)) listener.onResume(sessionState);
    }

    /** Host side: the app went to the background. */
    public void onPaused() {
        for (Listener listener : new ArrayList<>(listeners)) listener.onPaused();
    }
}
