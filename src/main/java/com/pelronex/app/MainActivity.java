/*
 * Hosts one full-screen WebView that loads a remote page and exchanges messages with it through a
 * web message listener, routing each named command to a WebBridge method. onCreate builds the
 * theme store, edge-to-edge bars, the command router, JsBridge and the root layout, then checks
 * WebView availability. If that check fails, or the listener feature is missing, a native update
 * panel is shown instead of the page. Lifecycle callbacks keep the resumed flag, the WebView's
 * pause state, the orientation lock and the system bars in step, and push "latar", "layar" and
 * "jaringan" events to the page through jsBridge, sending the last two only when their content
 * changes. onDestroy undoes the registrations made at the end of onCreate and releases the speech
 * player and the WebView.
 */
package com.pelronex.app;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import activity.ComponentActivity;
import activity.DarkModeDetector;
import activity.EdgeToEdgeApi30;
import activity.EdgeToEdgeStrategy;
import activity.SystemBarStyle;

import androidx.activity.OnBackPressedDispatcher;

import app.config.Defaults;

import app.util.FunctionAdapter;
import app.util.WebRequestHandler;

import androidx.webkit.ServiceWorkerClientCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.FrameworkServiceWorkerClient;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;
import theme.store.ThemeStore;

import app.dispatch.Logger;

import app.bridge.AvailabilityLevel;
import app.bridge.BridgeDispatcher;
import app.bridge.ContentSource;
import app.bridge.DeviceId;
import app.bridge.EventLogger;
import app.bridge.InsetsListener;
import app.bridge.InspectionScreens;
import app.bridge.JsBridge;
import app.bridge.KabarManager;
import app.bridge.LayoutChangeListener;
import app.bridge.BackPressCallback;
import app.bridge.MainChromeClient;
import app.bridge.MainWebViewClient;
import app.bridge.NetworkStateCallback;
import app.bridge.OpenStoreListener;
import app.bridge.PaddingLayoutListener;
import app.bridge.PermissionRequester;
import app.bridge.PlatformApi;
import app.bridge.RecreateOnClickListener;
import app.bridge.ReportLoop;
import app.bridge.SpeechPlayer;
import app.bridge.ThermalListener;
import app.bridge.UiSourceSupplier;
import app.bridge.VersionInfo;
import app.bridge.WebBridge;
import app.bridge.WebViewChecker;
import app.bridge.WebViewStatus;

import kotlin.collections.MapsKt;

import android.view.WindowInsetsController;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import androidx.webkit.internal.WebMessageListenerAdapter;
import androidx.webkit.WebViewFeature;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONException;
import org.json.JSONObject;

import viewcompat.InsetsHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Extends ComponentActivity, whose lifecycleScope is given to the bridge and the report loop. Most
 * methods wrap their bodies in try/catch and rethrow through sneakyThrow, so JSONException from
 * JSONObject.put never has to be declared.
 */
public final class MainActivity extends ComponentActivity {
    public static final int DEFAULT_VALUE;

    /**
     * Answers intercepted requests for the page and, through the client set in onCreate, for
     * service workers. It is created only after the availability check passes, so it stays null
     * whenever the update panel is shown from onCreate.
     */
    public WebRequestHandler webLoader;

    /**
     * Black content root created in onCreate. It holds the WebView and, on failure, the update
     * panel, each at full size.
     */
    public FrameLayout rootLayout;

    /**
     * Built in onCreate from the assets, both file directories and labPrefs. buildVersionInfo
     * reads its third slot as the VersionInfo, and the report loop receives it.
     */
    public ThemeStore viewState;

    public PermissionRequester permissionRequester;

    public InspectionScreens labPrefs;

    /**
     * onDestroy empties this player under its own lock and then drops the reference; a null value
     * means there is nothing to release.
     */
    public SpeechPlayer speechPlayer;

    /**
     * Created in onCreate before the root layout and before any WebView, so setupWebView and the
     * event senders can always reach it. setupWebView clears its reply proxy and ready flag for
     * each new WebView.
     */
    public JsBridge jsBridge;

    /**
     * Null until setupWebView succeeds, and null again after onDestroy. onPause and onResume check
     * it before forwarding.
     */
    public WebView webView;

    /**
     * Type last sent in a "jaringan" event. It starts null, so the first report is always sent.
     */
    public String lastNetworkType;

    /**
     * Non-null once the update panel is on screen. showWebViewError checks it so a later call only
     * logs and never adds a second panel.
     */
    public LinearLayout errorLayout;

    // Set by the page's "penuh" command: true hides the system bars (see updateSystemBars).
    public boolean fullScreen;

    /**
     * True between onResume and onPause. setupWebView reads it to pause a WebView created while
     * the activity is not resumed, and sendBackgroundState publishes it.
     */
    public boolean resumed;

    /**
     * Set just before the thermal and network listeners are registered at the end of onCreate.
     * This lets onDestroy skip removal when onCreate returned earlier.
     */
    public boolean listenersRegistered;
    /**
     * Main-looper handler passed to registerDefaultNetworkCallback, so network callbacks arrive on
     * the main thread.
     */
    public final Handler mainHandler;

    /**
     * Starts with the four keys atas, bawah, kiri and kanan, all at 0.
     */
    public JSONObject insets;

    /**
     * Starts as "tegak". updateOrientation compares it with exactly that string, so any other
     * value counts as not "tegak".
     */
    public String preferredOrientation;

    /**
     * Screen info last sent to the page. It starts empty, so the first sendScreenInfo call always
     * dispatches.
     */
    public JSONObject lastScreenInfo;

    /**
     * Computed on first access by a UiSourceSupplier built with this activity and argument 1.
     */
    public final Lazy uiSource;

    /**
     * Published to the static DeviceId.liveCallback in onCreate. onDestroy clears that static only
     * while it still holds this instance's adapter, so a callback installed by a newer activity is
     * left in place.
     */
    public final FunctionAdapter liveCallback;

    /**
     * Kept as a field so onDestroy can remove the same instance that onCreate registered.
     */
    public final ThermalListener thermalListener;

    /**
     * Kept as a field so the same instance can be unregistered in onDestroy.
     */
    public final NetworkStateCallback networkCallback;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Runs before onCreate, so it sets up only state that needs no window or resources. The
     * suppliers built here hold this activity but are consumed later.
     */
    public MainActivity() throws JSONException {
        UiSourceSupplier source = new UiSourceSupplier(this, 1);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.insets = new JSONObject().put("atas", 0).put("bawah", 0).put("kiri", 0).put("kanan", 0);
        this.preferredOrientation = "tegak";
        this.lastScreenInfo = new JSONObject();
        this.uiSource = LazyKt.lazy(source);
        this.liveCallback = new FunctionAdapter(1, this);
        this.thermalListener = new ThermalListener(this);
        this.networkCallback = new NetworkStateCallback(this);
    }

    /**
     * Drops a type equal to the last one sent; "ada" is false only for the type "tidak". Example:
     * "wifi" then "wifi" sends one event, and a following "tidak" sends ada=false, jenis="tidak".
     * A null type throws NullPointerException at the equals call.
     */
    public static final void sendNetworkStatus(MainActivity activity, String type) {
        try {
            if (type.equals(activity.lastNetworkType)) {
                return;
            }
            activity.lastNetworkType = type;
            activity.jsBridge.dispatchEvent("jaringan", new JSONObject().put("ada", !type.equals("tidak")).put("jenis", type));
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    public static void logEvent(String key, JSONObject data) {
        EventLogger.logNative(key, data);
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 28 dp gives 77 px and 52 dp gives 143 px.
     */
    public static final int dpToPx(float density, int value) {
        return Math.round(value * density);
    }

    /**
     * Only the window flag changes, so the effect lasts while this window is shown.
     */
    public final void setKeepScreenOn(boolean enabled) {
        if (enabled) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns false after showing the update panel when the web message listener feature is
     * missing. Otherwise it registers the listener, attaches the view, pauses it if needed and
     * starts the load, then returns true.
     */
    public final boolean setupWebView() {
        try {
            // A new WebView on each call. On the false path it is destroyed before it is added to
            // any layout.
            WebView wv = new WebView(this);
            // Opaque black matches the root layout, so no white
            // flash shows before the first paint.
            wv.setBackgroundColor(Color.BLACK);
            wv.setVerticalScrollBarEnabled(false);
            wv.setHorizontalScrollBarEnabled(false);
            // No glow or bounce at the edges.
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            WebSettings settings = wv.getSettings();
            // Script and DOM storage are on for the page, while file and content URLs are refused.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Media may start playing without a user gesture.
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            // An HTTPS page may not load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setSafeBrowsingEnabled(true);
            settings.setTextZoom(100);
            // Single window only, with no script-opened windows, no geolocation and no pinch or
            // on-screen zoom.
            settings.setSupportMultipleWindows(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setGeolocationEnabled(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            // The suffix is appended to the WebView's default user agent, so the rest of the
            // string depends on the installed WebView.
            settings.setUserAgentString(settings.getUserAgentString() + " StudioHP/3021001");
            // Algorithmic darkening comes from the framework setting, which exists from API 33.
            // Older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                WebSettings darkeningSettings = wv.getSettings();
                darkeningSettings.setAlgorithmicDarkeningAllowed(true);
            }
            // Third-party cookies are refused for this view only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, false);
            // Passing false keeps the IMPORTANT renderer priority even while the view is not
            // visible.
            wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            wv.setWebViewClient(new MainWebViewClient(this));
            wv.setWebChromeClient(new MainChromeClient(this));
            JsBridge bridge = this.jsBridge;
            // Without the listener feature there is no channel to the page. The view is destroyed
            // unattached, and the panel shows level TANPA_JEMBATAN while keeping the major version
            // and package fields from a fresh check.
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                bridge.logger.invoke("galat", new JSONObject().put("sebab", "jembatan_tidak_didukung"));
                wv.destroy();
                WebViewStatus checked = WebViewChecker.check(this);
                this.showWebViewError(new WebViewStatus(AvailabilityLevel.TANPA_JEMBATAN, checked.mayor, checked.paket, checked.versiPaket));
                return false;
            }
            // Only frames from this single origin can post to the listener.
            Set trustedOrigins = Collections.singleton("https://hp.studio.example");
            // A second, internal check of the same feature throws instead of falling back.
            if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            String[] origins = (String[]) trustedOrigins.toArray(new String[0]);
            // Registers through the support-library boundary directly. The callback is wrapped in
            // an adapter and a reflection handler, and page scripts see the listener under the
            // name "dgPonsel".
            WebViewProviderBoundaryInterface provider = WebViewGlueCommunicator.getFactory().createWebView(wv);
            // Each message goes to the bridge together with the proxy used to answer it.
            WebViewCompat.WebMessageListener messageCallback = (view, message, sourceOrigin, isMainFrame, replyProxy) -> bridge.onMessage(replyProxy, message.getData());
            InvocationHandler invocationHandler = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new WebMessageListenerAdapter(messageCallback));
            provider.addWebMessageListener("dgPonsel", origins, invocationHandler);
            // Reset before loading so no reply proxy or ready state from an earlier WebView
            // carries over to this one.
            this.jsBridge.replyProxy = null;
            this.jsBridge.ready = false;
            FrameLayout rootLayout = this.rootLayout;
            rootLayout.addView(wv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.webView = wv;
            // When onCreate runs this before onResume, resumed is still false, so the view starts
            // paused and onResume wakes it.
            if (!this.resumed) {
                wv.onPause();
            }
            wv.loadUrl("https://hp.studio.example/hp.html");
            return true;
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * Sizes are in dp. On API 30+ they are the current window bounds divided by density; below
     * that they come from the configuration. Example: a 1080x2400 px window at density 2.625 gives
     * lebar 411 and tinggi 914, so arah is tegak, kelasWidth is ringkas and kelasTinggi is luas.
     */
    public final JSONObject buildScreenInfo() {
        try {
            float density = this.getResources().getDisplayMetrics().density;
            Pair size;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect rect = this.getWindowManager().getCurrentWindowMetrics().getBounds();
                Integer width = Math.round(rect.width() / density);
                Integer height = Math.round(rect.height() / density);
                size = new Pair(width, height);
            } else {
                Configuration config = this.getResources().getConfiguration();
                Integer width = config.screenWidthDp;
                Integer height = config.screenHeightDp;
                size = new Pair(width, height);
            }
            int width = ((Number) size.getFirst()).intValue();
            int height = ((Number) size.getSecond()).intValue();
            // On API 30+ perangkat comes from the full display's smallest width, not the window. A
            // tablet in a narrow split window therefore still reports tablet while lebar drops.
            int smallest = this.getSmallestWidthDp();
            int requested = this.getRequestedOrientation();
            // Example: a 700x500 dp window gives kelasLebar sedang, kelasTinggi sedang and arah
            // mendatar.
            boolean multiWindow = this.isInMultiWindowMode();

            // A square window counts as "tegak". "kunci" is "tegak" only when portrait is
            // requested, otherwise JSON null.
            return new JSONObject().put("perangkat", smallest >= 600 ? "tablet" : "hp").put("sw", smallest).put("lebar", width).put("tinggi", height).put("arah", height >= width ? "tegak" : "mendatar").put("kelasLebar", width < 600 ? "ringkas" : (width < 840 ? "sedang" : "luas")).put("kelasTinggi", height < 480 ? "ringkas" : (height < 900 ? "sedang" : "luas")).put("kunci", requested != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? JSONObject.NULL : "tegak").put("multiJendela", multiWindow);
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * Throws if viewState.third does not hold a VersionInfo.
     */
    public final JSONObject buildVersionInfo() {
        try {
            VersionInfo versionInfo = (VersionInfo) this.viewState.third;
            return new JSONObject().put("versi", versionInfo.version).put("nomor", versionInfo.number).put("sumber", versionInfo.source);
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * DeviceId.foreground, the "latar" event and the log entry all take the current resumed flag.
     */
    public final void sendBackgroundState() {
        try {
            DeviceId.foreground = this.resumed;
            JSONObject result = new JSONObject().put("depan", this.resumed);
            JsBridge bridge = this.jsBridge;
            bridge.dispatchEvent("latar", result);
            MainActivity.logEvent("latar", result);
            // The live heartbeat is woken on every foreground or background change, in both
            // directions.
            LayananLive.Companion.wakeHeartbeat();
        } catch (Throwable result2) {
            throw sneakyThrow(result2);
        }
    }

    /**
     * Skips a destroyed activity. The check compares serialized text, and buildScreenInfo puts the
     * same keys in the same order each time, so an unchanged screen sends nothing.
     */
    public final void sendScreenInfo() {
        if (this.isDestroyed()) {
            return;
        }
        JSONObject info = this.buildScreenInfo();
        if (!info.toString().equals(this.lastScreenInfo.toString())) {
            this.lastScreenInfo = info;
            JsBridge bridge = this.jsBridge;
            bridge.dispatchEvent("layar", info);
            MainActivity.logEvent("layar", info);
        }
    }

    /**
     * On API 30+ this uses the maximum window metrics, so the result is the shorter side of the
     * full display and does not depend on the current window or rotation. Example: 1440x3120 px at
     * density 3.5 gives 411.4, rounded to 411, which is a phone. Below API 30 it uses the
     * configuration's smallest width.
     */
    public final int getSmallestWidthDp() {
        int n;
        if (Build.VERSION.SDK_INT < 30) {
            return this.getResources().getConfiguration().smallestScreenWidthDp;
        }
        WindowMetrics wm = this.getWindowManager().getMaximumWindowMetrics();
        Rect rect = wm.getBounds();
        float density = this.getResources().getDisplayMetrics().density;

        n = Math.round((float) Math.min(rect.width(), rect.height()) / density);
        return n;
    }

    /**
     * Logs a "galat" event on every call. The sebab value is webview_tidak_ada only for TIDAK_ADA
     * and webview_lama for any other level, with min 111 added. The panel itself is built only
     * while errorLayout is null.
     */
    public final void showWebViewError(WebViewStatus status) {
        try {
            AvailabilityLevel availabilityLevel = status.hasil;
            JSONObject details = new JSONObject().put("sebab", availabilityLevel == AvailabilityLevel.TIDAK_ADA ? "webview_tidak_ada" : "webview_lama");
            // Locale.ROOT keeps the lower-cased level name the same on every device locale.
            details.put("hasil", availabilityLevel.name().toLowerCase(Locale.ROOT));
            Integer major = status.mayor;
            // Missing values become JSON null, so each key is always present.
            details.put("mayor", major == null ? JSONObject.NULL : major).put("min", 111);
            String packageName = status.paket;
            details.put("paket", packageName == null ? JSONObject.NULL : packageName);
            String packageVersion = status.versiPaket;
            details.put("versiPaket", packageVersion == null ? JSONObject.NULL : packageVersion);
            MainActivity.logEvent("galat", details);
            // Later calls stop here after logging and leave the existing panel as it is.
            if (this.errorLayout != null) {
                return;
            }
            float density = this.getResources().getDisplayMetrics().density;
            LinearLayout panel = new LinearLayout(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            // 28 dp side and 48 dp vertical padding, converted with the display density.
            panel.setPadding(dpToPx(density, 28), dpToPx(density, 48), dpToPx(density, 28), dpToPx(density, 48));
            panel.setBackgroundColor(this.getColor(R.color.dg_latar));
            TextView tvTitle = new TextView(this);
            tvTitle.setText(R.string.perbarui_judul);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(22.0f);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setGravity(Gravity.CENTER);
            panel.addView(tvTitle);
            TextView tvMessage = new TextView(this);
            // TIDAK_ADA gets its own message text, and every other level shares the general one.
            tvMessage.setText(availabilityLevel == AvailabilityLevel.TIDAK_ADA ? R.string.perbarui_isi_mati : R.string.perbarui_isi);
            // Alpha 204 of 255 is 80 percent opaque white.
            tvMessage.setTextColor(Color.argb(204, 255, 255, 255));
            tvMessage.setTextSize(16.0f);
            tvMessage.setGravity(Gravity.CENTER);
            tvMessage.setLineSpacing(0.0f, 1.2f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = dpToPx(density, 12);
            layoutParams.bottomMargin = dpToPx(density, 28);
            panel.addView(tvMessage, layoutParams);
            Button updateButton = new Button(this);
            updateButton.setText(R.string.perbarui_tombol);
            updateButton.setTextColor(Color.WHITE);
            updateButton.setBackgroundTintList(ColorStateList.valueOf(this.getColor(R.color.dg_bara)));
            updateButton.setOnClickListener(new OpenStoreListener(this, status));
            // Both buttons are 52 dp tall and full width; the retry button sits 8 dp below.
            panel.addView(updateButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(density, 52)));
            Button retryButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
            retryButton.setText(R.string.perbarui_coba);
            retryButton.setTextColor(Color.WHITE);
            retryButton.setOnClickListener(new RecreateOnClickListener(this));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(density, 52));
            layoutParams2.topMargin = dpToPx(density, 8);
            panel.addView(retryButton, layoutParams2);
            // Runs on each layout change of the panel, with the density fixed when the panel was
            // built.
            panel.addOnLayoutChangeListener(new PaddingLayoutListener(density));
            FrameLayout frameLayout = this.rootLayout;
            // Added after any existing child, so the FrameLayout draws it on top, filling the
            // root.
            frameLayout.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.errorLayout = panel;
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * When a configuration change reaches the activity instead of recreating it, the orientation
     * lock is re-evaluated and screen info is resent. sendScreenInfo drops the event if nothing in
     * it changed.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateOrientation();
        this.sendScreenInfo();
    }

    /**
     * Order matters here. viewState must exist before buildVersionInfo logs it, jsBridge and
     * rootLayout before setupWebView attaches the view, and webLoader before the service-worker
     * client or the page can request anything. The method returns early, with no listeners
     * registered, when the check is not CUKUP or setupWebView fails.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            EventLogger.INSTANCE.init(this);
            InspectionScreens prefs = new InspectionScreens();
            this.getApplicationContext().getSharedPreferences("dg_lab", MODE_PRIVATE);
            this.labPrefs = prefs;
            this.permissionRequester = new PermissionRequester(this);
            AssetManager assets = this.getAssets();
            File filesDir = this.getFilesDir();
            File noBackupFilesDir = this.getNoBackupFilesDir();
            InspectionScreens inspectionScreens = this.labPrefs;
            this.viewState = new ThemeStore(assets, filesDir, noBackupFilesDir, inspectionScreens);
            // Notification channels and the kabar job are set up on every create, before any
            // WebView check, so this happens even when the page cannot load.
            KabarManager.createNotificationChannels(this);
            KabarManager.scheduleKabarJob(this);
            // Both detectors are built with 0 and then given the decor view's resources.
            DarkModeDetector statusDetector = new DarkModeDetector(0);
            SystemBarStyle statusBarStyle = new SystemBarStyle(statusDetector);
            DarkModeDetector navigationDetector = new DarkModeDetector(0);
            SystemBarStyle navigationBarStyle = new SystemBarStyle(navigationDetector);
            View rootView = this.getWindow().getDecorView();
            Resources resources = rootView.getResources();
            statusDetector.invoke(resources);
            // The detector results are not used; both bars are set up with the flag on.
            boolean statusBarIsDark = true;
            Resources resources2 = rootView.getResources();
            navigationDetector.invoke(resources2);
            boolean navigationBarIsDark = true;
            // EdgeToEdgeApi30 is used on API 30+, and the base strategy below that.
            EdgeToEdgeStrategy edgeToEdgeStrategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new EdgeToEdgeApi30() : new EdgeToEdgeStrategy();
            Window window = this.getWindow();
            edgeToEdgeStrategy.apply(statusBarStyle, navigationBarStyle, window, rootView, statusBarIsDark, navigationBarIsDark);
            edgeToEdgeStrategy.adjustCutout(this.getWindow());
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            // Short-edges mode lets the window extend into a display cutout on the short edges in
            // both orientations.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            // Applies the lock early, using the starting value of preferredOrientation.
            this.updateOrientation();
            WebBridge webBridge = new WebBridge(this);
            // Each command name maps to a BridgeDispatcher bound to the WebBridge method of the
            // same name, which takes a JSONObject and a continuation. The last constructor
            // argument is a different number from 0 to 27 for each of the 28 entries.
            BridgeDispatcher awalCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "awal", "awal(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 10);
            Pair awalResult = new Pair((Object)"awal", (Object)awalCallback);
            BridgeDispatcher versiCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "versi", "versi(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 20);
            Pair versiResult = new Pair((Object)"versi", (Object)versiCallback);
            BridgeDispatcher sidikCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "sidik", "sidik(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 21);
            Pair sidikResult = new Pair((Object)"sidik", (Object)sidikCallback);
            BridgeDispatcher adaMasukCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "adaMasuk", "adaMasuk(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 22);
            Pair adaMasukResult = new Pair((Object)"adaMasuk", (Object)adaMasukCallback);
            BridgeDispatcher simpanMasukCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "simpanMasuk", "simpanMasuk(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 23);
            Pair simpanMasukResult = new Pair((Object)"simpanMasuk", (Object)simpanMasukCallback);
            BridgeDispatcher aksesCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "akses", "akses(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 24);
            Pair aksesResult = new Pair((Object)"akses", (Object)aksesCallback);
            BridgeDispatcher keluarMasukCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "keluarMasuk", "keluarMasuk(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 25);
            Pair keluarMasukResult = new Pair((Object)"keluarMasuk", (Object)keluarMasukCallback);
            BridgeDispatcher layarMenyalaCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "layarMenyala", "layarMenyala(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 26);
            Pair layarMenyalaResult = new Pair((Object)"layarMenyala", (Object)layarMenyalaCallback);
            BridgeDispatcher rahasiaCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "rahasia", "rahasia(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 27);
            Pair rahasiaResult = new Pair((Object)"rahasia", (Object)rahasiaCallback);
            BridgeDispatcher penuhCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "penuh", "penuh(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 0);
            Pair penuhResult = new Pair((Object)"penuh", (Object)penuhCallback);
            BridgeDispatcher arahCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "arah", "arah(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 1);
            Pair arahResult = new Pair((Object)"arah", (Object)arahCallback);
            BridgeDispatcher mulaiLiveCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "mulaiLive", "mulaiLive(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 2);
            Pair mulaiLiveResult = new Pair((Object)"mulaiLive", (Object)mulaiLiveCallback);
            BridgeDispatcher selesaiLiveCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "selesaiLive", "selesaiLive(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 3);
            Pair selesaiLiveResult = new Pair((Object)"selesaiLive", (Object)selesaiLiveCallback);
            BridgeDispatcher bukaLuarCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "bukaLuar", "bukaLuar(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 4);
            Pair bukaLuarResult = new Pair((Object)"bukaLuar", (Object)bukaLuarCallback);
            BridgeDispatcher bukaTikTokCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "bukaTikTok", "bukaTikTok(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 5);
            Pair bukaTikTokResult = new Pair((Object)"bukaTikTok", (Object)bukaTikTokCallback);
            BridgeDispatcher izinCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "izin", "izin(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 6);
            Pair izinResult = new Pair((Object)"izin", (Object)izinCallback);
            BridgeDispatcher pengaturanCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "pengaturan", "pengaturan(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 7);
            Pair pengaturanResult = new Pair((Object)"pengaturan", (Object)pengaturanCallback);
            BridgeDispatcher statusCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "status", "status(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 8);
            Pair statusResult = new Pair((Object)"status", (Object)statusCallback);
            BridgeDispatcher catatCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "catat", "catat(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 9);
            Pair catatResult = new Pair((Object)"catat", (Object)catatCallback);
            BridgeDispatcher salinCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "salin", "salin(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 11);
            Pair salinResult = new Pair((Object)"salin", (Object)salinCallback);
            BridgeDispatcher tempelCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "tempel", "tempel(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 12);
            Pair tempelResult = new Pair((Object)"tempel", (Object)tempelCallback);
            BridgeDispatcher periksaApkCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "periksaApk", "periksaApk(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 13);
            Pair periksaApkResult = new Pair((Object)"periksaApk", (Object)periksaApkCallback);
            BridgeDispatcher keBelakangCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "keBelakang", "keBelakang(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 14);
            Pair keBelakangResult = new Pair((Object)"keBelakang", (Object)keBelakangCallback);
            BridgeDispatcher labCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "lab", "lab(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 15);
            Pair labResult = new Pair((Object)"lab", (Object)labCallback);
            BridgeDispatcher kabarCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "kabar", "kabar(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 16);
            Pair kabarResult = new Pair((Object)"kabar", (Object)kabarCallback);
            BridgeDispatcher kabarAturCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "kabarAtur", "kabarAtur(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 17);
            Pair kabarAturResult = new Pair((Object)"kabarAtur", (Object)kabarAturCallback);
            BridgeDispatcher bacakanCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "bacakan", "bacakan(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 18);
            Pair bacakanResult = new Pair((Object)"bacakan", (Object)bacakanCallback);
            BridgeDispatcher bacaBerhentiCallback = new BridgeDispatcher(2, (Object)webBridge, WebBridge.class, "bacaBerhenti", "bacaBerhenti(Lorg/json/JSONObject;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 19);
            Pair bacaBerhentiResult = new Pair((Object)"bacaBerhenti", (Object)bacaBerhentiCallback);

            // The array order becomes the map's iteration order. A repeated name would keep its
            // first position but take the later dispatcher; the 28 names here all differ.
            Pair[] actions = new Pair[]{awalResult, versiResult, sidikResult, adaMasukResult, simpanMasukResult, aksesResult, keluarMasukResult, layarMenyalaResult, rahasiaResult, penuhResult, arahResult, mulaiLiveResult, selesaiLiveResult, bukaLuarResult, bukaTikTokResult, izinResult, pengaturanResult, statusResult, catatResult, salinResult, tempelResult, periksaApkResult, keBelakangResult, labResult, kabarResult, kabarAturResult, bacakanResult, bacaBerhentiResult};
            // mapCapacity turns 28 into 38, which the map rounds up to a table of 64 with room for
            // 48 entries, so filling it never rehashes.
            int capacity = MapsKt.mapCapacity(28);
            LinkedHashMap router = new LinkedHashMap(capacity);
            MapsKt.putAll(router, actions);
            // The router, the lifecycleScope and a Logger bound to this activity go into the
            // bridge that carries all page messages.
            JsBridge jsBridge = new JsBridge(router, this.lifecycleScope, new Logger(this));
            this.jsBridge = jsBridge;
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(Color.BLACK);
            this.rootLayout = frameLayout;
            this.setContentView(frameLayout);
            // The insets and layout-change listeners are attached to the root before any child
            // exists, so they apply to the WebView and the panel alike.
            InsetsHelper.setOnApplyWindowInsetsListener(frameLayout, new InsetsListener(this));
            FrameLayout rootLayout = this.rootLayout;
            rootLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
            // The "siklus" open entry needs viewState, built above, for its tampilan details.
            MainActivity.logEvent("siklus", new JSONObject().put("tahap", "buka").put("versi", "3.21.1").put("tampilan", this.buildVersionInfo()));
            WebViewStatus status = WebViewChecker.check(this);
            // Any level other than CUKUP stops here. No WebView or request handler is created, and
            // listenersRegistered stays false, so onDestroy skips removal.
            if (status.hasil != AvailabilityLevel.CUKUP) {
                this.showWebViewError(status);
                return;
            }
            // This setting is static, so it turns off content debugging for every WebView in the
            // process.
            WebView.setWebContentsDebuggingEnabled(false);
            UiSourceSupplier uiSourceSupplier = new UiSourceSupplier(this, 0);
            AssetManager assetManager = this.getAssets();
            ContentSource contentSource = new ContentSource(assetManager, "dg-game");
            WebRequestHandler webRequestHandler = new WebRequestHandler();
            webRequestHandler.state = uiSourceSupplier;
            webRequestHandler.extra = contentSource;
            this.webLoader = webRequestHandler;
            // Service-worker setup is skipped entirely when basic usage is unsupported. Each part
            // below also checks its own feature.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.SERVICE_WORKER_BASIC_USAGE)) {
                ThemeStore serviceWorker = Defaults.serviceWorker;
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SERVICE_WORKER_SHOULD_INTERCEPT_REQUEST)) {
                    // Service-worker requests are answered the same way as the page's own.
                    ServiceWorkerClientCompat swClient = new ServiceWorkerClientCompat() {
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                            return MainActivity.this.webLoader.shouldInterceptRequest(request);
                        }
                    };
                    // The shared Defaults.serviceWorker keeps the controller in its first slot,
                    // created on first use and reused afterwards.
                    if ((ServiceWorkerController) serviceWorker.first == null) {
                        serviceWorker.first = ServiceWorkerController.getInstance();
                    }
                    ((ServiceWorkerController) serviceWorker.first).setServiceWorkerClient(new FrameworkServiceWorkerClient(swClient));
                }
                // The third slot is read as the service-worker settings. File and content access
                // are turned off where supported, matching the page's own settings.
                ServiceWorkerWebSettings swSettings = (ServiceWorkerWebSettings) serviceWorker.third;
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SERVICE_WORKER_FILE_ACCESS)) {
                    swSettings.setAllowFileAccess(false);
                }
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SERVICE_WORKER_CONTENT_ACCESS)) {
                    swSettings.setAllowContentAccess(false);
                }
            }
            // Published before the WebView exists, so it stays set even if setupWebView then
            // fails.
            DeviceId.liveCallback = this.liveCallback;
            // A false result means the update panel is already shown. The report loop, back
            // callback and platform listeners are then skipped.
            if (!this.setupWebView()) {
                return;
            }
            ThemeStore themeStore = this.viewState;
            // The report loop starts only once the WebView is in place, as a coroutine on
            // lifecycleScope that receives the theme store.
            BuildersKt.launch(this.lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (Function2<CoroutineScope, Continuation<? super Unit>, Object>) (scope, continuation) -> ReportLoop.INSTANCE.loop(themeStore, continuation));
            OnBackPressedDispatcher backDispatcher = this.getOnBackPressedDispatcher();
            BackPressCallback backCallback = new BackPressCallback(this);
            // A destroyed lifecycle gets no back backCallback, because it could never be removed
            // again.
            if (!this.isDestroyed()) {
                backDispatcher.addCallback(backCallback);
            }
            this.listenersRegistered = true;
            // Thermal callbacks run on the main executor.
            PowerManager powerManager = this.getSystemService(PowerManager.class);
            if (powerManager != null) {
                powerManager.addThermalStatusListener(this.getMainExecutor(), this.thermalListener);
            }
            // A RuntimeException from network registration is logged with its class name and
            // swallowed, so the activity still opens.
            try {
                ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
                if (connectivityManager != null) {
                    connectivityManager.registerDefaultNetworkCallback(this.networkCallback, this.mainHandler);
                }
            } catch (RuntimeException e) {
                String simpleName = e.getClass().getSimpleName();
                Log.w("DGHP", "pendengar jaringan gagal: ".concat(simpleName));
            }
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * Releases the speech player, the live callback, the platform listeners and then the WebView,
     * all before super.onDestroy. Each step handles the case where that part was never set up.
     */
    @Override
    public final void onDestroy() {
        try {
            SpeechPlayer speechPlayer = this.speechPlayer;
            if (speechPlayer != null) {
                // The reset runs under the player's monitor, so code synchronizing on the same
                // player sees the queue, counter, engine and ready flag either all before or all
                // after.
                synchronized (speechPlayer) {
                    speechPlayer.queue.clear();
                    speechPlayer.pending.set(0);
                    TextToSpeech tts = speechPlayer.tts;
                    if (tts != null) {
                        tts.shutdown();
                    }
                    speechPlayer.tts = null;
                    speechPlayer.ready = false;
                }
            }
            this.speechPlayer = null;
            JSONObject closed = new JSONObject().put("tahap", "tutup");
            // live records whether a live session was still running at close.
            MainActivity.logEvent("siklus", closed.put("live", DeviceId.hasLiveSession()));
            if (DeviceId.liveCallback == this.liveCallback) {
                DeviceId.liveCallback = null;
            }
            // The flag is cleared before removal, so removal runs at most once.
            if (this.listenersRegistered) {
                this.listenersRegistered = false;
                PowerManager pm = this.getSystemService(PowerManager.class);
                if (pm != null) {
                    pm.removeThermalStatusListener(this.thermalListener);
                }
                // Failures here are ignored. One case is a callback that was never registered
                // because registration failed and was only logged in onCreate.
                try {
                    ConnectivityManager cm = this.getSystemService(ConnectivityManager.class);
                    if (cm != null) {
                        cm.unregisterNetworkCallback(this.networkCallback);
                    }
                } catch (RuntimeException runtimeException) {
                    // ignored
                }
            }
            WebView webView = this.webView;
            if (webView != null) {
                // The view is detached from its parent before it is destroyed.
                ViewParent parent = webView.getParent();
                ViewGroup vg = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (vg != null) {
                    vg.removeView(webView);
                }
                webView.destroy();
            }
            this.webView = null;
            super.onDestroy();
        } catch (Throwable result) {
            throw sneakyThrow(result);
        }
    }

    /**
     * The WebView is paused and depan=false is published, both before super.onPause.
     */
    @Override
    public final void onPause() {
        WebView wv = this.webView;
        if (wv != null) {
            wv.onPause();
        }
        this.resumed = false;
        this.sendBackgroundState();
        super.onPause();
    }

    @Override
    public final void onResume() {
        // super runs first; then resumed is set before the WebView resumes, so "latar" reports
        // depan=true.
        super.onResume();
        this.resumed = true;
        WebView wv = this.webView;
        if (wv != null) {
            wv.onResume();
        }
        this.sendBackgroundState();
        // Bars are reapplied on resume and on every focus gain, but only when full screen
        // is on.
        if (this.fullScreen) {
            this.updateSystemBars();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.fullScreen) {
            this.updateSystemBars();
        }
    }

    /**
     * Phones lock to portrait when "tegak" is preferred and are left unspecified otherwise.
     * Tablets lock to portrait only when "tegak" is preferred and a live session runs; in every
     * other case they follow full user rotation.
     */
    public final void updateOrientation() {
        if (this.isDestroyed()) {
            return;
        }
        // Example: a smallest width of 411 dp is hp, so "tegak" locks portrait. An 800 dp tablet
        // with "tegak" but no live session gets FULL_USER.
        String device = this.getSmallestWidthDp() >= 600 ? "tablet" : "hp";
        String requested = this.preferredOrientation;
        boolean liveRunning = DeviceId.hasLiveSession();
        boolean tablet = device.equals("tablet");
        int desired = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (!tablet) {
            if (!requested.equals("tegak")) {
                desired = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } else if (!requested.equals("tegak") || !liveRunning) {
            desired = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
        }
        // Set only on a change, since setting a new requested orientation can bring a
        // configuration change or recreation.
        if (this.getRequestedOrientation() != desired) {
            this.setRequestedOrientation(desired);
        }
    }

    /**
     * Picks the bar control by API level: the insets controller on 30+, system UI flags below.
     * With the full-screen flag on the bars are hidden and come back briefly on a swipe, otherwise
     * they are shown.
     */
    public final void updateSystemBars() {
        Window window = this.getWindow();
        View decorView = this.getWindow().getDecorView();
        WindowInsetsController barController = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? window.getInsetsController() : null;
        if (this.fullScreen) {
            if (barController != null) {
                // PlatformApi.setTransientBars is applied to the controller before the bars are
                // hidden.
                PlatformApi.setTransientBars(barController);
                barController.hide(WindowInsets.Type.systemBars());
            } else {
                // Below API 30, IMMERSIVE_STICKY keeps the bars hidden after a swipe briefly
                // reveals them; the OR keeps all other visibility flags.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else if (barController != null) {
            barController.show(WindowInsets.Type.systemBars());
        } else {
            // Only the two hide flags are cleared; IMMERSIVE_STICKY and any other set flags
            // remain.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
