// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import android.content.Intent;

import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

/** A lifecycle listener that overrides only what it needs. */
public abstract class AppLifeCycleOptionalListener implements TTPAppLifeCycleMgr.Listener {
    @Override public void onResume(TTPSessionMgr.SessionState sessionState) {}
    @Override public void onPaused() {}
    @Override public void onStart() {}
    @Override public void onStop() {}
    @Override public void onDestroy() {}
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    @Override public boolean onBackPressed() { return false; }
}
