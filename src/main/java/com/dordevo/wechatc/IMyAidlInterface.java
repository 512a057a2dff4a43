/*
 * Binder IPC contract with the single call test(String). Stub is the receiving side: a subclass
 * implements test, and onTransact unpacks incoming parcels and calls it. asInterface hands callers
 * the Stub itself when the binder lives in the same process, otherwise a Proxy that writes the
 * interface token and string into a parcel and sends it with the shared transaction code. Both
 * sides must agree on DESCRIPTOR, the transaction code and the order of writes and reads.
 */
package com.dordevo.wechatc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyAidlInterface extends IInterface {
    void test(String str) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMyAidlInterface {
        /**
         * Written by the proxy as the interface token and checked by the stub before it reads any
         * argument.
         */
        private static final String DESCRIPTOR = "com.dordevo.wechatc.IMyAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object so that queryLocalInterface with DESCRIPTOR returns it within
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dordevo.wechatc.IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMyAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local match is returned directly and its calls skip parcel marshalling; a remote
            // binder gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyAidlInterface))) {
                return ((IMyAidlInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_test: {
                    // Checks that the token matches DESCRIPTOR before the string is read, because
                    // the arguments follow the token in the parcel.
                    data.enforceInterface(descriptor);
                    test(data.readString());
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMyAidlInterface {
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

            public void test(String str) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact
                // throws.
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    // Flags 0 make a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_test, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Code sent by the proxy and matched in onTransact; both sides need the same value.
         */
        static final int TRANSACTION_test = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
