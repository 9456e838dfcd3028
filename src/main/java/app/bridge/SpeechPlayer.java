package app.bridge;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.pelronex.app.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.ArrayDeque;

// Pemain TTS: antrean `queue` plus penghitung bacaan yang belum selesai `pending`
// (dikurangi lewat onSpeechFinished dari callback onDone/onError/onStop).
public final class SpeechPlayer {
    public final Context context;
    public final ArrayDeque queue = new ArrayDeque();   // antrean bacaan
    public final AtomicInteger pending = new AtomicInteger(0); // bacaan yang belum selesai
    public TextToSpeech tts;           // mesin TTS
    public volatile boolean ready, initFailed;
    public long counter;               // membuat id unik

    /**
     * Keeps only the application context, so the player does not hold on to the activity.
     */
    public SpeechPlayer(MainActivity activity) { this.context = activity.getApplicationContext(); }

    /** kosongkan antrean, nolkan penghitung, dan hentikan bacaan yang sedang berjalan. */
    public final synchronized void stop() {
        queue.clear();
        // The count is reset along with the queue.
        pending.set(0);
        TextToSpeech current = tts;
        if (current != null) current.stop();
    }

    /** satu bacaan berakhir: kurangi penghitung. */
    public final void onSpeechFinished() {
        pending.updateAndGet(new DecrementOperator());
    }

    public final void speak(TextToSpeech engine, SpeechParams speech) {
        // Rate and pitch are engine-wide and persist for later utterances; volume is set per
        // utterance through the bundle.
        engine.setSpeechRate(speech.speed);
        engine.setPitch(speech.pitch);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, speech.volume);
        // QUEUE_ADD appends after current speech instead of interrupting it.
        int result = engine.speak(speech.text, TextToSpeech.QUEUE_ADD, params,
                "dg-" + (++counter));
        if (result != TextToSpeech.SUCCESS) onSpeechFinished();  // mesin menolak bacaan: anggap selesai
    }
}
