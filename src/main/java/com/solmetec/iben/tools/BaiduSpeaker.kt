/*
 * Speaks one report at a time. Each call shuts down the previous engine, creates a new one on the
 * application context, and speaks once that engine reports it has started.
 */
package com.solmetec.iben.tools

import android.app.Activity
import android.speech.tts.TextToSpeech

/**
 * Reads a report aloud with the platform's text-to-speech engine.
 */
object BaiduSpeaker {
    private var tts: TextToSpeech? = null

    fun startSpeak(activity: Activity, text: String, name: String) {
        tts?.shutdown()
        val speech = "$name: $text"
        tts = TextToSpeech(activity.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // QUEUE_FLUSH drops anything still queued, and the name doubles as the utterance
                // id.
                tts?.speak(speech, TextToSpeech.QUEUE_FLUSH, null, name)
            }
        }
    }
}
