/*
 * Reports whether the device declares a microphone feature, through the package manager.
 */
package kr.co.misavia.audio

import android.app.Activity
import android.content.pm.PackageManager

object MIC {
    fun hasMicrophone(activity: Activity): Boolean {
        return activity.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
    }
}
