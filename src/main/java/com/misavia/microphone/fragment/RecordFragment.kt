/*
 * Recording screen. Tapping the mic view toggles a MIC2 recorder, which is created on the first
 * tap and reports back through this fragment's listener methods. Those callbacks start or cancel a
 * looping animation on the mic view and log Firebase Analytics events. A device without a
 * microphone closes the activity at view creation. Pausing the fragment, including when
 * BillingFragment replaces it, stops any running recording.
 */
package com.misavia.microphone.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.misavia.microphone.R
import com.misavia.microphone.databinding.FragmentRecordBinding
import java.util.Calendar
import kr.co.misavia.audio.MIC
import kr.co.misavia.audio.MIC2

class RecordFragment : Fragment(), MIC2.Companion.OnRecordListener {
    companion object {
        var TAG = "RecordFragment"
    }

    private lateinit var animator: Animator
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentRecordBinding? = null
    /**
     * Only binding is cleared in onDestroyView, so a recorder created earlier outlives a view
     * rebuild.
     */
    private var mic: MIC2? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecordBinding.inflate(inflater, container, false)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        binding?.ad?.loadAd(AdRequest.Builder().build())

        // The animator runs once per start. The end listener below turns it into a loop.
        animator = AnimatorInflater.loadAnimator(context, R.animator.animator_mic)
        animator.setTarget(binding!!.mic)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Restarting here loops the animation. cancel() in onRecordStop or onRecordError also
            // calls onAnimationEnd, so the loop ends only if isRecord is already false by then.
            override fun onAnimationEnd(animation: Animator) {
                // keep the animation looping while recording
                if (mic != null && mic!!.isRecord) {
                    animator.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // The layout returned here has no click handler, since the activity is already finishing.
        if (!MIC.hasMicrophone(requireActivity())) {
            val txt = resources.getString(R.string.msg_no_mic)
            Toast.makeText(context, txt, Toast.LENGTH_LONG).show()
            activity?.finish()
            return inflater.inflate(R.layout.fragment_record,null)
        }

        binding!!.mic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The recorder is created and given its listener once. Later taps reuse it.
                if (mic == null) {
                    mic = MIC2(requireActivity())
                    mic!!.setListener(this@RecordFragment)
                }
                // Inverts the state: record(true) when idle, record(false) when recording.
                mic!!.record(!mic!!.isRecord)
            }
        })
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as AppCompatActivity).supportActionBar?.apply {
            setIcon(R.drawable.ic_home)
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The null check covers a pause before the first tap, when no recorder exists.
        if (mic != null && mic!!.isRecord) {
            mic!!.record(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * In each callback ITEM_ID names the event, and ITEM_NAME holds the time in milliseconds, or
     * the exception text for errors.
     */
    override fun onRecordStart() {
        animator.start()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, Bundle().also {
            it.putString(FirebaseAnalytics.Param.ITEM_ID, "record_start")
            it.putLong(FirebaseAnalytics.Param.ITEM_NAME, Calendar.getInstance().timeInMillis)
        })
    }

    override fun onRecordStop() {
        animator.cancel()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, Bundle().also {
            it.putString(FirebaseAnalytics.Param.ITEM_ID, "record_stop")
            it.putLong(FirebaseAnalytics.Param.ITEM_NAME, Calendar.getInstance().timeInMillis)
        })
    }

    override fun onRecordError(e: Exception) {
        animator.cancel()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, Bundle().also {
            it.putString(FirebaseAnalytics.Param.ITEM_ID, "record_error")
            it.putString(FirebaseAnalytics.Param.ITEM_NAME, e.toString())
        })
    }
}
