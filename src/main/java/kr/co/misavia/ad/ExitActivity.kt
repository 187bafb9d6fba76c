/*
 * Replaces the default Back handling with an exit prompt; super is never called, so Back alone
 * never finishes the activity.
 */
package kr.co.misavia.ad

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kr.co.misavia.R

/**
 * Asks before leaving: Back shows a dialog with a banner ad, and yes finishes the activity.
 */
open class ExitActivity : AppCompatActivity() {
    override fun onBackPressed() {
        // A new banner is built and starts loading on every Back press, before the dialog shows
        // it.
        val ad = AdView(this).apply {
            adSize = AdSize.BANNER
            adUnitId = getString(R.string.ad_unit_id)
            loadAd(AdRequest.Builder().build())
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.msg_exit)
            .setView(ad)
            .setPositiveButton(android.R.string.yes) { _, _ -> finish() }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }
}
