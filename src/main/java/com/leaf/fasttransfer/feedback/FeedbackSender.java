/*
 * Reads the feedback address on the calling thread, then hands one POST to TaskExecutor. The
 * Runnable writes the JSON as UTF-8 and logs the response code or the IOException.
 */
package com.leaf.fasttransfer.feedback;

import android.content.Context;
import android.util.Log;

import com.leaf.fasttransfer.task.TaskExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import supershare.file.transfer.R;

/**
 * Posts feedback, as JSON, to the feedback server named by R.string.feedback_url.
 */
public class FeedbackSender {

    /** Sends off the main thread; a failure is only logged. */
    public static void send(Context context, final String json) {
        // Read here, before the hand-off, so the Runnable needs only the string and not the
        // Context.
        final String address = context.getString(R.string.feedback_url);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // try-with-resources closes the request body before getResponseCode, which
                    // then waits for the server's reply.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes("UTF-8"));
                    }
                    Log.d("FeedbackSender", "feedback sent: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w("FeedbackSender", "feedback not sent", e);
                }
            }
        });
    }
}
