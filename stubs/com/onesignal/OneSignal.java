/*
 * Stand-in for the OneSignal push SDK (3.x), whose real service needs Google Play services,
 * Firebase and OneSignal's servers. idsAvailable hands the handler, on the main looper, a player
 * id made once for this install and kept in the app's preferences, and a registration id.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.oblerex.plaseplaystation.AppController;

import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String playerId, String registrationId);
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String id = prefs.getString("playerId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("playerId", id).apply();
        }
        final String playerId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, "local-" + playerId);
            }
        });
    }
}
