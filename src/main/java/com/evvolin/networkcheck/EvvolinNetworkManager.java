/*
 * Watches connectivity through broadcast receivers. Each monitor call registers one on the
 * application context, and its onReceive turns the active network into a type code, a connected
 * flag and a fast flag for its listener. getNetworkType classifies the network on its own, so
 * callers can use it without the instance.
 */
package com.evvolin.networkcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each connectivity change to the listeners given to monitor(), until stop(). One instance serves the app,
 * so the stop() of any caller unregisters them all.
 */
public class EvvolinNetworkManager {
    private static EvvolinNetworkManager instance;

    private final Context context;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    private EvvolinNetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads can't create two instances. Only the first caller's context
     * is used, taken as its application context so that no activity is held.
     */
    public static synchronized EvvolinNetworkManager from(Context context) {
        if (instance == null) {
            instance = new EvvolinNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void monitor(final Monitor.ConnectivityListener listener) {
        // Each call adds a new receiver, so passing the same listener twice makes it hear every
        // change twice.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = activeNetwork(context);
                String type = getNetworkType(context);
                // With no active network the type is -1 and connected is false, yet getNetworkType
                // returns "WIFI", so fast is true.
                listener.onConnectivityChanged(info == null ? -1 : info.getType(), info != null && info.isConnected(),
                        type.equals("4G") || type.equals("WIFI"));
            }
        };
        receivers.add(receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
        // Clearing after unregistering lets a second stop pass without unregistering any receiver
        // twice.
        receivers.clear();
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** "2G", "3G" or "4G" for a mobile network by its subtype, "WIFI" for any other or none. */
    public static String getNetworkType(Context context) {
        // A null context counts as no network.
        NetworkInfo info = context == null ? null : activeNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            // LTE and every subtype not listed above, including unknown ones, land here; for
            // example, EDGE gives "2G", HSPA gives "3G" and LTE gives "4G".
            default:
                return "4G";
        }
    }
}
