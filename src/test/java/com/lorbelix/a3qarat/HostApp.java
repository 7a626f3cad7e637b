package com.lorbelix.a3qarat;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the
 * manifest (FirebaseInitProvider among them) before Application.onCreate. robolectric.properties
 * makes this the application of every test and of the start.
 */
public class HostApp extends App {
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
