/*
 * Builds the billing screen in code. A full-size FrameLayout holds a BillingListView with dp
 * margins and an inflated empty-state layout, which is registered as the list's empty view.
 * onResume puts the action bar in up-arrow mode. Selecting the arrow reaches
 * MainActivity.onOptionsItemSelected with an id other than action_card, which puts RecordFragment
 * back. MainActivity also uses TAG to tell whether this screen is showing when back is pressed.
 */
package com.misavia.microphone.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.misavia.microphone.R
import kr.co.misavia.billing.BillingListView

class BillingFragment : Fragment() {
    companion object {
        var TAG = "BillingFragment"
    }
    private lateinit var billingListView: BillingListView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val parent = FrameLayout(requireActivity().baseContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        billingListView = BillingListView(requireActivity()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // applyDimension scales dp by display density and toInt truncates. At density 2.0,
                // 7dp becomes 14px. At density 1.5, 7dp gives 10.5, stored as 10.
                marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, this@BillingFragment.resources.displayMetrics).toInt()
                topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, this@BillingFragment.resources.displayMetrics).toInt()
                marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, this@BillingFragment.resources.displayMetrics).toInt()
                bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, this@BillingFragment.resources.displayMetrics).toInt()
            }
        }
        parent.addView(billingListView)

        // With a null root the inflated view has no layout params, so they are set before addView.
        // It is added after the list, so it draws above it.
        View.inflate(activity, R.layout.listitem_inapp_empty, null).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            parent.addView(this)
        }.run {
            billingListView.setEmptyView(this)
        }
        return parent
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as AppCompatActivity).supportActionBar?.apply {
            // No resource id removes the icon.
            setIcon(ResourcesCompat.ID_NULL)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(false)
        }
    }
}
