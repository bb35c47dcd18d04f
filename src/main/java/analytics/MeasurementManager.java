/*
 * Builds one process-wide Measurement backed by an AppMeasurementSdk, created lazily on the first
 * call to the static factory and returned unchanged afterwards. The factory checks its arguments,
 * then, under a class lock, builds a one-entry options Bundle and wraps the SDK object obtained
 * from it.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import core.AppInstance;
import core.DataCollectionChange;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzdf;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import events.EventSubscriber;

public class MeasurementManager implements Measurement {

    private final AppMeasurementSdk sdk;
    final Map listeners;

    /**
     * Volatile so that the unlocked null check in the factory sees a fully built instance that
     * another thread published.
     */
    private static volatile Measurement instance;

    private MeasurementManager(AppMeasurementSdk sdk) {
        Preconditions.checkNotNull(sdk);
        this.sdk = sdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static Measurement a(AppInstance app, Context context, EventSubscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Checked again inside the lock so that two racing threads create only one instance; later
        // calls skip the lock and ignore their arguments.
        if (instance == null) {
            synchronized (MeasurementManager.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.isPrimary()) {
                        subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        // Only a primary app adds its data-collection default to the options; for
                        // any other app the bundle stays empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new MeasurementManager(zzdf.zza(context, null, null, null, bundle).zzb());
                }
            }
        }
        return instance;
    }
}
