/*
 * Robolectric tests of the main activity, built on startApp. They cover the first screen and the
 * permission request, the answer to that request, and moving between the recorder and billing
 * screens with Up and Back, ending at the exit dialog.
 */
package com.misavia.microphone

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.misavia.microphone.fragment.BillingFragment
import com.misavia.microphone.fragment.RecordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsToolbarRecorderAndAsksForTheMicrophone() {
        val activity = startApp(grant = false).get()
        val toolbar = activity.findViewById<Toolbar>(R.id.app_toolbar)!!
        assertEquals(activity.getString(R.string.app_name), toolbar.title)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertTrue(activity.fragment() is RecordFragment)
        // The record screen's banner should already be loading once setup is done.
        assertTrue(activity.findViewById<AdView>(R.id.ad)!!.isLoading)
        // Without the grant, the activity should ask for RECORD_AUDIO and nothing else; with the
        // grant, it should make no request at all.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        assertNull(shadowOf(startApp(grant = true).get()).lastRequestedPermission)

        // recreate acts like a rotation. Afterwards the fragment manager should hold exactly one
        // fragment, tagged RecordFragment.TAG, rather than a second copy.
        val rotated = startApp().recreate().get()
        idle()
        assertEquals(listOf(RecordFragment.TAG), rotated.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun deniedPermissionClosesTheAppAndGrantKeepsIt() {
        val granted = startApp(grant = false).get()
        // The request code 0 and the results are passed in by hand, as if the system dialog had
        // answered.
        granted.onRequestPermissionsResult(0, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertFalse(granted.isFinishing)

        val denied = startApp(grant = false).get()
        denied.onRequestPermissionsResult(0, arrayOf(Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(denied.getString(R.string.msg_permission_error), ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)
    }

    @Test
    fun upAndBackReturnToTheRecorderAndBackAsksBeforeLeaving() {
        val activity = startApp().get()
        shadowOf(activity).clickMenuItem(R.id.action_card)
        idle()
        assertTrue(activity.fragment() is BillingFragment)
        // Up is delivered as a selection of the home menu item, because the toolbar's button is
        // never clicked here.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idle()
        assertTrue(activity.fragment() is RecordFragment)

        shadowOf(activity).clickMenuItem(R.id.action_card)
        idle()
        // Back from the billing screen should return to the recorder, not prompt to exit.
        activity.onBackPressed()
        idle()
        assertTrue(activity.fragment() is RecordFragment)

        // From the recorder, Back should open the exit dialog instead. Its negative button keeps
        // the activity open, and its positive button finishes it.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
