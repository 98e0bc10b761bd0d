/*
 * Holds the callback that EvvolinNetworkManager calls with a network type code, a connected flag
 * and a fast flag.
 */
package com.evvolin.networkcheck;

/**
 * Connectivity reports from EvvolinNetworkManager.
 */
public interface Monitor {
    interface ConnectivityListener {
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
