// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

/** Impression-level revenue of one paid event. */
public class TTPILRDData {
    private final float revenue;
    private final String currency;
    private final int precision;

    public TTPILRDData(float revenue, String currency, int precision) {
        this.revenue = revenue;
        this.currency = currency;
        this.precision = precision;
    }

    public float getRevenue() { return revenue; }
    public String getCurrency() { return currency; }
    public int getPrecision() { return precision; }
}
