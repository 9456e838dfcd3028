/*
 * Adapts the TTS engine's progress callbacks to SpeechPlayer: done, both error variants and stop
 * each call onSpeechFinished once, so every ended utterance is reported a single time.
 */
package app.bridge;

import android.speech.tts.UtteranceProgressListener;

// Setiap akhir bacaan (selesai, galat, berhenti) diteruskan ke SpeechPlayer.
public final class SpeechProgressListener extends UtteranceProgressListener {
    public final SpeechPlayer owner;

    public SpeechProgressListener(SpeechPlayer owner) {
        this.owner = owner;
    }

    /**
     * Start is ignored, because the counter tracks only utterances that have not ended.
     */
    @Override public final void onStart(String utteranceId) {}
    @Override public final void onDone(String utteranceId) {
        owner.onSpeechFinished();
    }
    @Override public final void onError(String utteranceId) {
        owner.onSpeechFinished();
    }
    @Override public final void onError(String utteranceId, int errorCode) {
        owner.onSpeechFinished();
    }
    @Override public final void onStop(String utteranceId, boolean interrupted) {
        owner.onSpeechFinished();
    }
}
