package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.pelronex.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkStateCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
        String curr;
        // Checked in this order, so a network with both transports is labelled "wifi". "lain"
        // requires neither transport but capability 12; otherwise the label is "tidak".
        if (networkCapabilities.hasTransport(1)) {
            curr = "wifi";
        } else if (networkCapabilities.hasTransport(0)) {
            curr = "seluler";
        } else if (networkCapabilities.hasCapability(12)) {
            curr = "lain";
        } else {
            curr = "tidak";
        }
        MainActivity.sendNetworkStatus(this.activity, curr);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        MainActivity.sendNetworkStatus(this.activity, "tidak");
    }
}
