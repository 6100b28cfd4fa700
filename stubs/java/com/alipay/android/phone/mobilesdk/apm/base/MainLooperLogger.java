// Stand-in for the mPaaS APM MainLooperLogger: installs itself as the main looper's message
// logging and passes each line on to every printer added.
package com.alipay.android.phone.mobilesdk.apm.base;

import android.os.Looper;
import android.util.Printer;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MainLooperLogger implements Printer {
    private static final MainLooperLogger INSTANCE = new MainLooperLogger();
    private final CopyOnWriteArrayList<Printer> printers = new CopyOnWriteArrayList<>();

    public static MainLooperLogger getInstance() {
        return INSTANCE;
    }

    public void addMessageLogging(Printer printer) {
        printers.addIfAbsent(printer);
        Looper.getMainLooper().setMessageLogging(this);
    }

    public void removeMessageLogging(Printer printer) {
        printers.remove(printer);
    }

    @Override
    public void println(String x) {
        for (Printer printer : printers) {
            printer.println(x);
        }
    }
}
