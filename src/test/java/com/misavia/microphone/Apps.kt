package com.misavia.microphone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertTrue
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

/** Steps the main looper until [condition] holds, for answers that come from other threads or timers. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).runOneTask()
    }
    assertTrue(condition())
}

fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.container)

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }
