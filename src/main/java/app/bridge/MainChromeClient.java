/*
 * Chrome client for the main activity's WebView; it answers page permission prompts and supplies a
 * blank video poster. Camera requests are checked against the OS camera permission, the page
 * origin and the requested resource list before any grant. Every other path ends in deny.
 */
package app.bridge;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.core.content.ContextCompat;

import com.pelronex.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Klien Chrome halaman utama: izin kamera dan lokasi. */
public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A 1x1 bitmap replaces the WebView's default poster image for video elements.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Izin lokasi selalu ditolak.
        if (callback != null) {
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // Kamera hanya diberikan bila izin OS ada, asalnya halaman utama, dan semua
        // sumber yang diminta adalah VIDEO_CAPTURE; selain itu ditolak.
        Intrinsics.checkNotNullParameter(permissionRequest, "request");
        Uri origin = permissionRequest.getOrigin();
        String originUrl = origin != null ? origin.toString() : null;
        String[] resources = permissionRequest.getResources();
        MainActivity mainActivity = this.activity;
        // Throws if the lab settings or the permission requester is not yet initialized, even
        // though neither is used further here.
        if (mainActivity.labPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lab");
            throw null;
        }
        PermissionRequester permissionRequester = mainActivity.permissionRequester;
        if (permissionRequester == null) {
            Intrinsics.throwUninitializedPropertyAccessException("izin");
            throw null;
        }
        int cameraState = ContextCompat.checkSelfPermission(mainActivity, "android.permission.CAMERA");
        int i = 0;
        // A null or empty resource list fails this test and is denied.
        if (cameraState == PackageManager.PERMISSION_GRANTED && resources != null && resources.length != 0
                && Intrinsics.areEqual(HttpUtils.originOf(originUrl), "https://hp.studio.example")) {
            int length = resources.length;
            // Grants only after every entry proves to be VIDEO_CAPTURE; the first other entry
            // breaks out to deny. Example: [VIDEO_CAPTURE, AUDIO_CAPTURE] is denied as a whole,
            // not partly granted.
            while (true) {
                if (i >= length) {
                    // Grants a new one-element array rather than the requested array.
                    permissionRequest.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
                    return;
                }
                if (!Intrinsics.areEqual(resources[i], "android.webkit.resource.VIDEO_CAPTURE")) {
                    break;
                }
                i++;
            }
        }

        permissionRequest.deny();
    }
}
