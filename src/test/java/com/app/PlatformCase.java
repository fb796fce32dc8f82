package com.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import com.app.util.ApplicationUtil;
import com.app.util.SysRsa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Runs the app's screens under Robolectric against the stub platform server, with the student logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformCase {
    /** What a screen shows when its data can't be loaded. */
    protected static final String CANNOT_LOAD = "无法加载数据,请检查你的网络连接或者联系我们！";
    /**
     * One server is shared by every test in the JVM run and reset before each test.
     */
    protected static PlatformServer server;
    /**
     * Both proxies are created on first use and kept for the rest of the run, each served by its
     * own daemon thread.
     */
    private static ServerSocket deadProxy;
    private static ServerSocket fixedProxy;
    /**
     * volatile because the proxy thread reads it while tests set it; a new replyWith body applies
     * from the next request on.
     */
    private static volatile String fixedBody;
    protected ApplicationUtil app;

    @Before
    public void login() throws Exception {
        if (server == null) {
            server = new PlatformServer();
        }
        // reset clears what earlier tests changed or recorded on the server.
        server.reset();
        // The app's HTTP connections go through this proxy host; the port set by toPlatform, noNet
        // or replyWith decides what answers.
        System.setProperty("http.proxyHost", "127.0.0.1");
        toPlatform();
        app = (ApplicationUtil) RuntimeEnvironment.getApplication();
        app.setStuid(PlatformServer.STUID);
        app.setUserid(PlatformServer.USERID);
        app.setUsername(PlatformServer.USERNAME);
        // The key and the encrypted level come from the server, so the app and the stub agree on
        // them.
        app.setRsa(new SysRsa(server.rsaModulus(), server.rsaPrivateExponent()));
        app.setClassicname(server.encryptedLevel());
        // Two unread messages, so the message tests can see opening an unread notice bring this
        // down to 1.
        app.setMsgcount(2);
    }

    /** Points the app back at the stub platform server. */
    protected static void toPlatform() {
        // The stub server is addressed as a proxy, so the app's requests reach it whatever host
        // their URLs name.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Points the app at a proxy that drops every connection, as when the platform can't be reached. */
    protected void noNet() throws Exception {
        if (deadProxy == null) {
            // Port 0 lets the system pick a free port, which is read back with getLocalPort.
            deadProxy = new ServerSocket(0);
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = deadProxy.accept()) {
                        // Linger on with a zero timeout makes the close reset the connection
                        // instead of shutting it down normally, so the app sees its request fail
                        // at once.
                        s.setSoLinger(true, 0);
                    } catch (Exception e) {
                        // A failure of accept or close ends the thread.
                        return;
                    }
                }
            });
            // Daemon, so the endless accept loop doesn't keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadProxy.getLocalPort()));
    }

    /** Points the app at a proxy that gives every request the same reply, as a faulty platform would. */
    protected void replyWith(String body) throws Exception {
        // Set before the port switch, so the first request through the proxy already gets this
        // body.
        fixedBody = body;
        if (fixedProxy == null) {
            fixedProxy = new ServerSocket(0);
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = fixedProxy.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        int length = 0;
                        // Reads header lines until the blank line that ends them.
                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                // "content-length:" is 15 characters long, so "Content-Length: 42"
                                // gives " 42", which trims to 42.
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        // Drains the request body so the client's write completes before the reply
                        // goes out.
                        for (int i = 0; i < length; i++) {
                            in.read();
                        }
                        byte[] reply = fixedBody.getBytes(StandardCharsets.UTF_8);
                        OutputStream out = s.getOutputStream();
                        // Connection: close together with an exact Content-Length tells the client
                        // where the body ends; the try-with-resources then closes the socket.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        out.write(reply);
                    } catch (Exception e) {
                        // An error on one connection is ignored and the loop goes on; the thread
                        // stops only once the server socket is closed.
                        if (fixedProxy.isClosed()) {
                            return;
                        }
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(fixedProxy.getLocalPort()));
    }

    /** Launches a screen whose load fails, waits for its message, and checks that nothing is left loading. */
    protected static Activity launchFailing(String message, Class<? extends Activity> cls, Bundle extras) {
        // Clears earlier toasts, so a matching message left from a previous launch can't satisfy
        // the wait.
        ShadowToast.reset();
        Activity a = launch(cls, extras);
        waitForToast(message);
        assertLoadingClosed(a);
        return a;
    }

    /** The loading dialog is gone and the list's refresh spinner has stopped. */
    protected static void assertLoadingClosed(Activity a) {
        // The latest dialog is taken to be this screen's loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.reflush_list);
        // Screens without a refresh layout pass this check.
        assertFalse(swipe != null && swipe.isRefreshing());
    }

    protected static Bundle extras(String... kv) {
        Bundle b = new Bundle();
        // Keys and values alternate, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs create, start, post-create, resume and visible, so the screen has begun its
        // first load when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the screen that the activity started last, as the host would. */
    protected static Activity follow(Activity from) {
        return open(started(from));
    }

    protected static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that can't be found fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /** Lets the request threads finish and their results reach the screen. */
    protected static void waitFor(BooleanSupplier done) {
        // Ten-second limit; polling every 20 ms allows about 500 checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever the request threads posted to the main thread, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen to start another one, and returns its intent. */
    protected static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // removes what it returns, so a second call would not give it back.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static ListView filledList(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // Waits for an adapter with at least one row, since lists fill only after their request
        // returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // populateItems lays the rows out as child views so that performItemClick can find them.
        shadowOf(list).populateItems();
        return list;
    }

    protected static String rowText(ListView list, int position, int id) {
        // Builds a fresh row with no recycled view, so the text reflects the adapter's current
        // data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns empty when there is no dialog or no such view, so waitFor can poll before the
        // dialog appears.
        TextView text = d == null ? null : (TextView) d.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    protected static void clickDialog(int id) {
        // Acts on whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
