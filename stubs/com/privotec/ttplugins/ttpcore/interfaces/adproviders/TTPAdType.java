// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public enum TTPAdType { BANNERS, INTERSTITIALS, REWARDED_ADS, REWARDED_INTERSTITIAL, APP_OPEN }
