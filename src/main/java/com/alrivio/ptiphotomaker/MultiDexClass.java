/*
 * Application subclass that installs MultiDex before the base context is attached, so classes in
 * secondary dex files can load.
 */
package com.alrivio.ptiphotomaker;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MultiDexClass extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
