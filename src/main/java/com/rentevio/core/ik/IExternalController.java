/*
 * Defines the teacher-side controller's Binder interface: set a connection-state listener, ask
 * whether it is connected, connect to a host, and disconnect. It follows the usual AIDL layout:
 * Stub checks the token and dispatches by code in onTransact, and each Proxy method obtains its
 * own data and reply parcels, writes the token and arguments, makes a blocking transact and
 * recycles both. It shares its simple name with com.rentevio.core.IExternalController but has its
 * own descriptor and codes, so a binder of one fails the other's token check.
 */
package com.rentevio.core.ik;

/**
 * 教师端控制服务接口
 */
public interface IExternalController extends android.os.IInterface {
    /**
     * 设置服务连接状态的监听器，传入null取消监听
     */
    public void setConnectionStateListener(IConnectionStateListener l) throws android.os.RemoteException;

    /**
     * 是否已连接到服务端
     */
    public boolean isConnected() throws android.os.RemoteException;

    /**
     * 连接到指定的服务端
     */
    public void connect(java.lang.String host) throws android.os.RemoteException;

    /**
     * 断开与服务端的连接
     */
    public void disconnect() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IExternalController {
        /**
         * Written as the token by every Proxy call and checked by enforceInterface in every
         * handled case.
         */
        private static final java.lang.String DESCRIPTOR = "com.rentevio.core.ik.IExternalController";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local Stub within the same process, and otherwise a new Proxy
         * around the binder.
         */
        public static IExternalController asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IExternalController))) {
                return ((IExternalController) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case returns after replying; any code not matched drops through to Binder's
            // default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setConnectionStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener.
                    this.setConnectionStateListener(IConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    // Only isConnected adds an int after the header; the three void calls reply
                    // with the header alone.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.connect(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION, the lowest user code, and the switch and
         * the Proxy stay in step because both use these constants.
         */
        static final int TRANSACTION_setConnectionStateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Client side of the interface, used when asInterface finds no local object.
         */
        private static class Proxy implements IExternalController {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setConnectionStateListener(IConnectionStateListener l)
                    throws android.os.RemoteException {
                // Parcels come from the pool and go back in the finally block, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((l != null)) ? (l.asBinder()) : (null)));
                    // Flags 0 blocks until the service has handled the call; readException
                    // rethrows an exception the service reported.
                    mRemote.transact(Stub.TRANSACTION_setConnectionStateListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero is true.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(java.lang.String host)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The host string goes across as given, null included.
                    _data.writeString(host);
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of the interface; gives the descriptor that the Proxy writes as its token.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
