/* Stand-in for the AIDL interface of Baidu's cloud-phone service (com.baidu.cloud.service): the plain AIDL shape. No such service runs here, so binding fails unless a test registers one. */
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBaiduCloudAppChannel extends IInterface {

    int sendCloudAppData(byte[] data) throws RemoteException;

    abstract static class Stub extends Binder implements IBaiduCloudAppChannel {
        private static final String DESCRIPTOR = "com.baidu.cloud.service.IBaiduCloudAppChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBaiduCloudAppChannel asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBaiduCloudAppChannel) return (IBaiduCloudAppChannel) iin;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
