package app.bridge;

// rute: host dilayani, tetapi permintaan dijawab 404 kosong.
public final class NotFound {
    public static final NotFound INSTANCE = new NotFound();
}
