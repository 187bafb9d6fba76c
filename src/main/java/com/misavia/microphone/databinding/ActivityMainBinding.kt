package com.misavia.microphone.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.misavia.microphone.R

/** Written by hand in place of the view-binding class for layout activity_main. */
class ActivityMainBinding(val root: View, val appToolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return ActivityMainBinding(root, root.findViewById<Toolbar>(R.id.app_toolbar)!!)
        }
    }
}
