/*
 * Probes the device's WebView and classifies it. It reads the provider package and version, the
 * default user agent, and support for WEB_MESSAGE_LISTENER, then derives a Chrome major version.
 * Each probe catches any Throwable and turns a failure into null or false, so check itself does
 * not throw from these calls. The result combines the level with the raw values used to decide it.
 */
package app.bridge;

import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.pelronex.app.MainActivity;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class WebViewChecker {
    /**
     * Takes 2 to 4 leading digits before the first dot: "119.0.6045.163" gives 119.
     */
    public static final Regex versionNamePattern = new Regex("^\\s*(\\d{2,4})\\.");
    /**
     * Finds the number after "Chrome/": a user agent containing "Chrome/120.0.6099.43" gives 120.
     */
    public static final Regex userAgentPattern = new Regex("\\bChrome/(\\d{2,4})\\.");
    public static final Regex packagePattern = new Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$");
    /**
     * Only version names from these provider packages are trusted for the fallback major version.
     */
    public static final Set WEB_VIEW_PACKAGES = SetsKt.setOf("com.google.android.webview", "com.google.android.webview.beta", "com.google.android.webview.dev", "com.google.android.webview.canary", "com.android.webview", "com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.chrome.canary");

    public static WebViewStatus check(MainActivity mainActivity) {
        AvailabilityLevel hasil;
        String packageName;
        String versionName;
        boolean bridgeSupported;
        PackageInfo packageInfo = null;
        try {
            packageInfo = WebViewCompat.getCurrentWebViewPackage(mainActivity);
        } catch (Throwable ignored) {
        }
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        } else {
            packageName = null;
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        } else {
            versionName = null;
        }
        String defaultUserAgent = null;
        try {
            defaultUserAgent = WebSettings.getDefaultUserAgent(mainActivity);
        } catch (Throwable ignored) {
        }
        // A readable default user agent is taken as proof that a WebView exists. Feature support
        // is only queried when it does.
        boolean hasWebView = defaultUserAgent != null;
        if (hasWebView) {
            try {
                bridgeSupported = WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER");
            } catch (Throwable ignored) {
                bridgeSupported = false;
            }
        } else {
            bridgeSupported = false;
        }
        Integer chromeMajor = null;
        if (defaultUserAgent != null) {
            MatchResult userAgentMatch = userAgentPattern.find(defaultUserAgent, 0);
            String userAgentMajor = userAgentMatch != null ? userAgentMatch.getGroupValues().get(1) : null;
            if (userAgentMajor != null) {
                chromeMajor = StringsKt.toIntOrNull(userAgentMajor);
            } else {
                chromeMajor = null;
            }
        }
        // The version name is used only when the user agent gives no parsable major.
        if (chromeMajor == null) {
            if (packageName != null && WEB_VIEW_PACKAGES.contains(packageName) && versionName != null) {
                MatchResult versionMatch = versionNamePattern.find(versionName, 0);
                String versionMajor = versionMatch != null ? versionMatch.getGroupValues().get(1) : null;
                chromeMajor = versionMajor != null ? StringsKt.toIntOrNull(versionMajor) : null;
            } else {
                chromeMajor = null;
            }
        }
        // Tests run in order: missing WebView, then missing message listener, then version. An
        // unknown major counts as CUKUP. 110 gives LAMA and 111 gives CUKUP.
        if (!hasWebView) {
            hasil = AvailabilityLevel.TIDAK_ADA;
        } else if (!bridgeSupported) {
            hasil = AvailabilityLevel.TANPA_JEMBATAN;
        } else if (chromeMajor == null || chromeMajor.intValue() >= 111) {
            hasil = AvailabilityLevel.CUKUP;
        } else {
            hasil = AvailabilityLevel.LAMA;
        }
        return new WebViewStatus(hasil, chromeMajor, packageName, versionName);
    }
}
