package app.metrics;

import app.bridge.GameEvent;

import kotlin.collections.ArrayDeque;

/**
 * Recent renderer losses, oldest first. Callers lock on the instance around every read and write.
 */
public final class EventWindow {
    public final ArrayDeque<GameEvent> events = new ArrayDeque<>();

    // Jumlah kejadian yang tidak lebih tua dari windowMs terhadap now.
    public int count(long now, long windowMs) {
        int total = 0;
        for (GameEvent event : events) {
            if (now - event.timestamp <= windowMs) {
                total++;
            }
        }
        return total;
    }
}
