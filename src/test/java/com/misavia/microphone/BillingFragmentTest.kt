/*
 * Robolectric tests of the billing screen. Each test opens the list from the action bar, lets the
 * store's posted answers run, and then checks the rows, the toasts and the empty view. The tests
 * change catalogue, setupResponse and purchaseResponse on the billing client's shared companion,
 * and resetStore restores them after each test so that later tests see the defaults.
 */
package com.misavia.microphone

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import kr.co.misavia.billing.BillingListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BillingFragmentTest {
    /**
     * This is read when the test instance is built, before the test body changes anything, so it
     * holds the catalogue to restore.
     */
    private val catalogue = BillingClient.catalogue

    @After
    fun resetStore() {
        BillingClient.catalogue = catalogue
        BillingClient.setupResponse = BillingResponseCode.OK
        BillingClient.purchaseResponse = BillingResponseCode.USER_CANCELED
    }

    /** Opens the billing screen from the action bar and lets the store answer. */
    private fun openBilling(activity: MainActivity = startApp().get()): BillingListView {
        shadowOf(activity).clickMenuItem(R.id.action_card)
        return shownList(activity)
    }

    private fun shownList(activity: MainActivity): BillingListView {
        // 200 ms of main-looper time lets the posted store answers and any pending screen change
        // run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The list is expected to be the first child of the fragment's root view.
        return (activity.fragment()!!.view as ViewGroup).getChildAt(0) as BillingListView
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun sponsorListShowsTheStoreProducts() {
        val activity = startApp().get()
        val list = openBilling(activity)
        assertEquals(2, list.childCount)
        assertEquals("Sponsor", text(list.getChildAt(0), R.id.title))
        assertNotNull(list.getChildAt(0).findViewById<ImageView>(R.id.icon)!!.drawable)
        assertEquals("Back a feature you want", text(list.getChildAt(1), R.id.desc))
        assertEquals(View.GONE, list.emptyView.visibility)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        // With an empty catalogue, a second app instance should show zero rows and the empty view.
        BillingClient.catalogue = emptyList()
        val empty = openBilling()
        assertEquals(0, empty.count)
        assertEquals(View.VISIBLE, empty.emptyView.visibility)
    }

    @Test
    fun purchaseShowsTheMessageOfItsOutcome() {
        val activity = startApp().get()
        val list = openBilling(activity)
        // The default purchase answer is USER_CANCELED, so the first click should toast the
        // canceled message.
        list.performItemClick(list.getChildAt(0), 0, 0)
        idle()
        assertEquals(activity.getString(R.string.msg_billing_result_canceld), ShadowToast.getTextOfLatestToast())

        BillingClient.purchaseResponse = BillingResponseCode.ITEM_ALREADY_OWNED
        list.performItemClick(list.getChildAt(1), 1, 0)
        idle()
        assertEquals(activity.getString(R.string.msg_billing_result_aleady), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unavailableStoreConnectsAgainAndOtherFailuresDoNot() {
        val activity = startApp().get()
        BillingClient.setupResponse = BillingResponseCode.SERVICE_UNAVAILABLE
        val failed = openBilling(activity)
        assertEquals(activity.getString(R.string.msg_billing_failed_init), ShadowToast.getTextOfLatestToast())
        BillingClient.setupResponse = BillingResponseCode.OK
        // idle runs only the tasks that are due now, so the list should still be empty right after
        // the store recovers.
        idle()
        assertEquals(0, failed.count)

        val other = startApp().get()
        BillingClient.setupResponse = BillingResponseCode.BILLING_UNAVAILABLE
        shadowOf(other).clickMenuItem(R.id.action_card)
        val failedLoad = other.getString(R.string.msg_billing_failed_load)
        // The load-failure toast may come from another thread or a timer, so the looper is stepped
        // until the toast shows up.
        waitFor { ShadowToast.getTextOfLatestToast() == failedLoad }
        assertEquals(failedLoad, ShadowToast.getTextOfLatestToast())
        BillingClient.setupResponse = BillingResponseCode.OK
        // With setup answering OK again, the list read after 200 ms of looper time should hold
        // both products.
        assertEquals(2, shownList(other).count)
    }
}
