// Stand-in for the MIUI system ad service (package com.miui.systemAdSolution, action
// miui.intent.action.ad.LANDING_PAGE_SERVICEV2) that ads.sdk.install.RemoteInstallProxy binds to:
// a binder that answers LandingPageService.launch (transaction 7) with true and keeps each call as
// "pkgName url clickId" in `launches`. register() makes it found and bound under Robolectric.
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class SystemAdService extends Binder {
    private static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2";
    private static final String ACTION = "miui.intent.action.ad.LANDING_PAGE_SERVICEV2";
    public final List<String> launches = new CopyOnWriteArrayList<>();

    public static SystemAdService register(Application app) {
        SystemAdService service = new SystemAdService();
        ComponentName name = new ComponentName("com.miui.systemAdSolution", "com.miui.systemAdSolution.LandingPageService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(name.getPackageName()), name, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 7) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        launches.add(data.readString() + " " + data.readString() + " " + data.readString());
        reply.writeNoException();
        reply.writeInt(1);
        return true;
    }
}
