package com.privotec.ttplugins.adproviders

/**
 * The privacy service's answers, read from its map under the members' names. A missing or
 * non-Boolean value reads false, so the empty map means no consent.
 */
class TTPConsentData(map: HashMap<String, Any>) {
    /**
     * as? yields null for a non-Boolean, such as the string "true", and the elvis turns that into
     * false.
     */
    private val mGotConsent: Boolean = map["gotConsent"] as? Boolean ?: false
    val isUA: Boolean = map["isUA"] as? Boolean ?: false
    val tagForChildDirectedTreatment: Boolean = map["tagForChildDirectedTreatment"] as? Boolean ?: false
    val isCcpaJurisdiction: Boolean = map["isCcpaJurisdiction"] as? Boolean ?: false

    fun getGotConsent(): Boolean {
        return mGotConsent
    }
}
