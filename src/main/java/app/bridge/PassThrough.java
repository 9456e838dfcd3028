package app.bridge;

// rute: host bukan milik aplikasi, permintaan diteruskan ke WebView.
public final class PassThrough {
    public static final PassThrough INSTANCE = new PassThrough();
}
