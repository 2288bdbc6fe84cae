/*
 * Acts as the computer's browser against the app's local HTTP server, after startHome() opens the
 * home screen on loopback Wi-Fi. Each test reaches the server through base, the URL that
 * ConnectState reports, and sends requests with TestSupport.request. The tests check the listing
 * page, how links are encoded, the polling endpoint's status codes and their effect on the home
 * screen, multipart uploads, and file and icon downloads. Records are put into the database
 * through FileDao so that the page and the received list have rows to show.
 */
package com.leaf.fasttransfer.receiver;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.leaf.fasttransfer.TestSupport;
import com.leaf.fasttransfer.db.FileDao;
import com.leaf.fasttransfer.main.HomeActivity;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;
import com.leaf.fasttransfer.util.NetworkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import supershare.file.transfer.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The computer's side, through the server that the home screen starts on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectStateTest {

    private ActivityController<HomeActivity> controller;
    private String base;

    @Before
    public void startHome() {
        // Static state is reset before each start: the quit flag is cleared and the network state
        // is set to 0, since static values would otherwise carry over from the previous test.
        TestSupport.useLoopbackWifi();
        ConnectState.setQuitRequested(false);
        NetworkHelper.setState(0);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.idle();
        // base is read only after the activity is set up and the looper has idled.
        base = ConnectState.getBaseUrl();
    }

    @After
    public void stopHome() {
        controller.destroy();
    }

    private static File file(String name, byte[] content) throws IOException {
        // Files go in the app's cache directory, and writing a name again replaces its content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static FileItem record(File file, String thumbnail, int type, int status) {
        FileItem item = new FileItem();
        item.path = file.getAbsolutePath();
        item.thumbnail = thumbnail;
        item.type = type;
        item.status = status;
        FileDao.insert(item);
        return item;
    }

    private String poll() throws IOException {
        // A GET to /ajax with no content type and no body; the reply's text is the status code
        // described in the polling test.
        return TestSupport.request(base + "/ajax", null, null).text();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    @Test
    public void pageListsSharedAndReceivedFiles() throws IOException {
        File document = file("report.txt", "text".getBytes());
        File image = file("photo.png", "png".getBytes());
        File thumbnail = file("photo_thumb.jpg", "jpg".getBytes());
        record(document, null, 3, 0);
        record(image, thumbnail.getAbsolutePath(), 0, 0);
        record(file("from-pc.pdf", "pdf".getBytes()), null, 4, 1);

        String page = TestSupport.request(base + "/", null, null).text();

        // Everything before the divright marker is the shared side and everything after it the
        // received side; the status 0 records must appear before it and the status 1 record after
        // it.
        int right = page.indexOf("id=\"divright\"");
        assertTrue(page.indexOf("report.txt") < right && page.indexOf("photo.png") < right);
        assertTrue(page.indexOf("from-pc.pdf") > right);
        // Downloads fetch the file itself; an image's preview is its thumbnail.
        assertTrue(page.contains("href=\"" + base + "/imagepath?imagepath=" + document.getAbsolutePath() + "&type=3\""));
        assertTrue(page.contains("href=\"" + base + "/imagepath?imagepath=" + image.getAbsolutePath() + "&type=0\""));
        assertTrue(page.contains("src=\"" + base + "/imagepath?imagepath=" + thumbnail.getAbsolutePath() + "&type=0\""));
        assertFalse(page.contains("imagepath=null"));
        // Both load handlers of the page's scripts stay installed beside the body's onload.
        assertEquals(3, page.split("addEventListener\\('load'").length);
    }

    @Test
    public void linksOfANameWithQuotesAndQueryCharactersFetchThatFile() throws IOException {
        byte[] bytes = "picture".getBytes();
        // The name mixes quotes, angle brackets, an ampersand, a hash, a plus and a percent sign,
        // each of which would break the HTML attribute or the query string unless encoded.
        File odd = file("a \"b\" <i>&c #1+50%.png", bytes);
        record(odd, null, 0, 0);

        String page = TestSupport.request(base + "/", null, null).text();

        // The raw path must not appear anywhere; the link uses Uri.encode with only "/" left
        // unescaped, and fetching it must return the exact bytes.
        assertFalse(page.contains(odd.getAbsolutePath()));
        String link = base + "/imagepath?imagepath=" + Uri.encode(odd.getAbsolutePath(), "/") + "&type=0";
        assertTrue(page.contains("href=\"" + link + "\""));
        assertTrue(page.contains("src=\"" + link + "\""));
        assertArrayEquals(bytes, TestSupport.request(link, null, null).body);
    }

    @Test
    public void pollConnectsTheHomeScreenAndQuitEndsIt() throws Exception {
        // A poll normally answers "0"; the first one also marks the home screen as connected,
        // which shows after idling.
        assertEquals("0", poll());
        TestSupport.idle();
        assertEquals(View.VISIBLE, visibility(R.id.is_connecting));
        assertEquals(View.GONE, visibility(R.id.info_disconn));
        TextView client = (TextView) controller.get().findViewById(R.id.clientIp);
        assertTrue(client.getText().toString().startsWith("Connected to 127.0.0.1"));

        NetworkHelper.setState(1);
        // After setState(1), the next poll reports "1" once and then goes back to "0"; after
        // quitting, "2" is reported once in the same way.
        assertEquals("1", poll());
        assertEquals("0", poll());

        controller.get().findViewById(R.id.quit_connect).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.info_disconn));
        assertFalse(ConnectState.isConnected());
        assertEquals("2", poll());
        assertEquals("0", poll());
    }

    @Test
    public void homeScreenDisconnectsWithoutPolls() throws Exception {
        poll();
        TestSupport.idle();
        assertEquals(View.VISIBLE, visibility(R.id.is_connecting));
        // The real sleep lets wall-clock time pass, and idleFor moves the looper's clock by the
        // same 3.6 s, so both kinds of timer see no poll for that long.
        Thread.sleep(3600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(View.GONE, visibility(R.id.is_connecting));
        assertEquals(View.VISIBLE, visibility(R.id.info_disconn));
    }

    @Test
    public void uploadSavesAndRecordsTheFile() throws IOException {
        // The content holds a partial delimiter, which must be kept as data.
        String content = "line one\r\n--Xy\r";
        // The filename's .mp4 extension is expected to give type 1, even though the part declares
        // text/plain.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"thefile\"; filename=\"holiday #2.mp4\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n";
        TestSupport.Reply reply = TestSupport.request(base + "/upload", "multipart/form-data; boundary=XyZ", body.getBytes());

        assertEquals(200, reply.code);
        List<FileItem> received = FileListLoader.getOtherFiles();
        assertEquals(1, received.size());
        FileItem item = received.get(0);
        assertEquals("holiday #2.mp4", item.name);
        assertEquals(1, item.type);
        assertEquals(content, new String(Files.readAllBytes(new File(item.path).toPath())));

        // A body cut off before its closing boundary keeps no file and no record.
        try (Socket socket = new Socket("127.0.0.1", ConnectState.PORT)) {
            // A raw socket is used because the request is deliberately cut short; shutdownOutput
            // ends the stream, and reading until -1 waits for the server to close, so the checks
            // afterwards see its final state.
            socket.getOutputStream().write(("POST /upload HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n\r\n"
                    + "--XyZ\r\nContent-Disposition: form-data; name=\"thefile\"; filename=\"cut.txt\"\r\n\r\nhalf").getBytes());
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            while (in.read() != -1) {
                // wait for the answer
            }
        }
        // Only the record from the first upload remains.
        assertEquals(1, FileListLoader.getOtherFiles().size());
        assertFalse(new File(ConnectState.getReceiveFolder(), "cut.txt").exists());
    }

    @Test
    public void downloadsFilesAndIcons() throws IOException {
        // The bytes include 0 and 0xff, so the body must be passed through as raw binary rather
        // than text.
        byte[] bytes = {0, 1, 2, (byte) 0xff};
        File clip = file("my clip.mp4", bytes);

        TestSupport.Reply reply = TestSupport.request(base + "/imagepath?imagepath=" + Uri.encode(clip.getAbsolutePath(), "/") + "&type=1", null, null);
        assertEquals(200, reply.code);
        assertArrayEquals(bytes, reply.body);
        // A path with no file behind it is answered with 404.
        assertEquals(404, TestSupport.request(base + "/imagepath?imagepath=/no/such/file&type=0", null, null).code);

        TestSupport.Reply icon = TestSupport.request(base + "/?defaultpath=def&type=6", null, null);
        assertEquals(200, icon.code);
        // The second byte must be 'P', as in the PNG signature; types 6 and 11 answer 200 while
        // type 9 answers 404.
        assertEquals('P', icon.body[1]);
        assertEquals(200, TestSupport.request(base + "/defaultpath?defaultpath=def&type=11", null, null).code);
        assertEquals(404, TestSupport.request(base + "/defaultpath?defaultpath=def&type=9", null, null).code);
    }
}
