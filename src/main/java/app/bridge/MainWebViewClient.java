/*
 * WebView client for the main activity. When the main view starts a page, it resets the JS bridge.
 * It logs main-frame load errors, and after a render process is lost it schedules a rebuild with a
 * delay drawn from a shared crash history. Each navigation is classed as allowed, opened
 * externally or refused: by origin for the main frame, and by scheme and host for subframes.
 * Resource requests go through the activity's web loader. Checked JSON exceptions are rethrown
 * unchanged through sneakyThrow.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelronex.app.MainActivity;

import app.metrics.EventWindow;
import app.util.WebRequestHandler;

import java.net.URI;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** Klien web tampilan utama: status jembatan, galat muat, pemulihan proses render, dan penyaringan navigasi. */
public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity mainActivity = this.activity;
        // Only the activity's current main view resets the bridge; page loads in other views leave
        // it alone.
        if (view == mainActivity.webView) {
            JsBridge jsBridge = mainActivity.jsBridge;
            if (jsBridge == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jembatan");
                throw null;
            }
            // Clearing the reply proxy and the ready flag means the bridge starts each page load
            // with no way to reply and not marked ready.
            jsBridge.replyProxy = null;
            jsBridge.ready = false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(error, "error");
            // Subresource errors and errors in other views are ignored. Only a failed main-frame
            // load in the main view is logged, with the WebView error code.
            if (request.isForMainFrame()) {
                MainActivity mainActivity = this.activity;
                if (view == mainActivity.webView) {
                    JSONObject put = new JSONObject().put("sebab", "muat_tampilan").put("kode", error.getErrorCode());
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    MainActivity.logEvent("galat", put);
                    // Throws if the lab settings are not yet initialized.
                    if (mainActivity.labPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lab");
                        throw null;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        try {
            JSONObject put;
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(detail, "detail");
            // The dead view is detached from its parent, if any, and destroyed before anything
            // else.
            ViewParent parent = view.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
            view.destroy();
            MainActivity mainActivity = this.activity;
            // Losing the main view clears the activity's reference and schedules a rebuild; losing
            // any other view is only logged.
            if (view == mainActivity.webView) {
                mainActivity.webView = null;

                long now = SystemClock.elapsedRealtime();
                // The crash window and the live session are shared through DeviceId; the window is
                // locked for each read and each write.
                EventWindow crashWindow = DeviceId.crashWindow;
                LiveInfo liveInfo = DeviceId.liveSession;
                // The live game, or null when no live session is running, is stored with the
                // event.
                String game = liveInfo != null ? liveInfo.game : null;
                boolean didCrash = detail.didCrash();
                long delay;
                // Example: if count reports 4 events in the last 60 s, the rebuild waits 5000 ms;
                // with 3, it runs at once.
                synchronized (crashWindow) {
                    ((ArrayDeque) crashWindow.events).addLast(new GameEvent(now, game, didCrash));
                    // Buang kejadian yang lebih lama dari 10 menit.
                    while (!((ArrayDeque) crashWindow.events).isEmpty()) {
                        ArrayDeque events = (ArrayDeque) crashWindow.events;
                        if (events.isEmpty()) {
                            throw new NoSuchElementException("ArrayDeque is empty.");
                        }
                        if (now - ((GameEvent) events.first()).timestamp <= 600000L) {
                            break;
                        }
                        ((ArrayDeque) crashWindow.events).removeFirst();
                    }
                    // Lebih dari 3 kejadian dalam 60 detik: pembuatan ulang ditunda 5 detik.
                    delay = crashWindow.count(now, 60000L) > 3 ? 5000L : 0L;
                }
                JSONObject crashJson = new JSONObject()
                        .put("sebab", "proses_gambar_hilang")
                        .put("crash", detail.didCrash());

                int total;
                synchronized (crashWindow) {
                    // Total over the last 10 minutes, logged as "jumlah".
                    total = crashWindow.count(now, 600000L);
                }

                JSONObject counted = crashJson.put("jumlah", total);
                LiveInfo currentLive = DeviceId.liveSession;
                // The game is read from the live session again here; JSONObject.NULL writes a JSON
                // null when none is active.
                JSONObject logged = counted.put("game", currentLive != null ? currentLive.game : JSONObject.NULL);
                Intrinsics.checkNotNullExpressionValue(logged, "put(...)");
                MainActivity.logEvent("galat", logged);
                // The rebuild task is posted to the main handler after the computed delay of 0 or
                // 5000 ms.
                mainActivity.mainHandler.postDelayed(new ActivityTask(mainActivity, 2), delay);
            } else {
                put = new JSONObject().put("sebab", "proses_gambar_hilang").put("crash", detail.didCrash());
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                MainActivity.logEvent("galat", put);
            }
            // Returning true tells the WebView the loss was handled, so the app process does not
            // end with the renderer.
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Every resource request is delegated to the web loader. If the loader is not initialized,
        // this throws rather than falling back to a network load.
        WebRequestHandler webRequestHandler = this.activity.webLoader;
        if (webRequestHandler != null) {
            return webRequestHandler.shouldInterceptRequest(request);
        }
        Intrinsics.throwUninitializedPropertyAccessException("penyaji");
        throw null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            boolean cancel;
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            String url = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
            boolean isForMainFrame = request.isForMainFrame();
            MainActivity mainActivity = this.activity;
            InspectionScreens labPrefs = mainActivity.labPrefs;
            String host = null;
            if (labPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lab");
                throw null;
            }
            // Starts as refused. Each branch below can only change it to allowed or external, and
            // a failed URI parse leaves it refused.
            PermissionState decision = PermissionState.TOLAK;
            decide: {
                // Main frame: the app's own origin loads in place, any other URL that
                // ExternalLinks.sanitizeUrl accepts goes to an outside app, and the rest is
                // refused.
                if (isForMainFrame) {
                    if (!Intrinsics.areEqual(HttpUtils.originOf(url), "https://hp.studio.example")) {
                        if (ExternalLinks.sanitizeUrl(url) != null) {
                            decision = PermissionState.LUAR;
                        }
                    } else {
                        decision = PermissionState.IZIN;
                    }
                } else if (!url.equals("about:blank") && !url.equals("about:srcdoc")) {
                    URI uri;
                    try {
                        uri = new URI(url);
                    } catch (Exception unused) {
                        break decide;
                    }
                    String scheme = uri.getScheme();
                    String lowerScheme;
                    if (scheme != null) {
                        // Locale.ROOT keeps case folding independent of the device language.
                        lowerScheme = scheme.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
                    } else {
                        lowerScheme = null;
                    }
                    String rawHost = uri.getHost();
                    if (rawHost != null) {
                        host = rawHost.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
                    }
                    if (Intrinsics.areEqual(lowerScheme, "https") && host != null && host.length() != 0) {
                        decision = PermissionState.IZIN;
                    }
                } else {
                    decision = PermissionState.IZIN;
                }
            }

            // false lets the WebView load the URL; true cancels it.
            switch (decision) {
                case IZIN:
                    cancel = false;
                    break;
                case LUAR:
                    cancel = true;
                    try {
                        // A ValidationException from opening the link is ignored, and the
                        // navigation stays cancelled.
                        ExternalLinks.openUrl(mainActivity, url);
                    } catch (ValidationException validationException) {
                    }
                    break;
                case TOLAK:
                    cancel = true;
                    // A refusal is logged with whether it was the main frame and with the URL's
                    // origin. If there is no origin, the URL's scheme is logged instead, or an
                    // empty string if that is also missing.
                    JSONObject put = new JSONObject().put("utama", request.isForMainFrame());
                    String origin = HttpUtils.originOf(url);
                    if (origin == null) {
                        origin = request.getUrl().getScheme();
                        if (origin == null) {
                            origin = "";
                        }
                    }
                    JSONObject put2 = put.put("asal", origin);
                    Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                    MainActivity.logEvent("navigasi_ditolak", put2);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return cancel;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Meneruskan pengecualian bertanda (mis. JSONException) tanpa membungkusnya.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
