/*
 * Provides a ListView that loads and sells in-app products. Constructing it creates a Billing,
 * registers the view as its listener and connects. onLoad then fills the BillingListAdapter with
 * the products that were returned. Tapping a row passes that product to Billing.purchase, and the
 * purchase outcome is shown by Billing's own toasts.
 */
package kr.co.misavia.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import kr.co.misavia.R

class BillingListView(private val activity: Activity) : ListView(activity), InAppListener, AdapterView.OnItemClickListener {
    private val TAG = "Billing @@"
    private var billing: Billing

    init{
        billing = Billing(activity)
        // The listener has to be set before connect, because the connection callbacks call it.
        billing.billingListener = this
        billing.connect()

        dividerHeight = 0
        divider = null
        setPadding(7, 5, 5, 0)
        onItemClickListener = this

        adapter = BillingListAdapter(activity)
    }

    override fun onLoad(billingResult: BillingResult, skus: MutableList<SkuDetails>?) {
        when(billingResult.responseCode){
            BillingClient.BillingResponseCode.OK->{
                // An OK result with a null or empty list leaves the list unchanged and shows no
                // message.
                if(skus != null && skus.size > 0) {
                    (adapter as BillingListAdapter).addAll(skus)
                    // Refresh the list shortly after the items were added
                    Handler(Looper.getMainLooper()).postDelayed(object: Runnable{
                        override fun run(){
                            (adapter as BillingListAdapter).notifyDataSetChanged()
                        }
                    },100)
                }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE->{
                Toast.makeText(activity, R.string.msg_billing_failed_load, Toast.LENGTH_LONG).show()
                // Calling connect again restarts the whole connect and load path, so repeated
                // BILLING_UNAVAILABLE results lead back here with another toast each time.
                billing.connect()
            }
            else->{
                Toast.makeText(activity, R.string.msg_billing_failed_init, Toast.LENGTH_LONG).show()
            }
        }
    }
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // The position maps straight to the adapter's item, which getItem returns as SkuDetails
        // for any position within the list.
        val sku = getItemAtPosition(position) as SkuDetails
        billing.purchase(sku)
    }

    override fun onPurchase(billingResult: BillingResult, purchase: SkuDetails) {
    }
}
