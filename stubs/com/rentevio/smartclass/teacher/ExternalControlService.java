/*
 * Stand-in for the control service of the classroom teacher app (com.rentevio.bdwmzz.teacher),
 * which can't be had. It keeps the server the teacher is connected to and tells the registered
 * listener when that changes.
 */
package com.rentevio.smartclass.teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.rentevio.core.ik.IConnectionStateListener;
import com.rentevio.core.ik.IExternalController;

public class ExternalControlService extends Service {
    private IConnectionStateListener connectionListener;
    private String host;

    private final IBinder binder = new IExternalController.Stub() {
        @Override
        public void setConnectionStateListener(IConnectionStateListener l) {
            connectionListener = l;
        }

        @Override
        public boolean isConnected() {
            return host != null;
        }

        @Override
        public void connect(String host) throws RemoteException {
            ExternalControlService.this.host = host;
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            if (host != null) {
                host = null;
                if (connectionListener != null) {
                    connectionListener.onDisconnected();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
