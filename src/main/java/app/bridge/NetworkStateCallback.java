/*
 * Turns connectivity callbacks into a network label and reports it through
 * MainActivity.sendNetworkStatus. Each capability change recomputes the label from that one
 * network's transports and internet capability. A lost network reports "tidak".
 */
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
        String type;
        // Checked in this order, so a network with both transports is labelled "wifi". "lain"
        // requires neither transport but the internet capability; otherwise the label is "tidak".
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            type = "wifi";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            type = "seluler";
        } else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            type = "lain";
        } else {
            type = "tidak";
        }
        MainActivity.sendNetworkStatus(this.activity, type);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Reports "tidak" for any lost network, whether or not another network is still connected.
        MainActivity.sendNetworkStatus(this.activity, "tidak");
    }
}
