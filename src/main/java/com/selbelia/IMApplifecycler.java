package com.selbelia;

import android.app.Application;

import com.my.ibase.IApplifecycler;
import com.selbelia.notify.IMNotifier;

/**
 * The IM module's start hook, named by the manifest meta-data "Applifecycler": chat notifications
 * are set up with the application as soon as it starts.
 */
public class IMApplifecycler implements IApplifecycler {

    @Override
    public void onCreate(Application application) {
        // Given the application itself, so the notifier's context does not depend on any activity.
        IMNotifier.getInstance().init(application);
    }
}
