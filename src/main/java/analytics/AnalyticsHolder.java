/*
 * Lazily builds one process-wide Analytics object and hands the same one back on every later call.
 * getInstance first calls o_2.k on each argument. It then uses double-checked locking on the class
 * object and the volatile instance field, so only one caller builds the holder. The holder wraps
 * the result of V0_2.g(...).x(), which is given a Bundle that may carry the
 * dataCollectionDefaultEnabled flag.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.V0_2;

import C1.a_2;

import f2.b_2;
import f2.e_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.certificate.o_2;

import p2.d_2;

public class AnalyticsHolder implements Analytics {
    final Map cache;
    private final a_2 client;
    private static volatile Analytics instance = null;

    private AnalyticsHolder(a_2 core) {
        o_2.k(core);
        this.client = core;
        this.cache = new ConcurrentHashMap<>();
    }

    public static Analytics getInstance(e_2 options, Context appContext, d_2 subscriber) {
        o_2.k(options);
        o_2.k(appContext);
        o_2.k(subscriber);
        o_2.k(appContext.getApplicationContext());
        if (instance == null) {
            synchronized(AnalyticsHolder.class) {
                // The second check under the lock stops two threads that both saw null outside it
                // from each building a holder.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (options.t()) {
                        subscriber.a(b_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", options.s());
                    }
                    instance = new AnalyticsHolder(V0_2.g(appContext, null, null, null, bundle).x());
                }
            }
        }
        return instance;
    }
}
