package app.bridge;

import com.pelronex.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final MainActivity activity;
    /**
     * A copy-on-write list lets listeners be iterated while others are added or removed, without
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners;
    public u0.f_2 callback;

    public ListenerRegistry(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.listeners = new CopyOnWriteArrayList();
    }
}
