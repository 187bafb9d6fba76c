// Stand-in for Google Play's billing client (com.android.billingclient:billing), which needs the
// Play Store's billing service on the device. It keeps a small store catalogue of its own and
// answers on the main thread. Purchases are unpaid (USER_CANCELED) unless a test sets otherwise.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        private const val ICON = "android.resource://com.misavia.microphone/drawable/ic_inapp"

        /** Answers of the store; only tests change them. */
        var setupResponse = BillingResponseCode.OK
        var purchaseResponse = BillingResponseCode.USER_CANCELED
        var catalogue = listOf(
            SkuDetails("inapp_sponsor", "Sponsor", "Support the developer", ICON),
            SkuDetails("suggest", "Suggest", "Back a feature you want", ICON)
        )

        /**
         * The context is ignored here; the library's client uses it to reach the Play billing
         * service.
         */
        fun newBuilder(context: Context) = Builder()

        private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }

    /**
     * No service is bound, so unlike the real client, this stub never calls
     * onBillingServiceDisconnected.
     */
    fun startConnection(listener: BillingClientStateListener) {
        val setup = result(setupResponse)
        post { listener.onBillingSetupFinished(setup) }
    }

    /**
     * This stub answers OK even before any connection, where the library's client reports
     * SERVICE_DISCONNECTED; the SKU type is also ignored.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = catalogue.filter { it.sku in params.skus }.toMutableList()
        post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found) }
    }

    /**
     * Unlike the library, no purchase screen opens, and the activity and params are ignored.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val outcome = result(purchaseResponse)
        post { listener?.onPurchasesUpdated(outcome, null) }
        return result(BillingResponseCode.OK)
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuList: MutableList<SkuDetails>?)
}

class Purchase

class SkuDetails(val sku: String, val title: String, val description: String, val iconUrl: String)

class BillingResult private constructor(val responseCode: Int) {
    class Builder {
        private var responseCode = BillingClient.BillingResponseCode.ERROR
        fun setResponseCode(responseCode: Int) = apply { this.responseCode = responseCode }
        fun build() = BillingResult(responseCode)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skus: List<String>) {
    class Builder {
        private var skus = listOf<String>()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = this
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor() {
    class Builder {
        fun setSkuDetails(skuDetails: SkuDetails) = this
        fun build() = BillingFlowParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
