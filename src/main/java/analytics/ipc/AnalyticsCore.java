/*
 * Binder glue for a remote analytics core interface. asInterface returns null for a null binder,
 * and the local object when the binder lives in this process and implements AnalyticsCore.
 * Otherwise it returns a proxy that only exposes the binder and declares no remote calls.
 */
package analytics.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AnalyticsCore extends IInterface {
    abstract class AnalyticsCoreStub extends Binder implements AnalyticsCore {
        public static class AnalyticsCoreProxy implements AnalyticsCore {
            public IBinder remote;

            public AnalyticsCoreProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static AnalyticsCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.miui.analytics.ICore");
            return iin != null && iin instanceof AnalyticsCore ? (AnalyticsCore) iin : new AnalyticsCoreProxy(obj);
        }
    }
}
