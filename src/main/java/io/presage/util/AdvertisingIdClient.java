package io.presage.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' id service. Throws when the service is
 * absent or does not answer; callers then fall back to the device id.
 */
public class AdvertisingIdClient {

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Throws NameNotFoundException when Play services is not installed, before any binding is
        // tried.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);

        // Capacity one: offer keeps the first connected binder and drops any later one.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not bound");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Blocks for up to 10 seconds. onServiceConnected is delivered on the main thread, so
            // calling this from the main thread can only end in the timeout.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service timed out");
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // The reply holds an exception header, then the id string, and must be read in that
            // order.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return new AdInfo(reply.readString());
        } finally {
            // The parcels are recycled and the service unbound on every path, including a timeout
            // or a remote exception.
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
