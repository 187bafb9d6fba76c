/*
 * Hosts the recording and billing screens in one container, swapping them through the toolbar menu
 * and the back button. At launch it logs a start event to Firebase Analytics and asks for
 * RECORD_AUDIO if it is not granted. If the user denies it, the activity closes. RecordFragment is
 * the default screen. It is shown first and restored whenever the billing screen is left.
 */
package com.misavia.microphone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.misavia.microphone.databinding.ActivityMainBinding
import com.misavia.microphone.fragment.BillingFragment
import com.misavia.microphone.fragment.RecordFragment
import java.util.Calendar
import kr.co.misavia.ad.ExitActivity

class MainActivity : ExitActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        binding = ActivityMainBinding.inflate(layoutInflater)
        // The bound root becomes the content view, so appToolbar and R.id.container resolve in
        // this inflated hierarchy.
        setContentView(binding.root)
        setSupportActionBar(binding.appToolbar)
        supportActionBar?.title = resources.getString(R.string.app_name)

        // After recreation the FragmentManager restores the fragment already in the container, so
        // adding one again would stack a second RecordFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, RecordFragment(), RecordFragment.TAG)
                .commit()
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // ITEM_ID marks the event as the app start, and ITEM_NAME carries the current time in
        // epoch milliseconds.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, "start")
            putLong(FirebaseAnalytics.Param.ITEM_NAME, Calendar.getInstance().timeInMillis)
        })

        // The user's answer arrives asynchronously in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.RECORD_AUDIO), 0
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.actionbar_actions, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.e("dev", "item selected : $item")
        // action_card shows BillingFragment, and any other item shows RecordFragment. That
        // includes the up arrow BillingFragment enables. Each replace skips the back stack, so
        // onBackPressed handles the return by hand.
        when (item.itemId) {
            R.id.action_card -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, BillingFragment(), BillingFragment.TAG)
                    .commit()
            }
            else -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, RecordFragment(), RecordFragment.TAG)
                    .commit()
            }
        }
        return true
    }

    override fun onBackPressed() {
        // replace removes the old fragment, so this lookup finds BillingFragment only while it
        // fills the container.
        val billingFragment = supportFragmentManager.findFragmentByTag(BillingFragment.TAG)
        if (billingFragment != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, RecordFragment(), RecordFragment.TAG)
                .commit()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // result stays null unless some entry is denied. For example, [GRANTED] leaves null and
        // nothing happens, while [DENIED] shows the toast and closes. An empty array, as from a
        // cancelled dialog, also leaves null.
        var result: Int? = null
        for (ele in grantResults) {
            if (ele == PackageManager.PERMISSION_DENIED) {
                result = ele
                break
            }
        }
        Log.e("dev", "permission result : $result")
        if (result != null) {
            Toast.makeText(this, getString(R.string.msg_permission_error), Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
