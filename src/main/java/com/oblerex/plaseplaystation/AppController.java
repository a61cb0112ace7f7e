package com.oblerex.plaseplaystation;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application named in the manifest. It holds the one Volley queue that the screens post to.
 */
public class AppController extends Application
{
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance()
    {
        return instance;
    }

    // Called from the screens' background tasks, so the queue is made once under a lock.
    public synchronized <T> void addToRequestQueue(Request<T> request)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
