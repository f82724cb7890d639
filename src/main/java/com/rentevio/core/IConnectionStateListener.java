/*
 * A binder interface carrying two argument-less calls, onConnected and onDisconnected. Stub
 * receives them: onTransact checks the interface token, then dispatches on code 1 or 2 to the
 * implementation. Proxy sends them: each method writes only the token and makes a blocking
 * transaction on the remote binder. asInterface returns the local object in-process and a Proxy
 * otherwise. Both sides must agree on the descriptor and the two codes.
 */
package com.rentevio.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 连接状态监听器
 */
public interface IConnectionStateListener extends IInterface {
    abstract static public class Stub extends Binder implements IConnectionStateListener {
        private static final String DESCRIPTOR = "com.rentevio.core.IConnectionStateListener";
        /**
         * Codes 1 and 2 identify the calls on the wire, so sender and receiver must both use these
         * values.
         */
        static final int TRANSACTION_onConnected = 1;
        static final int TRANSACTION_onDisconnected = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so in-process lookups get it back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local implementation is returned without a proxy, and a remote binder
         * is wrapped in a Proxy.
         */
        public static com.rentevio.core.IConnectionStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.rentevio.core.IConnectionStateListener) {
                return (com.rentevio.core.IConnectionStateListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onConnected:
                    // The token check rejects a parcel written for a different interface with
                    // SecurityException before the callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    onConnected();
                    // Marks the reply as exception-free for the proxy's readException.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onDisconnected:
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnected();
                    reply.writeNoException();
                    return true;
            }
            // Codes other than the three above go to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.rentevio.core.IConnectionStateListener {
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
            public void onConnected() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 means a two-way call: the sender waits for the receiver to finish
                    // onConnected.
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    // Rethrows an exception the remote implementation reported in the reply.
                    _reply.readException();
                } finally {
                    // The parcels are recycled in finally, so they are returned to the pool even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same blocking two-way transaction as onConnected, distinguished only by code
                    // 2.
                    mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;
}
