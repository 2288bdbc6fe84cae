/*
 * start binds a ServerSocket to the phone's Wi-Fi address and runs acceptClients on its own
 * thread, which gives each connection a new thread running handle. handle reads the request line
 * and headers, splits the query string and dispatches by path to answerPoll, receiveUpload,
 * sendFile, sendIcon or the page writer. Each answer goes through send, which writes one HTTP/1.1
 * response and closes the socket. Static volatile fields are shared between these request threads
 * and the app: the last poll time, the quit flag, the connected flag and a count of running
 * transfers. stop closes the server socket, which ends the accept loop.
 */
package com.leaf.fasttransfer.receiver;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.leaf.fasttransfer.base.LeafApplication;
import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.service.FileChangedEvent;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.util.FileUtils;
import com.leaf.fasttransfer.util.NetworkHelper;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import supershare.file.transfer.R;

/**
 * The phone's transfer server. It listens on the phone's Wi-Fi address at PORT and answers the
 * page that HttpPageWriter writes: the page itself, its icons, downloads, uploads and the
 * browser's heartbeat poll (/ajax).
 */
public class ConnectState {

    /** The port the transfer server listens on. */
    public static final int PORT = 8899;

    /**
     * The one instance; start and stop lock on it, so at most one server socket is open.
     */
    private static final ConnectState INSTANCE = new ConnectState();

    /** A browser token of the User-Agent header, and the name shown for it. */
    private static final String[][] BROWSERS = {{"Edg/", "Edge"}, {"OPR/", "Opera"}, {"Firefox/", "Firefox"},
            {"Chrome/", "Chrome"}, {"Safari/", "Safari"}};

    /**
     * Captures the quoted value after filename=, for example a b.txt from filename="a b.txt".
     */
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Written by request threads and read by the app; volatile makes the latest value visible to
     * every thread.
     */
    private static volatile long lastUpdateTime;
    private static volatile boolean quitRequested;
    private static volatile boolean connected;
    /** Uploads and downloads running now. */
    private static final AtomicInteger transfers = new AtomicInteger();

    /**
     * Non-null only between a successful start and the next stop, and guarded by this object's
     * lock.
     */
    private ServerSocket serverSocket;
    private volatile ConnectionListener connectionListener;

    public interface ConnectionListener {
        /** Called on a server thread for each heartbeat poll. */
        void onConnectionInfo(ConnectionInfo info);
    }

    public static ConnectState getInstance() {
        return INSTANCE;
    }

    /** Starts listening, unless the server already runs. */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            final ServerSocket server = new ServerSocket();
            // Address reuse lets a restart bind the port again while an earlier connection on it
            // is still closing.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(getWifiAddress(), PORT));
            // Assigned only after bind succeeds, so a failed bind leaves the server stopped and
            // start can be called again.
            serverSocket = server;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread works on this server object itself, so after stop and a new start
                    // it ends on its own closed socket.
                    acceptClients(server);
                }
            }, "ConnectState").start();
        } catch (IOException e) {
            Log.e("ConnectState", "cannot listen on port " + PORT, e);
        }
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.w("ConnectState", "close", e);
            }
            serverSocket = null;
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    private void acceptClients(ServerSocket server) {
        // accept throws once stop closes the socket, and isClosed then ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                // One thread per connection, so a long download does not hold up the heartbeat
                // polls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handle(client);
                        } catch (IOException e) {
                            Log.w("ConnectState", "request failed", e);
                            // Closes the socket when the handler failed before send could close
                            // it.
                            closeQuietly(client);
                        }
                    }
                }).start();
            } catch (IOException e) {
                // stop() closed the server socket
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        // A connection that closes before sending any line is closed at once.
        if (requestLine == null) {
            socket.close();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // Headers end at the empty line; names are lower-cased, so lookups below use lower-case
        // keys, and a repeated header keeps its last value.
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // For example, GET /imagepath?imagepath=%2Fsdcard%2Fa.jpg HTTP/1.1 gives path /imagepath
        // and the query value /sdcard/a.jpg.
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        int mark = target.indexOf('?');
        String path = mark >= 0 ? target.substring(0, mark) : target;
        Map<String, String> query = new HashMap<>();
        if (mark >= 0) {
            for (String pair : target.substring(mark + 1).split("&")) {
                int equals = pair.indexOf('=');
                // Pairs with no '=' or with an empty name are skipped; values are percent-decoded,
                // names are not.
                if (equals > 0) {
                    query.put(pair.substring(0, equals), Uri.decode(pair.substring(equals + 1)));
                }
            }
        }

        // Order matters: the defaultpath test comes before the page, so any path other than /ajax,
        // /upload and /imagepath that carries that parameter is answered with an icon.
        if (path.equals("/ajax")) {
            answerPoll(socket, headers.get("user-agent"));
        } else if (path.equals("/upload") && parts[0].equals("POST")) {
            receiveUpload(socket, in, headers.get("content-type"));
        } else if (path.equals("/imagepath")) {
            sendFile(socket, query.get("imagepath"));
        } else if (query.containsKey("defaultpath")) {
            sendIcon(socket, query.get("type"));
        } else if (path.equals("/")) {
            // Writes the page on its own thread and closes the socket.
            HttpPageWriter.writePage(socket);
        } else {
            respond(socket, "404 Not Found", "text/plain", "Not found".getBytes("UTF-8"));
        }
    }

    /**
     * The page polls every 2 s. The answer is 2 once after a quit, 1 once after the shared files
     * changed (the page reloads), else 0.
     */
    private void answerPoll(Socket socket, String userAgent) throws IOException {
        // Stamped first, so the app sees the time of every poll even if writing the answer later
        // fails.
        lastUpdateTime = System.currentTimeMillis();
        // Read once into a local so that a concurrent change cannot clear it between the check and
        // the call.
        ConnectionListener listener = connectionListener;
        if (listener != null) {
            listener.onConnectionInfo(new ConnectionInfo(socket.getInetAddress().getHostAddress(), browserName(userAgent)));
        }
        String answer = "0";
        // A quit takes priority over a file change; the NetworkHelper state is not reset, so a
        // following poll can still answer 1.
        if (quitRequested) {
            quitRequested = false;
            answer = "2";
        } else if (NetworkHelper.getState() == 1) {
            NetworkHelper.setState(0);
            answer = "1";
        }
        respond(socket, "200 OK", "text/plain", answer.getBytes("UTF-8"));
    }

    /**
     * Edge agents also contain Chrome/, and Chrome agents contain Safari/, so the more specific
     * tokens are tested first; an agent that matches no token is returned whole.
     */
    private static String browserName(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        for (String[] browser : BROWSERS) {
            if (userAgent.contains(browser[0])) {
                return browser[1];
            }
        }
        return userAgent;
    }

    private void sendFile(Socket socket, String path) throws IOException {
        // The path comes from the query as it is; a missing value, a missing file or a folder gets
        // 404.
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            respond(socket, "404 Not Found", "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        String type = FileUtils.getMimeType(file.getName());
        // Counted before the body is sent and released in finally, so isBusy stays true for the
        // whole download even when the client drops.
        transfers.incrementAndGet();
        try (InputStream in = new FileInputStream(file)) {
            // Content-Length is the file's length, and a name with no known MIME type goes out as
            // application/octet-stream.
            send(socket, "200 OK", type != null ? type : "application/octet-stream", file.length(), in);
        } finally {
            transfers.decrementAndGet();
        }
    }

    /** The page's icons: web/type_N.png in the assets. */
    private void sendIcon(Socket socket, String type) throws IOException {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // type comes from the query, so type=3 opens web/type_3.png; a missing asset becomes a
        // 404.
        try (InputStream in = LeafApplication.getInstance().getAssets().open("web/type_" + type + ".png")) {
            copy(in, icon);
        } catch (IOException e) {
            respond(socket, "404 Not Found", "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        // The icon is read whole before any header is written, so a failed read can still answer
        // 404.
        respond(socket, "200 OK", "image/png", icon.toByteArray());
    }

    /**
     * Saves the multipart/form-data field "thefile" in the received folder, records it as
     * received from the computer and tells the lists.
     */
    private void receiveUpload(Socket socket, InputStream in, String contentType) throws IOException {
        // For example, multipart/form-data; boundary=XyZ gives the boundary XyZ, with any quotes
        // dropped.
        int at = contentType != null ? contentType.indexOf("boundary=") : -1;
        if (at < 0) {
            respond(socket, "400 Bad Request", "text/plain", "No boundary".getBytes("UTF-8"));
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        // Part data ends at CRLF followed by --boundary; ISO-8859-1 maps each character to one
        // byte.
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        transfers.incrementAndGet();
        try {
            String line = readLine(in);
            // Skips any preamble up to the first boundary line; if none comes, no part is read and
            // the answer is still ok.
            while (line != null && !line.equals("--" + boundary)) {
                line = readLine(in);
            }
            // Each part: its headers, its bytes up to the delimiter, then "--" after the last.
            boolean more = line != null;
            while (more) {
                String fileName = null;
                for (line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    Matcher matcher = FILENAME.matcher(line);
                    if (line.toLowerCase(Locale.US).startsWith("content-disposition") && line.contains("name=\"thefile\"")
                            && matcher.find() && !matcher.group(1).isEmpty()) {
                        fileName = new File(matcher.group(1)).getName();
                    }
                }
                if (fileName == null) {
                    // Parts other than thefile are read through to the delimiter and dropped.
                    more = copyUntil(in, delimiter, null);
                } else {
                    // A file with the same name in the received folder is overwritten.
                    File file = new File(getReceiveFolder(), fileName);
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        // The stream is closed before the record is written, so the file is
                        // complete on disk when the lists hear of it.
                        more = copyUntil(in, delimiter, out);
                    }
                    if (!more) {
                        // the browser stopped sending: no partial file is kept
                        file.delete();
                        break;
                    }
                    FileItem item = new FileItem();
                    item.name = fileName;
                    item.path = file.getAbsolutePath();
                    item.type = FileUtils.getFileType(fileName);
                    item.status = 1;
                    // Stored with status 1 and the current time; insert also fills item.recordId.
                    FileDao.insert(item);
                    EventBus.getDefault().post(new FileChangedEvent());
                }
                // After the delimiter, an empty line means another part follows, while -- marks
                // the last one.
                line = readLine(in);
                more = more && line != null && !line.startsWith("--");
            }
        } finally {
            // Released before the reply is sent, so isBusy turns false as soon as the data is
            // saved.
            transfers.decrementAndGet();
        }
        respond(socket, "200 OK", "text/plain", "ok".getBytes("UTF-8"));
    }

    /**
     * Copies bytes up to the delimiter, which is consumed; false when the stream ends first. The
     * delimiter starts with '\r' and holds no other, so a failed match can restart only at the
     * current byte.
     */
    private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        int matched = 0;
        for (int b = in.read(); b != -1; b = in.read()) {
            // Traced with delimiter \r\n--B: the input \r\nx matches two bytes and then fails on
            // x, so \r\n and then x are written out.
            if (b == (delimiter[matched] & 0xff)) {
                if (++matched == delimiter.length) {
                    return true;
                }
                continue;
            }
            if (out != null) {
                out.write(delimiter, 0, matched);
            }
            // A byte equal to '\r' starts a new match rather than being written.
            matched = b == delimiter[0] ? 1 : 0;
            if (matched == 0 && out != null) {
                out.write(b);
            }
        }
        return false;
    }

    /** One line without its line end, UTF-8; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        if (b == -1) {
            return null;
        }
        while (b != -1 && b != '\n') {
            line.write(b);
            b = in.read();
        }
        // Decoded as UTF-8 so non-ASCII file names in part headers read correctly; a line may end
        // in CRLF or a bare LF.
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void respond(Socket socket, String status, String type, byte[] body) throws IOException {
        send(socket, status, type, body.length, new ByteArrayInputStream(body));
    }

    private static void send(Socket socket, String status, String type, long length, InputStream body) throws IOException {
        // Header and body share one buffer; the socket is closed after the flush, which matches
        // Connection: close.
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        copy(body, out);
        out.flush();
        socket.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The folder that keeps the files received from the computer. */
    public static File getReceiveFolder() {
        Context context = LeafApplication.getInstance();
        // Uses the app's external folder when one is available and internal storage otherwise;
        // mkdirs runs on every call, so a deleted folder is made again.
        File folder = context.getExternalFilesDir("received");
        if (folder == null) {
            folder = new File(context.getFilesDir(), "received");
        }
        folder.mkdirs();
        return folder;
    }

    private static WifiManager wifiManager() {
        return (WifiManager) LeafApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone's Wi-Fi address; 0.0.0.0 (every address) without one. */
    private static InetAddress getWifiAddress() {
        int ip = wifiManager().getConnectionInfo().getIpAddress();
        try {
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (IOException e) {
            // getByAddress fails only for an array of the wrong length, and four bytes is a valid
            // length.
            throw new IllegalStateException(e);
        }
    }

    /** True while an upload or a download runs. */
    public static boolean isBusy() {
        return transfers.get() > 0;
    }

    /** When the browser last polled, in milliseconds. */
    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /** With true, the page's next poll is told that the phone ended the connection. */
    public static void setQuitRequested(boolean requested) {
        quitRequested = requested;
    }

    /**
     * Stored and returned only; request handling here never reads it.
     */
    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** The address to open in the computer's browser. */
    public static String getLocalIpInfo() {
        return getBaseUrl();
    }

    /** The Wi-Fi network's name, or a plain word when there is none. */
    public static String getWanInfo() {
        String ssid = wifiManager().getConnectionInfo().getSSID();
        // getSSID gives <unknown ssid> when no network is known, and wraps a UTF-8 name in quotes,
        // which are stripped here.
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return LeafApplication.getInstance().getString(R.string.no_wifi);
        }
        return ssid.replace("\"", "");
    }

    /** The base of the page's links, e.g. http://192.168.1.5:8899. */
    public static String getBaseUrl() {
        // Reads the Wi-Fi address on every call, so the link follows a network change, while the
        // server stays bound to the address it had at start.
        return "http://" + getWifiAddress().getHostAddress() + ":" + PORT;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
