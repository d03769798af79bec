/*
 * Binds to the Google Play services advertising-id service and hands the binder from the
 * connection callback to the caller through a one-slot queue. The caller waits up to ten seconds
 * for it, then sends one transaction carrying the interface token and reads the id string from the
 * reply. Once the bind succeeds, the finally block recycles both parcels and unbinds on every
 * path.
 */
package com.selvinor.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. It blocks until the
 * service answers, so it must not run on the main thread.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // Capacity one: the first binder fills the slot, and a later onServiceConnected call is
        // dropped because offer does not block.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }
            public void onServiceDisconnected(ComponentName name) {}
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.google.android.gms");
        // A failed bind throws here, before any parcel is obtained, so the finally block with its
        // unbind is never reached.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Advertising id service not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // poll returns null when the ten seconds pass without a connection.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Advertising id service did not connect");
            }
            // The token must match the descriptor that the service enforces on incoming data.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception the service wrote into the reply before the id string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
