/*
 * Gets the advertising ID by binding to the Google Play services advertising-ID service and making
 * one raw Binder call. getAdvertisingIdInfo binds with an AdidConnection, whose latch lets the
 * calling thread wait up to 10 seconds for onServiceConnected. It then sends a transaction
 * carrying the interface token and reads the ID string from the reply. The parcels are recycled
 * and the service unbound whether the call returns or throws.
 */
package com.ellevio.man.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from Google Play services' advertising-ID service, bound directly.
 */
public class AdidClient {

    /**
     * The action and package pick the service; the descriptor is written as the interface token
     * and the transaction code selects the call.
     */
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static final class AdInfo {

        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    /**
     * Blocks until the service answers, so it must not run on the main thread. Throws when the
     * service can't be bound or gives no binder.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {

        // ServiceConnection callbacks arrive on the main thread, so waiting there would only end
        // at the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo called on the main thread");
        }

        AdidConnection connection = new AdidConnection();
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising ID service can't be bound");
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Inside the try, so the finally still unbinds when the wait times out.
            IBinder binder = connection.getBinder();
            data.writeInterfaceToken(INTERFACE);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the string is read.
            reply.readException();
            // readString can return null, in which case getId returns null.
            return new AdInfo(reply.readString());
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }

    private static final class AdidConnection implements ServiceConnection {

        private final CountDownLatch connected = new CountDownLatch(1);
        /**
         * Written on the main thread and read on the calling thread.
         */
        private volatile IBinder binder = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws Exception {
            // Throws when ten seconds pass without a connection or when the service connected with
            // a null binder.
            if (!connected.await(10, TimeUnit.SECONDS) || binder == null) {
                throw new IOException("no binder from the advertising ID service");
            }
            return binder;
        }
    }
}
