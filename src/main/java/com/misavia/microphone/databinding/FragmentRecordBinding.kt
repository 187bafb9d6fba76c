/*
 * Inflates fragment_record and finds its ad banner and mic button by id.
 */
package com.misavia.microphone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.ads.AdView
import com.misavia.microphone.R

/** Written by hand in place of the view-binding class for layout fragment_record. */
class FragmentRecordBinding(val root: View, val ad: AdView, val mic: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentRecordBinding {
            // Attach stays false so that inflate returns the layout's root rather than the parent;
            // the root is added by hand on the next line, and is not added at all when parent is
            // null.
            val root = inflater.inflate(R.layout.fragment_record, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentRecordBinding(root, root.findViewById<AdView>(R.id.ad)!!, root.findViewById<Button>(R.id.mic)!!)
        }
    }
}
