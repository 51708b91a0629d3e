package org.cyberel.sing;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host settings, taken by Robolectric in place of SingMeApplication, so the JVM answers as a
 * phone does: Robolectric's network infos carry no type name, which the app reads, so each gets
 * the name of its type; and URL.getContent() gives the stream of a picture, where the desktop JVM
 * would give an AWT image source.
 */
public class TestSingMeApplication extends SingMeApplication {

    private static boolean streamsSet;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (URLConnection.class) {
            if (!streamsSet) {
                URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
                streamsSet = true;
            }
        }
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }
}
