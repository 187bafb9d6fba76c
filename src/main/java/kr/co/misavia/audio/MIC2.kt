/*
 * record(true) opens the microphone and the speaker, starts both, and hands them to a relay
 * thread. record(false) and every failure go through release, which clears the volatile isRecord
 * flag the thread loops on, joins the thread, and frees both devices before the listener is told.
 */
package kr.co.misavia.audio

import android.app.Activity
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder

/**
 * Live microphone: while recording, a thread of its own reads 16-bit mono PCM from the microphone
 * and writes it straight to the speaker. Listener calls arrive on the activity's UI thread.
 */
class MIC2(private val activity: Activity) {
    companion object {
        private const val RATE = 44100

        interface OnRecordListener {
            fun onRecordStart()
            fun onRecordStop()
            fun onRecordError(e: Exception)
        }
    }

    @Volatile
    var isRecord = false
        private set
    private var listener: OnRecordListener? = null
    private var audioRecord: AudioRecord? = null
    private var audioTrack: AudioTrack? = null
    private var thread: Thread? = null

    fun setListener(listener: OnRecordListener) {
        this.listener = listener
    }

    fun record(on: Boolean) {
        if (on) start() else stop()
    }

    private fun start() {
        try {
            // One size, the minimum for 44100 Hz mono 16-bit, serves as the record buffer, the
            // track buffer and the relay chunk.
            val size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
            audioRecord = record
            val track = AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM)
            audioTrack = track
            record.startRecording()
            track.play()
            // isRecord has to be true before the thread starts, or the relay loop would exit at
            // once.
            isRecord = true
            thread = Thread { relay(record, track, ByteArray(size)) }.apply { start() }
            listener?.onRecordStart()
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun relay(record: AudioRecord, track: AudioTrack, buffer: ByteArray) {
        try {
            while (isRecord) {
                val read = record.read(buffer, 0, buffer.size)
                // A negative read is an AudioRecord error code; throwing here turns it into a
                // reported failure.
                if (read < 0) throw IllegalStateException("AudioRecord.read returned $read")
                track.write(buffer, 0, read)
            }
        } catch (e: Exception) {
            // Once isRecord is false, teardown is already under way, so an error at that point is
            // dropped; otherwise fail is posted to the UI thread.
            if (isRecord) activity.runOnUiThread { fail(e) }
        }
    }

    private fun stop() {
        release()
        listener?.onRecordStop()
    }

    private fun fail(e: Exception) {
        release()
        listener?.onRecordError(e)
    }

    /** Ends the relay thread, then stops and releases the microphone and the speaker. */
    private fun release() {
        isRecord = false
        // Joining first lets the relay finish its current read and write before the devices are
        // released under it.
        thread?.join()
        thread = null
        audioRecord?.run { if (recordingState == AudioRecord.RECORDSTATE_RECORDING) stop(); release() }
        audioTrack?.run { if (playState == AudioTrack.PLAYSTATE_PLAYING) stop(); release() }
        audioRecord = null
        audioTrack = null
    }
}
