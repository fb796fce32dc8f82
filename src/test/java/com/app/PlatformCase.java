package com.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.util.ApplicationUtil;
import com.app.util.SysRsa;

import java.net.ServerSocket;
import java.net.Socket;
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
    protected static PlatformServer server;
    private static ServerSocket deadProxy;
    protected ApplicationUtil app;

    @Before
    public void login() throws Exception {
        if (server == null) {
            server = new PlatformServer();
        }
        server.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = (ApplicationUtil) RuntimeEnvironment.getApplication();
        app.setStuid(PlatformServer.STUID);
        app.setUserid(PlatformServer.USERID);
        app.setUsername(PlatformServer.USERNAME);
        app.setRsa(new SysRsa(server.rsaModulus(), server.rsaPrivateExponent()));
        app.setClassicname(server.encryptedLevel());
        app.setMsgcount(2);
    }

    /** Points the app at a proxy that drops every connection, as when the platform can't be reached. */
    protected void noNet() throws Exception {
        if (deadProxy == null) {
            deadProxy = new ServerSocket(0);
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = deadProxy.accept()) {
                        s.setSoLinger(true, 0);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadProxy.getLocalPort()));
    }

    protected static Bundle extras(String... kv) {
        Bundle b = new Bundle();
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
            throw new AssertionError(e);
        }
    }

    /** Lets the request threads finish and their results reach the screen. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static ListView filledList(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    protected static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    protected static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
