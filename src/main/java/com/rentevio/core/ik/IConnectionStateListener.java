/*
 * Carries connection-state callbacks across a Binder boundary using the standard AIDL pattern. On
 * the receiving side, Stub decodes each transaction code and calls onConnected or onDisconnected
 * on the subclass. On the calling side, Proxy writes the interface token into a parcel and sends
 * the matching code through the remote binder. asInterface chooses between these two paths.
 */
package com.rentevio.core.ik;

/**
 * 服务连接状态的监听器，当服务连接建立后会回调此接口的onConnected方法，
 * 当服务连接断开时会回调此接口的onDisconnected方法
 */
public interface IConnectionStateListener extends android.os.IInterface {
    /**
     * 服务连接创建后会回调此方法
     */
    public void onConnected() throws android.os.RemoteException;

    /**
     * 服务断开后会回调此方法
     */
    public void onDisconnected() throws android.os.RemoteException;

    /**
     * 基础类型的Binder
     */
    public static abstract class Stub extends android.os.Binder implements IConnectionStateListener {
        /**
         * Proxy writes this string as the interface token and Stub checks it with
         * enforceInterface, so both ends must use the same value.
         */
        private static final java.lang.String DESCRIPTOR = "com.rentevio.core.ik.IConnectionStateListener";

        public Stub() {
            // Registering this object lets queryLocalInterface return it directly when the caller
            // is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionStateListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder yields the object itself and skips parceling, while a binder
            // from another process gets wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConnectionStateListener))) {
                return ((IConnectionStateListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // This answers the framework's descriptor query without running either callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    // The call fails here, before the callback runs, if the caller sent no token
                    // or a different one.
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnected();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this stub does not recognise fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stub and Proxy share these codes, so changing the offsets alters what both ends expect
         * on the wire.
         */
        static final int TRANSACTION_onConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IConnectionStateListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnected()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call that waits for the remote
                    // onTransact to finish.
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    // This rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnected()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
