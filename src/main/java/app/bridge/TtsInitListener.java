/*
 * Finishes SpeechPlayer setup once the text-to-speech engine reports its init status. The whole
 * update runs under the player's monitor. On failure it marks the player failed, drops queued
 * utterances and zeroes the pending count. On success it applies the locale when the engine
 * supports it, installs the progress listener, marks the player ready and speaks the queue in
 * order.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final SpeechPlayer player;

    public TtsInitListener(SpeechPlayer speechPlayer) {
        this.player = speechPlayer;
    }

    @Override
    public final void onInit(int status) {
        SpeechPlayer speechPlayer = this.player;
        synchronized (speechPlayer) {
            if (status != TextToSpeech.SUCCESS) {
                speechPlayer.initFailed = true;
                speechPlayer.queue.clear();
                speechPlayer.pending.set(0);
            } else {
                TextToSpeech textToSpeech = speechPlayer.tts;
                // If the engine reference is null, nothing changes and ready stays false.
                if (textToSpeech != null) {
                    Locale locale = Locale.forLanguageTag("id-ID");
                    // When the locale is unavailable, the engine keeps its default language and
                    // setup continues.
                    if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                        textToSpeech.setLanguage(locale);
                    }
                    textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener(speechPlayer));
                    speechPlayer.ready = true;
                    // Draining happens after ready is set and under the same lock, so queued items
                    // are spoken first-in, first-out.
                    while (!speechPlayer.queue.isEmpty()) {
                        speechPlayer.speak(textToSpeech, (SpeechParams) speechPlayer.queue.removeFirst());
                    }
                }
            }
        }
    }
}
