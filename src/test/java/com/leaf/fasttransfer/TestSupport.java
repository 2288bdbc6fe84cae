/*
 * Gives Robolectric tests a fake Wi-Fi connection at the loopback address, a way to run queued
 * main-looper work before asserting, and a small blocking HTTP client. With the device's Wi-Fi
 * address pointing at loopback, code that reads that address reaches servers on the test machine.
 * request returns the status code and the whole body, from the error stream for failures.
 */
package com.leaf.fasttransfer;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests. */
public final class TestSupport {

    /** Reports this machine's loopback address as the device's Wi-Fi address. */
    public static void useLoopbackWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadowed WifiManager then hands this info back from getConnectionInfo.
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An HTTP exchange's status code and body. */
    public static final class Reply {
        public final int code;
        public final byte[] body;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public String text() {
            // Decodes with the platform's default charset.
            return new String(body);
        }
    }

    /** Sends a request; body null means GET. */
    public static Reply request(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.getOutputStream().write(body);
        }
        int code = connection.getResponseCode();
        // For codes 400 and above the body sits in the error stream, and getInputStream would
        // throw.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream, so the body is kept whole and not cut at the first buffer.
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        connection.disconnect();
        return new Reply(code, out.toByteArray());
    }
}
