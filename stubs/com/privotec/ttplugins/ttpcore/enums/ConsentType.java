// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.enums;

public enum ConsentType { UNKNOWN, PERSONALIZED, NON_PERSONALIZED }
