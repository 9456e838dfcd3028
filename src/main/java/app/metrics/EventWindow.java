package app.metrics;

import app.bridge.GameEvent;

import kotlin.collections.ArrayDeque;

/**
 * Catatan kejadian gambar hilang, yang terlama di depan. Pemanggil mengunci objek ini sebelum
 * membaca atau mengubah events.
 */
public final class EventWindow {
    public final ArrayDeque<GameEvent> events = new ArrayDeque<>();

    /** Jumlah kejadian yang terjadi paling lama windowMs sebelum now. */
    public int count(long now, long windowMs) {
        int jumlah = 0;
        for (GameEvent event : events) {
            if (now - event.timestamp <= windowMs) {
                jumlah++;
            }
        }
        return jumlah;
    }
}
