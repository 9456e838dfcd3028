// Tiruan (stand-in) lem support-library dari APK WebView (Chromium) yang tidak ada di Robolectric.
// androidx.webkit memuat kelas ini lewat class loader WebView; di sini kelas ini menjawab daftar fitur
// dan mencatat pendengar pesan lewat stub.WebViewTiruan. Tidak merender apa pun.
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;

import stub.WebViewTiruan;

public final class SupportLibReflectionUtil {
    private SupportLibReflectionUtil() {}

    /** Dipanggil androidx.webkit (WebViewGlueCommunicator) lewat refleksi. */
    public static InvocationHandler createWebViewProviderFactory() {
        return WebViewTiruan.pabrikLem();
    }
}
