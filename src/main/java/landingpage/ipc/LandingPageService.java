/*
 * Binder interface for one remote launch call that takes a package name, a URL and an extra string
 * and returns a boolean. asInterface picks a same-process implementation or a proxy. The proxy
 * writes the interface token and the arguments in a fixed order and sends them as one transaction.
 */
package landingpage.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LandingPageService extends IInterface {
    boolean launch(String pkgName, String url, String extra) throws RemoteException;

    public static abstract class LandingPageServiceStub extends Binder implements LandingPageService {
        /**
         * Returns null for a null binder. A same-process implementation is returned as is, and any
         * other binder is wrapped in a new proxy.
         */
        public static LandingPageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2");
            if (iin == null || !(iin instanceof LandingPageService)) {
                return new LandingPageServiceProxy(obj);
            }
            return (LandingPageService) iin;
        }

        public static class LandingPageServiceProxy implements LandingPageService {
            public IBinder remote;

            public LandingPageServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean launch(String pkgName, String url, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token, and the order and types of the three strings, must match what the
                    // remote side reads; reordering them breaks the call.
                    _data.writeInterfaceToken("com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2");
                    _data.writeString(pkgName);
                    _data.writeString(url);
                    _data.writeString(extra);
                    // Code 7 must match the remote method's code. Flags 0 make this a blocking
                    // call whose reply holds any remote exception, which readException rethrows,
                    // followed by an int where any non-zero value means true.
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels come from a pool and are returned here, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
