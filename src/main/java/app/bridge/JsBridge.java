package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.internal.WebViewFeatureInternal;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;

/**
 * Jembatan ke JavaScript di WebView; balasan dan peristiwa selalu dikirim
 * dari thread utama.
 */
public final class JsBridge {
    public JavaScriptReplyProxy replyProxy;
    public boolean ready;
    public final Map commandHandlers;
    public final CoroutineScope lifecycleScope;
    public final Function2<String, JSONObject, Unit> logger;
    public final Handler mainHandler;

    public JsBridge(Map commandHandlers, CoroutineScope siklus, Function2<String, JSONObject, Unit> logger) {
        this.commandHandlers = commandHandlers;
        this.lifecycleScope = siklus;
        this.logger = logger;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Terima satu pesan halaman dari pendengar dgPonsel (thread utama). Proksi balasan menjadi
     * target peristiwa dan jembatan ditandai siap. {"id":n,"p":"<perintah>","d":{...}} dijalankan
     * lewat CommandRunner; pesan yang ditolak dibalas galat, yang tanpa id hanya dicatat.
     */
    public final void onMessage(JavaScriptReplyProxy replyProxy, String data) {
        try {
            this.replyProxy = replyProxy;
            this.ready = true;
            Object hasil = parse(data);
            if (hasil instanceof Command) {
                Command perintah = (Command) hasil;
                new CommandRunner(perintah, (Function2) commandHandlers.get(perintah.name), this, replyProxy).launchIn(lifecycleScope);
            } else if (hasil instanceof RejectionInfo) {
                RejectionInfo tolak = (RejectionInfo) hasil;
                postReply(replyProxy, BridgeMessages.error(tolak.id, tolak.galat, null));
            } else {
                // Only the reason is logged, never the message text.
                Log.w("DGHP", "pesan jembatan diabaikan: " + ((IgnoreReason) hasil).reason);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Urai satu pesan: Command bila sah, RejectionInfo bila id terbaca tetapi isinya salah,
     * IgnoreReason bila id pun tak terbaca.
     */
    private Object parse(String data) {
        JSONObject pesan;
        try {
            pesan = new JSONObject(data);
        } catch (Exception e) {
            pesan = null;
        }
        Object id = pesan != null ? pesan.opt("id") : null;
        if (!(id instanceof Integer || id instanceof Long) || ((Number) id).longValue() < 0L || ((Number) id).longValue() > 9999999999L) {
            // Not JSON or no usable id: the id is read from the raw text when "id" is the first key.
            MatchResult cocok = data == null ? null : BridgeMessages.ID_PATTERN.find(data, 0);
            if (cocok == null) {
                return new IgnoreReason(pesan == null ? "bukan_json" : "tanpa_id");
            }
            return new RejectionInfo(Long.parseLong(cocok.getGroupValues().get(1)), "isi_salah");
        }
        long nomor = ((Number) id).longValue();
        Object nama = pesan.opt("p");
        if (!(nama instanceof String)) {
            return new RejectionInfo(nomor, "isi_salah");
        }
        if (!commandHandlers.containsKey(nama)) {
            return new RejectionInfo(nomor, "perintah_tidak_dikenal");
        }
        Object isi = pesan.opt("d");
        // A missing d counts as an empty payload, so the handler's own checks answer isi_salah.
        if (isi == null) {
            isi = new JSONObject();
        }
        if (!(isi instanceof JSONObject)) {
            return new RejectionInfo(nomor, "isi_salah");
        }
        return new Command(nomor, (String) nama, (JSONObject) isi);
    }

    /**
     * Kirim pesan ke JS lewat proksi balasan; dipindah ke thread utama bila
     * dipanggil dari thread lain. Kegagalan hanya dicatat.
     */
    public final void postReply(JavaScriptReplyProxy replyProxy, String reply) {
        // Off the main thread, the same call is reposted and this one returns. The send happens
        // later.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            mainHandler.post(new BridgeTask(this, replyProxy, reply));
            return;
        }
        try {
            // When the feature is missing, the exception lands in the catch below and is only
            // logged.
            if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            replyProxy.postMessage(reply);
        } catch (Exception e) {
            // Only the exception class name is logged, never the message or the reply text.
            Log.w("DGHP", "balasan jembatan gagal: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Pancarkan peristiwa {ev, d} ke JS. Boleh dipanggil dari thread mana pun;
     * no-op bila WebView belum ada atau jembatan belum siap.
     */
    public final void dispatchEvent(String ev, JSONObject data) {
        try {
            if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                // The posted task calls back into this method, which then passes the main-thread
                // check.
                mainHandler.post(new BridgeTask(this, ev, data));
                return;
            }
            JavaScriptReplyProxy replyProxy = this.replyProxy;
            // Events sent before a WebView is attached and ready are dropped, not queued.
            if (replyProxy == null || !this.ready) {
                return;
            }
            // With org.json, a null data removes the "d" key rather than storing null.
            String message = new JSONObject().put("ev", ev).put("d", data).toString();
            postReply(replyProxy, message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Melempar ulang pengecualian terperiksa tanpa deklarasi throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
