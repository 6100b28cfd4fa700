/*
 * Asks a system landing-page service, reached over binder IPC, to launch a package name, URL and
 * click id. launchRemote binds on demand, waits on lock up to one second for onServiceConnected to
 * store the proxy and notify, calls launch, then unbinds whatever the outcome. The lock guards
 * landingPageService between the calling thread and the connection callbacks.
 */
package ads.sdk.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import ad.util.AppLog;
import landingpage.ipc.LandingPageService;

import java.util.List;

public class RemoteInstallProxy {
    /**
     * Object.wait needs this monitor held, so waitForService is only called from inside
     * launchRemote's synchronized block.
     */
    public Object lock = new Object();
    public Context context;
    /**
     * Null until onServiceConnected stores a proxy, and cleared again on disconnect or unbind.
     */
    public LandingPageService landingPageService;
    /**
     * Set once bindService is called, whatever it returns; the binding is released by launchRemote.
     */
    public boolean bindRequested;

    public RemoteInstallProxy(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no matching service is installed, leaving bindRequested false.
     */
    public void bindService() {
        if (isServiceAvailable(context)) {
            try {
                Intent intent = createIntent();
                // The bind result is only logged, and failures are logged instead of thrown.
                String bound = String.valueOf(this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE));
                bindRequested = true;
                AppLog.debug("RemoteInstallProxy", bound);
            } catch (Exception e) {
                AppLog.errorWithThrowable("RemoteInstallProxy", "could not bind the service.", e);
            }
        }
    }

    /**
     * A null context or package manager, an empty query result or an exception all lead to false
     * and an error log.
     */
    public final boolean isServiceAvailable(Context context) {
        try {
            Intent intent = createIntent();
            if (context != null && context.getPackageManager() != null) {
                List<ResolveInfo> infoList = context.getPackageManager().queryIntentServices(intent, 0);
                if (infoList != null && infoList.size() > 0) {
                    AppLog.debug("RemoteInstallProxy", "find the ad service in systemAdSolution.");
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("RemoteInstallProxy", "some exceptions occur when judge if there is the system ad app.", e);
        }
        AppLog.error("RemoteInstallProxy", "there is no a systemAdSolution app.");
        return false;
    }

    public boolean launchRemote(String pkgName, String url, String clickId) {
        try {
            synchronized (lock) {
                if (waitForService()) {
                    AppLog.debugObjects("RemoteInstallProxy", "ready to launch", url, "via msa");
                    // Still under lock, so onServiceDisconnected cannot clear the proxy between
                    // the bound check and this call.
                    return landingPageService.launch(pkgName, url, clickId);
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("RemoteInstallProxy", "remote handle e : ", e);
        } finally {
            // the binding is released after every launch attempt, connected in time or not
            if (bindRequested) {
                bindRequested = false;
                context.unbindService(this.connection);
                // Cleared here too, as unbinding does not deliver onServiceDisconnected.
                landingPageService = null;
            }
        }
        return false;
    }

    public final Intent createIntent() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.ad.LANDING_PAGE_SERVICEV2");
        intent.setPackage("com.miui.systemAdSolution");
        return intent;
    }

    public final void ensureBound() {
        if (landingPageService == null)
            bindService();
    }

    /**
     * If the bind has not connected yet, waits once for at most 1000 ms. notifyAll in
     * onServiceConnected ends the wait early, and the state is checked again afterwards, so a
     * timeout returns false.
     */
    public final boolean waitForService() throws InterruptedException {
        ensureBound();
        if (!isBound()) {
            lock.wait(1000L);
            return isBound();
        }
        return true;
    }

    /**
     * Queries the package manager on every call, so removing the service package makes this false
     * even while a proxy is held.
     */
    public final boolean isBound() {
        return isServiceAvailable(context) && landingPageService != null;
    }

    /**
     * Setting the proxy under lock and calling notifyAll wakes a launchRemote call waiting in
     * waitForService.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                synchronized (lock) {
                    landingPageService = LandingPageService.LandingPageServiceStub.asInterface(service);
                    lock.notifyAll();
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable("RemoteInstallProxy", "onServiceConnected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.debug("RemoteInstallProxy", "onServiceDisconnected");
            synchronized (lock) {
                landingPageService = null;
            }
        }
    };
}
