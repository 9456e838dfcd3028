/*
 * Immutable bundle of text to speak with its rate, pitch and volume, read by SpeechPlayer.speak.
 * equals compares the text with areEqual and the three floats with Float.compare.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

// teks bacaan + parameternya.
public final class SpeechParams {
    public final String text;        // teks bacaan
    public final float speed;        // laju bicara
    public final float pitch;        // nada
    public final float volume;       // volume

    public SpeechParams(String text, float speed, float pitch, float volume) {
        this.text = text; this.speed = speed; this.pitch = pitch; this.volume = volume;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpeechParams)) return false;
        SpeechParams other = (SpeechParams) o;
        if (!Intrinsics.areEqual(text, other.text)) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which keeps
        // equals consistent with Float.hashCode below.
        if (Float.compare(speed, other.speed) != 0) return false;
        if (Float.compare(pitch, other.pitch) != 0) return false;
        return Float.compare(volume, other.volume) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds all four fields in declaration order with the usual multiplier 31.
        int result = text.hashCode() * 31;
        result = (Float.hashCode(speed) + result) * 31;
        result = (Float.hashCode(pitch) + result) * 31;
        return Float.hashCode(volume) + result;
    }

    @Override
    public final String toString() {
        return "Bacaan(teks=" + text + ", kecepatan=" + speed + ", nada=" + pitch + ", volume=" + volume + ")";
    }
}
