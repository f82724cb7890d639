/*
 * Defines a Binder interface through which system actions are requested from the listener's
 * implementer: shutdown, reboot, showing or hiding the status bar, choosing navigation buttons,
 * and force-stopping, installing or uninstalling a package. Every call is blocking and answers one
 * boolean, sent as int 1 or 0. Stub checks the token inside each case and calls the abstract
 * method; Proxy builds a tokened parcel with data(), appends the arguments and reads the answer
 * through call.
 */
package com.rentevio.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 系统操作请求监听器
 */
public interface ISystemActionListener extends IInterface {
    /**
     * The implementer subclasses Stub; an instance passed to setSystemActionListener of
     * IExternalController in this package travels as its binder, and the receiving side wraps it
     * again with asInterface.
     */
    abstract static public class Stub extends Binder implements ISystemActionListener {
        private static final String DESCRIPTOR = "com.rentevio.core.ISystemActionListener";
        /**
         * Codes 1 to 7 are the wire protocol shared by the switch and the Proxy; changing one on a
         * single side routes calls to the wrong method.
         */
        static final int TRANSACTION_requestShutdown = 1;
        static final int TRANSACTION_requestReboot = 2;
        static final int TRANSACTION_requestStatusBar = 3;
        static final int TRANSACTION_requestNavigationBar = 4;
        static final int TRANSACTION_requestForceStopApp = 5;
        static final int TRANSACTION_requestInstallPackage = 6;
        static final int TRANSACTION_requestUninstallPackage = 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.rentevio.core.ISystemActionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.rentevio.core.ISystemActionListener) {
                return (com.rentevio.core.ISystemActionListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Declared final without a value, so the compiler requires every case that breaks to
            // assign it and a new case cannot forget the answer.
            final boolean _result;
            switch (code) {
                // Answered without reading data or checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_requestShutdown:
                    data.enforceInterface(DESCRIPTOR);
                    _result = requestShutdown();
                    break;

                case TRANSACTION_requestReboot:
                    data.enforceInterface(DESCRIPTOR);
                    _result = requestReboot();
                    break;

                case TRANSACTION_requestStatusBar:
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero int means show.
                    _result = requestStatusBar(data.readInt() != 0);
                    break;

                case TRANSACTION_requestNavigationBar:
                    data.enforceInterface(DESCRIPTOR);
                    // The three reads run left to right as back, home, menu, matching the Proxy's
                    // writes; back and menu true with home false arrives as 1, 0, 1.
                    _result = requestNavigationBar(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    break;

                case TRANSACTION_requestForceStopApp:
                    data.enforceInterface(DESCRIPTOR);
                    _result = requestForceStopApp(data.readString());
                    break;

                case TRANSACTION_requestInstallPackage:
                    data.enforceInterface(DESCRIPTOR);
                    _result = requestInstallPackage(data.readString());
                    break;

                case TRANSACTION_requestUninstallPackage:
                    data.enforceInterface(DESCRIPTOR);
                    _result = requestUninstallPackage(data.readString());
                    break;

                // Unknown codes go to Binder before any token check, so no data is read for them.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Every handled request writes the header and then the answer, the order in which call
            // reads them.
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.rentevio.core.ISystemActionListener {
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

            /**
             * Sends the call with the parcel already holding the token and arguments, and reads
             * back the boolean answer.
             */
            private boolean call(final int code, final Parcel _data) throws RemoteException {
                // Flags 0 makes the caller wait until the implementer's method returns, so a slow
                // action blocks the calling thread; readException rethrows an exception the
                // implementer reported.
                final Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled here even when transact throws; callers hand _data
                    // over and must not touch it afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Every parcel starts with the token that the Stub's enforceInterface checks.
             */
            private Parcel data() {
                final Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            @Override
            public boolean requestShutdown() throws RemoteException {
                return call(Stub.TRANSACTION_requestShutdown, data());
            }

            @Override
            public boolean requestReboot() throws RemoteException {
                return call(Stub.TRANSACTION_requestReboot, data());
            }

            @Override
            public boolean requestStatusBar(final boolean show) throws RemoteException {
                final Parcel _data = data();
                _data.writeInt(show ? 1 : 0);
                return call(Stub.TRANSACTION_requestStatusBar, _data);
            }

            @Override
            public boolean requestNavigationBar(final boolean back, final boolean home, final boolean menu) throws RemoteException {
                final Parcel _data = data();
                _data.writeInt(back ? 1 : 0);
                _data.writeInt(home ? 1 : 0);
                _data.writeInt(menu ? 1 : 0);
                return call(Stub.TRANSACTION_requestNavigationBar, _data);
            }

            @Override
            public boolean requestForceStopApp(final String packageName) throws RemoteException {
                final Parcel _data = data();
                // A null packageName can be written and reaches the implementer as null.
                _data.writeString(packageName);
                return call(Stub.TRANSACTION_requestForceStopApp, _data);
            }

            @Override
            public boolean requestInstallPackage(final String path) throws RemoteException {
                final Parcel _data = data();
                _data.writeString(path);
                return call(Stub.TRANSACTION_requestInstallPackage, _data);
            }

            @Override
            public boolean requestUninstallPackage(final String packageName) throws RemoteException {
                final Parcel _data = data();
                _data.writeString(packageName);
                return call(Stub.TRANSACTION_requestUninstallPackage, _data);
            }
        }
    }

    /**
     * The boolean each request returns is passed back unchanged to the caller of the Proxy.
     */
    boolean requestShutdown() throws RemoteException;

    boolean requestReboot() throws RemoteException;

    boolean requestStatusBar(boolean show) throws RemoteException;

    boolean requestNavigationBar(boolean back, boolean home, boolean menu) throws RemoteException;

    boolean requestForceStopApp(String packageName) throws RemoteException;

    boolean requestInstallPackage(String path) throws RemoteException;

    boolean requestUninstallPackage(String packageName) throws RemoteException;
}
