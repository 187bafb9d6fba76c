/*
 * Robolectric tests of the record screen. They replace the microphone with a scripted source and
 * capture what reaches the speaker through an audio-data listener. They check the relay, button
 * toggling, pausing, failure handling, and a device with no microphone.
 */
package com.misavia.microphone

import android.animation.Animator
import android.view.View
import com.misavia.microphone.fragment.RecordFragment
import java.util.concurrent.CopyOnWriteArrayList
import kr.co.misavia.audio.MIC2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordFragmentTest {
    /**
     * Chunks are written from the relay thread and read from the test thread, so the list is
     * copy-on-write.
     */
    private val heard = CopyOnWriteArrayList<ByteArray>()
    /**
     * Each chunk is copied, so that later writes cannot change a chunk already recorded.
     */
    private val speaker = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> heard.add(data.copyOf()) }

    @After
    fun tearDown() {
        // The listener and the source are registered through static shadow methods, so they are
        // cleared to keep them out of later tests.
        ShadowAudioTrack.removeAudioDataListener(speaker)
        ShadowAudioRecord.clearSource()
    }

    private fun feedMicrophone(read: (ByteArray, Int, Int) -> Int) {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(2)
                return read(audioData, offsetInBytes, sizeInBytes)
            }
        })
    }

    @Test
    fun micTapsRelayTheMicrophoneToTheSpeakerUntilStoppedOrPaused() {
        val voice = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        feedMicrophone { data, offset, _ -> voice.copyInto(data, offset); voice.size }
        ShadowAudioTrack.addAudioDataListener(speaker)
        val app = startApp()
        val fragment = app.get().fragment() as RecordFragment
        val micButton = app.get().findViewById<View>(R.id.mic)!!

        micButton.performClick()
        // MIC2 and the animator are read through reflection on the fragment's private fields.
        val mic = fragment.field<MIC2>("mic")
        val animator = fragment.field<Animator>("animator")
        assertTrue(mic.isRecord)
        assertTrue(animator.isStarted)
        // Playback happens on the relay thread, so the test polls until the first chunk arrives;
        // that chunk should match the fed bytes exactly.
        waitFor { heard.isNotEmpty() }
        assertEquals(voice.toList(), heard.first().toList())

        micButton.performClick()
        assertFalse(mic.isRecord)
        assertFalse(animator.isStarted)

        micButton.performClick()
        assertTrue(mic.isRecord)
        // Pausing the activity should stop a recording that is in progress.
        app.pause()
        assertFalse(mic.isRecord)
    }

    @Test
    fun microphoneFailureStopsRecordingOnTheUiThread() {
        feedMicrophone { _, _, _ -> throw IllegalStateException("microphone lost") }
        val activity = startApp().get()
        val fragment = activity.fragment() as RecordFragment
        activity.findViewById<View>(R.id.mic)!!.performClick()
        val animator = fragment.field<Animator>("animator")
        // The failure is reported by a task posted to the UI thread, so the animator stops only
        // after the looper runs that task.
        waitFor { !animator.isStarted }
        assertFalse(fragment.field<MIC2>("mic").isRecord)
    }

    @Test
    fun withoutMicrophoneTheAppSaysSoAndCloses() {
        val activity = startApp(microphone = false).get()
        assertEquals(activity.getString(R.string.msg_no_mic), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
