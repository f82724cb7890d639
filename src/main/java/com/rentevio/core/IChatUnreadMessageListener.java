/*
 * A binder interface with a single one-way-looking call, onUnreadMessageCount(int), that is made
 * as a blocking two-way transaction. Stub is the receiving side: it unpacks transaction code 1 and
 * calls the implementation. Proxy is the calling side: it packs the descriptor token and count and
 * transacts on the remote binder. asInterface picks between the local object and a Proxy.
 */
package com.rentevio.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 未读消息数监听器
 */
public interface IChatUnreadMessageListener extends IInterface {
    abstract static public class Stub extends Binder implements IChatUnreadMessageListener {
        /**
         * Both processes must use this same string; it is written as the interface token and
         * checked on receipt.
         */
        private static final String DESCRIPTOR = "com.rentevio.core.IChatUnreadMessageListener";
        static final int TRANSACTION_onUnreadMessageCount = 1;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a same-process binder is returned as-is with no parceling; any other
         * binder is wrapped in a Proxy.
         */
        public static com.rentevio.core.IChatUnreadMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.rentevio.core.IChatUnreadMessageListener) {
                return (com.rentevio.core.IChatUnreadMessageListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onUnreadMessageCount:
                    // Throws SecurityException when the incoming token does not match DESCRIPTOR,
                    // so the handler never runs for a foreign caller.
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    onUnreadMessageCount(_arg0);
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.rentevio.core.IChatUnreadMessageListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onUnreadMessageCount(final int count) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    // Flags 0 make the transaction synchronous, so the caller blocks until the
                    // remote onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onUnreadMessageCount, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onUnreadMessageCount(final int count) throws RemoteException;
}
