/*
 * Application entry point that sets a static instance, starts JodaTime and installs a shared
 * Picasso backed by an OkHttp client. It then gathers optional module lifecycle hooks and relays
 * onCreate and onTerminate to them in load order. It also owns one lazily created Volley queue:
 * requests are added to it with a tag and a caching flag, and later cancelled by tag.
 */
package br.com.mibevel.service;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.service.controller.ApplicationLifeCycle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.OkHttpClient;

public class MibevelApplication extends MultiDexApplication {

    public static final String TAG = "MibevelApplication";
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static MibevelApplication mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Filled by loadApplicationLifeCycleFromModule before any hook receives onCreate.
     */
    private List<ApplicationLifeCycle> cycles = new ArrayList<>();

    synchronized public static MibevelApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        JodaTimeAndroid.init(this);

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Picasso.Builder builder = new Picasso.Builder(this).downloader(new OkHttp3Downloader(client));
        // Picasso accepts a singleton only once and only before its default one is created, so
        // this runs at startup.
        Picasso.setSingletonInstance(builder.build());

        loadApplicationLifeCycleFromModule(ModuleName.DATAMI);
        loadApplicationLifeCycleFromModule(ModuleName.REMINDERS);
        loadApplicationLifeCycleFromModule(ModuleName.LIVE_STREAM);

        // Hooks are notified only after all three modules are loaded, in the order DATAMI,
        // REMINDERS, LIVE_STREAM.
        for (ApplicationLifeCycle cycle : cycles)
            cycle.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        for (ApplicationLifeCycle cycle : cycles)
            cycle.onTerminate();
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use, so cancelPendingRequests called before any add finds
        // null and does nothing.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, boolean shouldCache) {
        req.setShouldCache(shouldCache);
        // A null or empty tag falls back to TAG, so such requests are also cancelled by the
        // no-argument cancelPendingRequests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        addToRequestQueue(req, tag, false);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    /**
     * Iniciar as Classes dos Módulos que extendem ApplicationLifeCycle
     */
    private void loadApplicationLifeCycleFromModule(ModuleName name) {

        Object object = Controller.createObjectJava(name, "CreateApplicationLifeCycle");

        // A module that yields nothing, or an object of another type, is skipped without error.
        if (object == null)
            return;

        if (object instanceof ApplicationLifeCycle)
            cycles.add((ApplicationLifeCycle) object);
    }
}
