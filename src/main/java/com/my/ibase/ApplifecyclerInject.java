/*
 * Reads lifecycle modules from the app's manifest metadata and passes the Application to each
 * module's onCreate, in parsed order.
 */
package com.my.ibase;

import android.app.Application;

import java.util.List;

public class ApplifecyclerInject {

    public static void onCreate(Application app){
        List<IApplifecycler> iApplifecyclers = ManifestApplifecyclerParse.parse(app);
        for (IApplifecycler applifecycler : iApplifecyclers) {
            applifecycler.onCreate(app);
        }
    }
}
