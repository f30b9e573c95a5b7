/*
 * Contract for startup modules that receive the Application during ApplifecyclerInject.onCreate.
 */
package com.my.ibase;

import android.app.Application;

public interface IApplifecycler {


    public void onCreate(Application application);
}
