/*
 * Holds product ids in mutable companion fields; INAPP_SKUS is built once from two of them when
 * the class loads, so reassigning those ids later does not change the list that Billing queries.
 */
package kr.co.misavia.billing

class BillingConfig {
    companion object {
        var INAPP_SPONSOR   = "inapp_sponsor"
        var INAPP_SUGGEST   = "suggest"
        var INAPP_TEST      = "android.test.purchased"

        var INAPP_SKUS = listOf(INAPP_SPONSOR, INAPP_SUGGEST)

        var SUBS_SKUS = listOf(null)
        val CONSUMABLE_SKUS = listOf(null)
        val GOLD_STATUS_SKUS = SUBS_SKUS
    }
}
