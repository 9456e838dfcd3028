/*
 * Click handler that opens a store page for the package in status.paket by trying three intents in
 * turn: a market link, the Play web page in a browser, then the system app-details screen. The
 * first intent that starts ends the handler, and a long toast shows only when all three fail.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.pelronex.app.MainActivity;
import com.pelronex.app.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Buka halaman paket WebView di Play Store, lalu lewat browser, lalu pengaturan aplikasi; toast bila semuanya gagal.
public final class OpenStoreListener implements View.OnClickListener {
    public final MainActivity activity;
    public final WebViewStatus status;

    public OpenStoreListener(MainActivity activity, WebViewStatus status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public final void onClick(View v) {
        String pkg = status.paket;
        // nama paket tak sah: pakai WebView Google
        if (pkg == null || pkg.length() > 128 || !WebViewChecker.packagePattern.matches(pkg)) {
            pkg = "com.google.android.webview";
        }
        for (Intent intent : (List<Intent>) CollectionsKt.listOf(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=".concat(pkg))),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=".concat(pkg)))
                        .addCategory(Intent.CATEGORY_BROWSABLE),
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)))) {
            // Both exception types are swallowed so the loop falls through to the next intent.
            try { activity.startActivity(intent); return; } catch (ActivityNotFoundException | SecurityException ignored) {}
        }
        Toast.makeText(activity, R.string.perbarui_gagal, Toast.LENGTH_LONG).show();
    }
}
