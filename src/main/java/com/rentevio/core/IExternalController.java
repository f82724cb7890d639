/*
 * Defines a Binder interface for controlling a student-side service: registering three kinds of
 * listener, querying connection, user-info and login state, changing user details, and reading or
 * clearing unread messages. The service subclasses Stub, whose onTransact checks the interface
 * token, dispatches each call code to the abstract method and writes the reply. Clients get a
 * Proxy from asInterface, which writes the token and arguments into a Parcel in the order the Stub
 * reads them and makes a blocking transact. Booleans travel as int 1 or 0, and only calls that
 * return a value add that int after the exception header.
 */
package com.rentevio.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 学生端控制服务接口
 */
public interface IExternalController extends IInterface {
    /**
     * Codes 1 to 15 must stay contiguous, because onTransact forwards anything outside that range
     * to Binder before touching the data; a new call needs the next code, a switch case, a Proxy
     * method and a raised upper bound in the range test.
     */
    abstract static public class Stub extends Binder implements IExternalController {
        /**
         * Proxy writes this string as the token and Stub checks it with enforceInterface, so both
         * ends must hold the same value or each call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.rentevio.core.IExternalController";
        static final int TRANSACTION_setConnectionStateListener = 1;
        static final int TRANSACTION_setChatUnreadMessageListener = 2;
        static final int TRANSACTION_setSystemActionListener = 3;
        static final int TRANSACTION_isConnected = 4;
        static final int TRANSACTION_checkPermissions = 5;
        static final int TRANSACTION_isSetUserInfo = 6;
        static final int TRANSACTION_setUserInfo = 7;
        static final int TRANSACTION_changeUserName = 8;
        static final int TRANSACTION_changeUserPhoto = 9;
        static final int TRANSACTION_clearUserInfo = 10;
        static final int TRANSACTION_isLogin = 11;
        static final int TRANSACTION_login = 12;
        static final int TRANSACTION_logout = 13;
        static final int TRANSACTION_getUnreadMessageCount = 14;
        static final int TRANSACTION_markMessagesAsRead = 15;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, which is what
         * lets asInterface skip the Proxy within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local Stub is returned as it is, so its calls are direct and
         * nothing is parcelled; any other binder is wrapped in a new Proxy.
         */
        public static com.rentevio.core.IExternalController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof com.rentevio.core.IExternalController) {
                return (com.rentevio.core.IExternalController) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // The descriptor query is answered without reading data or checking a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // For example code 16, or a system code such as the dump request, goes to Binder's
            // default handling.
            if (code < TRANSACTION_setConnectionStateListener || code > TRANSACTION_markMessagesAsRead) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token sits in front of the arguments, so it must be consumed before any read
            // below.
            data.enforceInterface(DESCRIPTOR);
            // Calls without an answer reply with the exception header only.
            int _result = 0;
            boolean _answers = true;
            switch (code) {
                case TRANSACTION_setConnectionStateListener:
                    // A null binder sent by the client arrives here as a null listener.
                    setConnectionStateListener(IConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                    _answers = false;
                    break;
                case TRANSACTION_setChatUnreadMessageListener:
                    setChatUnreadMessageListener(IChatUnreadMessageListener.Stub.asInterface(data.readStrongBinder()));
                    _answers = false;
                    break;
                case TRANSACTION_setSystemActionListener:
                    setSystemActionListener(ISystemActionListener.Stub.asInterface(data.readStrongBinder()));
                    _answers = false;
                    break;
                case TRANSACTION_isConnected:
                    // A boolean answer is sent as 1 or 0, and the Proxy turns it back with a
                    // nonzero test.
                    _result = isConnected() ? 1 : 0;
                    break;
                case TRANSACTION_checkPermissions:
                    checkPermissions();
                    _answers = false;
                    break;
                case TRANSACTION_isSetUserInfo:
                    _result = isSetUserInfo() ? 1 : 0;
                    break;
                case TRANSACTION_setUserInfo:
                    // Java evaluates arguments left to right, so the five reads take name,
                    // classId, parentId, studentId and photo in the order the Proxy wrote them.
                    setUserInfo(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    _answers = false;
                    break;
                case TRANSACTION_changeUserName:
                    changeUserName(data.readString());
                    _answers = false;
                    break;
                case TRANSACTION_changeUserPhoto:
                    changeUserPhoto(data.readString());
                    _answers = false;
                    break;
                case TRANSACTION_clearUserInfo:
                    clearUserInfo();
                    _answers = false;
                    break;
                case TRANSACTION_isLogin:
                    _result = isLogin() ? 1 : 0;
                    break;
                case TRANSACTION_login:
                    _result = login() ? 1 : 0;
                    break;
                case TRANSACTION_logout:
                    _result = logout() ? 1 : 0;
                    break;
                case TRANSACTION_getUnreadMessageCount:
                    // The count is sent as it is, with no conversion.
                    _result = getUnreadMessageCount();
                    break;
                case TRANSACTION_markMessagesAsRead:
                    markMessagesAsRead();
                    _answers = false;
                    break;
            }
            // The header goes first because the Proxy calls readException before readInt.
            reply.writeNoException();
            if (_answers) {
                reply.writeInt(_result);
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation that forwards every call over mRemote.
         */
        private static class Proxy implements com.rentevio.core.IExternalController {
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
             * Each call's parcel starts with the token; the caller appends its arguments and hands
             * the parcel to call, which recycles it, so the caller must not use it afterwards.
             */
            private Parcel data() {
                final Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Synchronous call with the parcel already holding the token and the arguments; gives
             * the int answer, or 0 for calls without one. Both parcels are recycled.
             */
            private int call(final int code, final Parcel _data, final boolean answers) throws RemoteException {
                // The answers flag has to match whether the Stub writes an int for the same code,
                // since the reply is read strictly in order.
                final Parcel _reply = Parcel.obtain();
                try {
                    // Flags 0 makes a blocking call that waits for the service's reply;
                    // readException rethrows an exception the service reported.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return answers ? _reply.readInt() : 0;
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConnectionStateListener(final IConnectionStateListener l) throws RemoteException {
                final Parcel _data = data();
                // The listener goes across as its binder, which lets the service call back into
                // this process; null is sent as a null binder.
                _data.writeStrongBinder(l != null ? l.asBinder() : null);
                call(Stub.TRANSACTION_setConnectionStateListener, _data, false);
            }

            @Override
            public void setChatUnreadMessageListener(final IChatUnreadMessageListener l) throws RemoteException {
                final Parcel _data = data();
                _data.writeStrongBinder(l != null ? l.asBinder() : null);
                call(Stub.TRANSACTION_setChatUnreadMessageListener, _data, false);
            }

            @Override
            public void setSystemActionListener(final ISystemActionListener l) throws RemoteException {
                final Parcel _data = data();
                _data.writeStrongBinder(l != null ? l.asBinder() : null);
                call(Stub.TRANSACTION_setSystemActionListener, _data, false);
            }

            @Override
            public boolean isConnected() throws RemoteException {
                // Any nonzero answer is true.
                return call(Stub.TRANSACTION_isConnected, data(), true) != 0;
            }

            @Override
            public void checkPermissions() throws RemoteException {
                call(Stub.TRANSACTION_checkPermissions, data(), false);
            }

            @Override
            public boolean isSetUserInfo() throws RemoteException {
                return call(Stub.TRANSACTION_isSetUserInfo, data(), true) != 0;
            }

            @Override
            public void setUserInfo(final String name, final String classId, final String parentId, final String studentId, final String photo) throws RemoteException {
                // Write order must match the Stub's read order; swapping two writes would silently
                // swap the values the service receives, since all five are strings.
                final Parcel _data = data();
                _data.writeString(name);
                _data.writeString(classId);
                _data.writeString(parentId);
                _data.writeString(studentId);
                _data.writeString(photo);
                call(Stub.TRANSACTION_setUserInfo, _data, false);
            }

            @Override
            public void changeUserName(final String userName) throws RemoteException {
                final Parcel _data = data();
                _data.writeString(userName);
                call(Stub.TRANSACTION_changeUserName, _data, false);
            }

            @Override
            public void changeUserPhoto(final String photo) throws RemoteException {
                final Parcel _data = data();
                _data.writeString(photo);
                call(Stub.TRANSACTION_changeUserPhoto, _data, false);
            }

            @Override
            public void clearUserInfo() throws RemoteException {
                call(Stub.TRANSACTION_clearUserInfo, data(), false);
            }

            @Override
            public boolean isLogin() throws RemoteException {
                return call(Stub.TRANSACTION_isLogin, data(), true) != 0;
            }

            @Override
            public boolean login() throws RemoteException {
                return call(Stub.TRANSACTION_login, data(), true) != 0;
            }

            @Override
            public boolean logout() throws RemoteException {
                return call(Stub.TRANSACTION_logout, data(), true) != 0;
            }

            @Override
            public int getUnreadMessageCount() throws RemoteException {
                // The int answer is returned unchanged.
                return call(Stub.TRANSACTION_getUnreadMessageCount, data(), true);
            }

            @Override
            public void markMessagesAsRead() throws RemoteException {
                call(Stub.TRANSACTION_markMessagesAsRead, data(), false);
            }
        }
    }

    /**
     * Every method can throw RemoteException when the call through the Proxy cannot reach the
     * service.
     */
    void setConnectionStateListener(IConnectionStateListener l) throws RemoteException;

    void setChatUnreadMessageListener(IChatUnreadMessageListener l) throws RemoteException;

    void setSystemActionListener(ISystemActionListener l) throws RemoteException;

    boolean isConnected() throws RemoteException;

    void checkPermissions() throws RemoteException;

    boolean isSetUserInfo() throws RemoteException;

    void setUserInfo(String name, String classId, String parentId, String studentId, String photo) throws RemoteException;

    void changeUserName(String userName) throws RemoteException;

    void changeUserPhoto(String photo) throws RemoteException;

    void clearUserInfo() throws RemoteException;

    boolean isLogin() throws RemoteException;

    boolean login() throws RemoteException;

    boolean logout() throws RemoteException;

    int getUnreadMessageCount() throws RemoteException;

    void markMessagesAsRead() throws RemoteException;
}
