/*
 * Wraps a Play Billing client for one activity. connect starts the service connection, and only a
 * successful setup leads to load, which asks for the in-app products listed in
 * BillingConfig.INAPP_SKUS. The product list, or null with the failing response code, goes to
 * billingListener.onLoad. purchase launches the purchase flow for one product and reports the
 * launch result through onPurchase. The flow's final outcome arrives separately in
 * onPurchasesUpdated, which only shows a toast.
 */
package kr.co.misavia.billing

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kr.co.misavia.R

class Billing(private val activity: Activity) :
    PurchasesUpdatedListener {
    private val LOG_TAG = "Billing@@@"
    /**
     * Every callback in this class reads this field, and it is lateinit, so it must be assigned
     * before connect or purchase is called or the access throws.
     */
    lateinit var billingListener: InAppListener

    /**
     * Passing this class to setListener sends the results of every purchase flow back to
     * onPurchasesUpdated.
     */
    private var billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    fun connect(){
        billingClient.startConnection(object: BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    load()
                }else{
                    // A new result is built that carries only the response code, so the original
                    // result's debug message is not passed on to the listener.
                    billingListener.onLoad(BillingResult.newBuilder().setResponseCode(billingResult.responseCode).build(), null)
                }
            }

            override fun onBillingServiceDisconnected() {
                // A connection lost at any time, even after products were loaded, is reported
                // through onLoad as SERVICE_DISCONNECTED with a null list.
                billingListener.onLoad(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), null)
            }
        })
    }

    private fun load(){
        // InApp
        val params = SkuDetailsParams.newBuilder()
        // Only the one-time in-app product type is queried, using the ids listed in
        // BillingConfig.INAPP_SKUS.
        params.setSkusList(BillingConfig.INAPP_SKUS).setType(BillingClient.SkuType.INAPP)

        billingClient.querySkuDetailsAsync(params.build(), object :
            SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuList: MutableList<SkuDetails>?) {
                // A null list counts as a failure even when the code is OK, so in that case the
                // listener gets the OK result with null.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    && skuList != null) {

                    val inAppList = arrayListOf<SkuDetails>()
                    for(sku in skuList) {
                        inAppList.add(sku)
                    }
                    billingListener.onLoad(billingResult, inAppList)
                }else{
                    billingListener.onLoad(billingResult, null)
                }
            }
        })
    }

    // Shows a message for the result of a purchase flow
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The purchases list is never read, and the response code alone picks the message; a code
        // not listed below shows nothing.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_ok), Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_network), Toast.LENGTH_LONG).show()
            }
            // These four codes share one message, so ITEM_UNAVAILABLE and BILLING_UNAVAILABLE look
            // the same to the user.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->{
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_unvailable), Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.USER_CANCELED->{
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_canceld), Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED->{
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_error), Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED->{
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_aleady), Toast.LENGTH_LONG).show()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR->{
                Toast.makeText(activity, activity.resources.getString(R.string.msg_billing_result_dev), Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Expects a SkuDetails obtained from load. launchBillingFlow only reports whether the flow
     * could start, so onPurchase gets that launch result, not whether the user actually bought the
     * product.
     */
    fun purchase(sku: SkuDetails){
        val billingFlowParams = BillingFlowParams.newBuilder()

        billingFlowParams.setSkuDetails(sku)
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams.build())

        billingListener.onPurchase(billingResult, sku)
    }

}
