// Tiruan (stand-in) APK WebView: sisi framework (WebViewFactoryProvider dengan ServiceWorkerController) dan
// sisi lem support-library (fitur, addWebMessageListener, proksi balasan). Melaporkan WebView terpasang dengan
// versi Chrome yang diminta, mencatat pendengar dgPonsel, mengirim pesan halaman ke pendengar itu, mengumpulkan
// balasan aplikasi, dan memainkan peran renderer saat memuat URL (onPageStarted, shouldInterceptRequest,
// onPageFinished). Tidak merender apa pun.
package stub;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

public final class WebViewTiruan {
    /** Fitur yang dilaporkan lem; kosongkan WEB_MESSAGE_LISTENER untuk meniru WebView tanpa jembatan. */
    public static volatile String[] fitur = {
            "WEB_MESSAGE_LISTENER", "SERVICE_WORKER_BASIC_USAGE", "SERVICE_WORKER_SHOULD_INTERCEPT_REQUEST",
            "SERVICE_WORKER_FILE_ACCESS", "SERVICE_WORKER_CONTENT_ACCESS"};
    /** Pesan yang dikirim aplikasi lewat proksi balasan, berurutan. */
    public static final List<String> balasan = Collections.synchronizedList(new ArrayList<>());
    public static String namaPendengar;
    public static List<String> asalPendengar;
    public static InvocationHandler pendengar;
    public static WebView webViewPendengar;
    public static ServiceWorkerClient klienSw;
    public static Boolean swAksesBerkas, swAksesKonten;
    /** false: tidak ada APK WebView di perangkat. */
    public static volatile boolean terpasang = true;

    private WebViewTiruan() {}

    /**
     * Pasang tiruan sebelum kueri fitur pertama (androidx.webkit menyimpan jawabannya). mayorChrome null:
     * tidak ada WebView sama sekali (agen pengguna kosong).
     */
    public static void pasang(Integer mayorChrome) throws Exception {
        balasan.clear();
        pendengar = null;
        klienSw = null;
        WebViewFactoryProvider penyedia = (WebViewFactoryProvider) Proxy.newProxyInstance(
                WebViewTiruan.class.getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getWebViewClassLoader": return WebViewTiruan.class.getClassLoader();
                        // Each call builds a new controller, so cache mode and network blocking
                        // start over; only the access flags and the client survive, in static
                        // fields. The platform instead hands out one ServiceWorkerController
                        // shared by all WebViews.
                        case "getServiceWorkerController": return new PengendaliSw();
                        default: return bawaan(m);
                    }
                });
        Field f = ShadowWebView.class.getDeclaredField("webViewFactoryProvider");
        f.setAccessible(true);
        f.set(null, penyedia);
        Field g = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        g.setAccessible(true);
        g.set(null, penyedia);
        // androidx.webkit menyimpan daftar fitur sekali per sandbox; tiruan memperbaruinya seperti APK yang diganti.
        Field daftar = Class.forName("androidx.webkit.internal.WebViewFeatureInternal$LAZY_HOLDER")
                .getDeclaredField("WEBVIEW_APK_FEATURES");
        daftar.setAccessible(true);
        @SuppressWarnings("unchecked") Set<String> simpanan = (Set<String>) daftar.get(null);
        simpanan.clear();
        simpanan.addAll(Arrays.asList(fitur));
        terpasang = mayorChrome != null;
        if (mayorChrome == null) {
            ShadowWebView.setCurrentWebViewPackage(null);
            return;
        }
        // The agent always names Android 15, whatever SDK the test runs on, while a real WebView
        // reports the device's own version.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Version/4.0 Chrome/" + mayorChrome + ".0.0.0 Mobile Safari/537.36");
        PackageInfo paket = new PackageInfo();
        paket.packageName = "com.google.android.webview";
        paket.versionName = mayorChrome + ".0.0.0";
        ShadowWebView.setCurrentWebViewPackage(paket);
    }

    /** Pabrik lem (WebViewProviderFactoryBoundaryInterface) sebagai InvocationHandler. */
    public static InvocationHandler pabrikLem() {
        return (p, m, a) -> {
            switch (m.getName()) {
                case "getSupportedFeatures": return fitur.clone();
                case "createWebView": return penyediaWebView((WebView) a[0]);
                default: return bawaan(m);
            }
        };
    }

    private static InvocationHandler penyediaWebView(WebView wv) {
        return (p, m, a) -> {
            if (m.getName().equals("addWebMessageListener")) {
                namaPendengar = (String) a[0];
                asalPendengar = Arrays.asList((String[]) a[1]);
                pendengar = (InvocationHandler) a[2];
                webViewPendengar = wv;
                return null;
            }
            return bawaan(m);
        };
    }

    /** Kirim satu pesan halaman (dari asal hp.studio.example, bingkai utama) ke pendengar yang tercatat. */
    public static void kirim(String data) throws Throwable {
        if (pendengar == null) throw new IllegalStateException("pendengar dgPonsel belum terpasang");
        InvocationHandler pesan = (p, m, a) -> {
            switch (m.getName()) {
                case "getData": return data;
                case "getPorts": return new InvocationHandler[0];
                case "getSupportedFeatures": return new String[0];
                default: return bawaan(m);
            }
        };
        Object[] peer = new Object[1];
        InvocationHandler proksi = (p, m, a) -> {
            switch (m.getName()) {
                case "postMessage": balasan.add((String) a[0]); return null;
                case "getOrCreatePeer":
                    if (peer[0] == null) peer[0] = ((Callable<?>) a[0]).call();
                    return peer[0];
                default: return bawaan(m);
            }
        };
        Method onPost = WebMessageListenerBoundaryInterface.class.getMethod("onPostMessage", WebView.class,
                InvocationHandler.class, Uri.class, boolean.class, InvocationHandler.class);
        // The origin is always this fixed address and always the main frame, and the message
        // carries no ports, whatever page the WebView has loaded.
        pendengar.invoke(null, onPost, new Object[]{webViewPendengar, pesan, Uri.parse("https://hp.studio.example"), true, proksi});
    }

    /**
     * Peran renderer: muat URL terakhir yang diminta aplikasi lewat WebViewClient-nya. Mengembalikan status
     * jawaban (0 bila aplikasi tidak menjawab sendiri dan permintaan akan ke jaringan).
     */
    public static int muat(WebView wv) {
        ShadowWebView bayangan = shadowOf(wv);
        String url = bayangan.getLastLoadedUrl();
        WebViewClient klien = bayangan.getWebViewClient();
        klien.onPageStarted(wv, url, null);
        // A null answer is not followed by a network fetch: nothing is loaded, onPageFinished
        // comes right after, and no error or redirect callbacks are ever made.
        WebResourceResponse jawab = klien.shouldInterceptRequest(wv, permintaan(url, "GET", true));
        klien.onPageFinished(wv, url);
        return jawab == null ? 0 : jawab.getStatusCode();
    }

    /** Permintaan sumber daya seperti yang dibuat renderer. */
    public static WebResourceRequest permintaan(String url, String metode, boolean bingkaiUtama) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return bingkaiUtama; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return metode; }
            // Headers are always empty, and redirect and gesture are always false, whereas
            // requests from a real renderer carry headers.
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Every method the stub does not handle does nothing and returns false, zero or null, where a
     * real provider would act on it.
     */
    private static Object bawaan(Method m) {
        Class<?> t = m.getReturnType();
        if (m.getName().equals("toString")) return "WebViewTiruan";
        if (m.getName().equals("hashCode")) return 0;
        if (t == boolean.class) return false;
        if (t == int.class || t == long.class || t == short.class || t == byte.class) return 0;
        return null;
    }

    /** ServiceWorkerController framework yang mencatat klien dan pengaturannya. */
    static final class PengendaliSw extends ServiceWorkerController {
        private final ServiceWorkerWebSettings pengaturan = new ServiceWorkerWebSettings() {
            private int cache = -1;
            private boolean blokir;
            @Override public void setCacheMode(int mode) { cache = mode; }
            @Override public int getCacheMode() { return cache; }
            @Override public void setAllowContentAccess(boolean b) { swAksesKonten = b; }
            @Override public boolean getAllowContentAccess() { return swAksesKonten == null || swAksesKonten; }
            @Override public void setAllowFileAccess(boolean b) { swAksesBerkas = b; }
            @Override public boolean getAllowFileAccess() { return swAksesBerkas == null || swAksesBerkas; }
            @Override public void setBlockNetworkLoads(boolean b) { blokir = b; }
            @Override public boolean getBlockNetworkLoads() { return blokir; }
        };
        @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return pengaturan; }
        @Override public void setServiceWorkerClient(ServiceWorkerClient client) { klienSw = client; }
    }
}
