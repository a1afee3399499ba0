/*
 * Replies only to transaction 1, checking the interface token first and then writing no exception
 * and the held string. Other codes go to Binder's default handling.
 */
package com.ellevio.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Shadows;

/**
 * Stand-in for Google Play services' advertising-ID service: a Binder that answers transaction 1
 * with the ID it holds. register() hands it to Robolectric, so that bindService connects to it.
 */
public class AdidServiceStub extends Binder {

    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id;

    public AdidServiceStub(String id) {
        this.id = id;
    }

    public void register(Application application) {
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(INTERFACE);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
