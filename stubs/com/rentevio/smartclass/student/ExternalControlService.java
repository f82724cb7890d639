/*
 * Stand-in for the control service of the classroom student app (com.rentevio.bdwmzz.student),
 * which can't be had. It keeps what the SDK's calls imply: the user info, the login and the link
 * to the classroom server, and tells the registered listener when the link changes.
 */
package com.rentevio.smartclass.student;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.rentevio.core.IChatUnreadMessageListener;
import com.rentevio.core.IConnectionStateListener;
import com.rentevio.core.IExternalController;
import com.rentevio.core.ISystemActionListener;

public class ExternalControlService extends Service {
    private IConnectionStateListener connectionListener;
    private String name;
    private String classId;
    private String studentId;
    private boolean login;
    private boolean connected;

    private final IBinder binder = new IExternalController.Stub() {
        @Override
        public void setConnectionStateListener(IConnectionStateListener l) {
            connectionListener = l;
        }

        @Override
        public void setChatUnreadMessageListener(IChatUnreadMessageListener l) {
            // The stand-in has no chat, so the count never changes.
        }

        @Override
        public void setSystemActionListener(ISystemActionListener l) {
            // The stand-in never asks for a system action.
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void checkPermissions() {
            // The stand-in needs no runtime permission.
        }

        @Override
        public boolean isSetUserInfo() {
            return name != null && classId != null && studentId != null;
        }

        @Override
        public void setUserInfo(String name, String classId, String parentId, String studentId, String photo) {
            ExternalControlService.this.name = name;
            ExternalControlService.this.classId = classId;
            ExternalControlService.this.studentId = studentId;
        }

        @Override
        public void changeUserName(String userName) {
            name = userName;
        }

        @Override
        public void changeUserPhoto(String photo) {
            // The stand-in shows no photo.
        }

        @Override
        public void clearUserInfo() {
            name = classId = studentId = null;
        }

        @Override
        public boolean isLogin() {
            return login;
        }

        @Override
        public boolean login() {
            login = isSetUserInfo();
            return login;
        }

        @Override
        public boolean logout() throws RemoteException {
            boolean was = login;
            login = false;
            link(false);
            return was;
        }

        @Override
        public int getUnreadMessageCount() {
            return 0;
        }

        @Override
        public void markMessagesAsRead() {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The link to the classroom server, which the real app opens from its scan screen. */
    public void link(boolean up) throws RemoteException {
        if (up != connected) {
            connected = up;
            if (connectionListener != null) {
                if (up) {
                    connectionListener.onConnected();
                } else {
                    connectionListener.onDisconnected();
                }
            }
        }
    }
}
