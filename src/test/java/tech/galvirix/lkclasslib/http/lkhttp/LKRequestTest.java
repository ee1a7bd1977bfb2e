/*
 * Each test talks to a fresh JDK HttpServer on a free port, created in setUp and stopped in
 * tearDown. The server echoes the GET query or the POST body back in the reply's message field, so
 * a test can check what was sent from the parsed reply. Replies reach RecordActivity's handler on
 * the main looper. await pumps that looper until one record arrives and removes it, so successive
 * awaits read successive messages.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import tech.galvirix.lkclasslib.global.LKApplication;
import tech.galvirix.lkclasslib.lkbase.uibase.RecordActivity;

/**
 * Requests go to a local HttpServer and come back through the screen's mHandler, as the app's
 * screens use LKGetRequest, LKPostRequest and LKDownloadRequest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApplication.class)
public class LKRequestTest {
    /**
     * Shape the replies are parsed into; the field names match the code, message and data keys the
     * server writes.
     */
    public static class Bean {
        public int code;
        public String message;
        public Data data;

        /**
         * Declared as a non-static inner class, yet the get test shows data.name is filled with lk
         * from the reply.
         */
        public class Data {
            public String name;
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Range header of the last /file request, or null when it had none; volatile because the
     * server thread writes it and the test thread reads it.
     */
    private volatile String range;
    /**
     * Raw body of the latest request on any path, kept for the multipart assertions.
     */
    private volatile String lastBody;
    private RecordActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back into base after start; a backlog of
        // 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastBody = body;
            // GET echoes the query and other methods echo the body; String.valueOf turns a missing
            // query into the text null.
            String sent = "GET".equals(exchange.getRequestMethod()) ? String.valueOf(exchange.getRequestURI().getQuery()) : body;
            // Every reply carries code 201 and the URL-decoded echo as message, for example q=1
            // for /bean?q=1; JSONObject.quote escapes it into a JSON string.
            byte[] reply = ("{\"code\":201,\"message\":" + org.json.JSONObject.quote(URLDecoder.decode(sent, "UTF-8"))
                    + ",\"data\":{\"name\":\"lk\"}}").getBytes(StandardCharsets.UTF_8);
            int status = 200;
            if (path.equals("/file")) {
                range = exchange.getRequestHeaders().getFirst("Range");
                // The digits of a header such as bytes=5- become the start offset, so the reply is
                // 56789 with status 206; with no header the whole 0123456789 comes back with 200.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                reply = "0123456789".substring(from).getBytes(StandardCharsets.UTF_8);
                status = range == null ? 200 : 206;
            } else if (!path.equals("/bean")) {
                status = 500;
            }
            // The exact byte count is passed, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // setup() runs the activity through create and resume, so its mHandler exists before any
        // request is sent.
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
     * messages posted from worker threads are dispatched into got. It then removes and returns the
     * oldest record; if none came in time, remove(0) on the empty list throws
     * IndexOutOfBoundsException and fails the test.
     */
    private Message await() throws InterruptedException {
        for (int i = 0; i < 500 && activity.got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.got.remove(0);
    }

    @Test
    public void getReachesHandlerAsBeanAndAsCallersMessage() throws Exception {
        // Passing a class makes the reply arrive parsed into it, with what set to 1.
        LKGetRequest.getData(activity.handler(), base + "/bean?q=1", Bean.class, true);
        Message msg = await();
        assertEquals(1, msg.what);
        Bean bean = (Bean) msg.obj;
        assertEquals("q=1", bean.message);
        assertEquals("lk", bean.data.name);

        // Passing a caller's Message instead makes the reply come back with that message's what,
        // 10016, and the reply's code 201 in arg2.
        LKGetRequest.getData(activity.handler(), base + "/bean", activity.handler().obtainMessage(10016), false);
        msg = await();
        assertEquals(10016, msg.what);
        assertEquals(201, msg.arg2);
    }

    @Test
    public void postSendsFormAndMultipartBodies() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // An integer and a non-ASCII value check that the form body carries both; the server
        // decodes the body before echoing it.
        params.put("pageNo", 2);
        params.put("name", "红包");
        LKPostRequest.getData(activity.handler(), base + "/bean", params, Bean.class, false);
        Message msg = await();
        assertEquals(1, msg.what);
        assertTrue(((Bean) msg.obj).message.contains("pageNo=2"));
        assertTrue(((Bean) msg.obj).message.contains("name=红包"));

        File file = new File(activity.getCacheDir(), "up.txt");
        FileUtils.writeStringToFile(file, "file-bytes", StandardCharsets.UTF_8);
        // Adding a File to the same map makes the post multipart, as the part headers asserted
        // below show, and the earlier keys are sent as form-data parts.
        params.put("img", file);
        LKPostRequest.getData(activity.handler(), base + "/bean", params, activity.handler().obtainMessage(10017), false);
        msg = await();
        assertEquals(10017, msg.what);
        assertEquals(201, msg.arg2);
        // Each plain part has its name header, a blank line, its value and CRLF; the file part
        // adds its file name and an octet-stream type.
        assertTrue(lastBody.contains("name=\"pageNo\"\r\n\r\n2\r\n"));
        assertTrue(lastBody.contains("name=\"img\"; filename=\"up.txt\"\r\nContent-Type: application/octet-stream"));
        assertTrue(lastBody.contains("file-bytes"));
    }

    @Test
    public void failureReachesHandlerAsWhat3() throws Exception {
        // /missing answers 500, which reaches the handler as what 3 with the text 网络异常 as obj.
        LKGetRequest.getData(activity.handler(), base + "/missing", Bean.class, false);
        Message msg = await();
        assertEquals(3, msg.what);
        assertEquals("网络异常", msg.obj);
    }

    @Test
    public void downloadResumesIntoSavePath() throws Exception {
        File save = new File(activity.getCacheDir(), "d/file.bin");
        // Five bytes already on disk make the download ask for bytes=5- and append the server's
        // 56789, leaving the full ten digits.
        FileUtils.writeStringToFile(save, "01234", StandardCharsets.UTF_8);
        Message message = activity.handler().obtainMessage(10031);
        message.arg1 = 7;
        LKDownloadRequest.downloadFile(activity.handler(), message, base + "/file", save.getPath(), false, 0);
        Message msg = await();
        assertEquals(10031, msg.what);
        assertEquals(save, msg.obj);
        assertEquals("bytes=5-", range);
        assertEquals("0123456789", FileUtils.readFileToString(save, StandardCharsets.UTF_8));
    }
}
