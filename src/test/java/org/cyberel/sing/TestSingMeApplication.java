package org.cyberel.sing;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host settings, taken by Robolectric in place of SingMeApplication, so the JVM answers as a
 * phone does: Robolectric's network infos carry no type name, which the app reads, so each gets
 * the name of its type; URL.getContent() gives the stream of a picture, where the desktop JVM
 * would give an AWT image source; the media player plays any media for two seconds; the
 * microphone hears a steady tone, delivered as it comes, a buffer every 20 ms; the shared
 * storage (the SD card) is mounted; and the music volume is up.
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
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int at = 0; at < sizeInBytes; at++) {
                    audioData[offsetInBytes + at] = (byte) (at % 32 < 16 ? 0x40 : -0x40);
                }
                return sizeInBytes;
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }
}
