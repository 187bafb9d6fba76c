package com.misavia.microphone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as the launcher does, on a device with or without a microphone. */
fun startApp(grant: Boolean = true, microphone: Boolean = true): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone)
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.container)

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }
