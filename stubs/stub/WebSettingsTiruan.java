// Tiruan (stand-in) WebSettings statis untuk tiruan WebView: tanpa APK WebView (WebViewTiruan.pasang(null))
// agen pengguna bawaan tidak bisa dibaca, seperti di perangkat tanpa WebView.
package stub;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebSettings;

@Implements(WebSettings.class)
public class WebSettingsTiruan extends ShadowWebSettings {
    @Implementation
    protected static String getDefaultUserAgent(Context context) {
        // Unlike the Robolectric shadow it extends, this throws while no WebView package is set.
        if (!WebViewTiruan.terpasang) throw new AndroidRuntimeException("tidak ada paket WebView");
        return ShadowWebSettings.getDefaultUserAgent(context);
    }
}
