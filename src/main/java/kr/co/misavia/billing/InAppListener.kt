/*
 * Callbacks for a catalogue load, whose list may be null, and for the result of a purchase.
 */
package kr.co.misavia.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

interface InAppListener {
    fun onLoad(billingResult: BillingResult, skus: MutableList<SkuDetails>?)
    fun onPurchase(billingResult: BillingResult, purchase: SkuDetails)
}
