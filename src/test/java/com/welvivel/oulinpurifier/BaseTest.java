/*
 * Robolectric base for tests that run screens against a local MockWebServer. Before each test it
 * starts the server, clears preferences and points "serverHost" at it. Every request is recorded,
 * and each one is answered from the replies map by path or with a default success body. Helpers
 * then idle the main looper until a condition holds, take the next form posted to a path, click
 * views, and read texts, the latest toast and the next started activity.
 */
package com.welvivel.oulinpurifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A local server standing for the cloud (replies by path, "code" 10000 by default), and the
 * main looper's idling.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the full request path. It is a concurrent map because the dispatcher reads it on
     * the server's thread while the test writes it.
     */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Filled on the server's thread and read on the test thread, hence a blocking queue.
     */
    protected final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Paths without an entry get code "10000", so screens take the success branch;
                // putting a body under "/device/list" overrides just that path.
                return new MockResponse().setBody(replies.getOrDefault(request.getPath(), "{\"code\":\"10000\",\"msg\":\"成功\"}"));
            }
        });
        server.start();
        // Clearing comes before writing the host; the other order would wipe "serverHost" and send
        // the app to its default host.
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("serverHost", "http://localhost:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, since replies come from real server threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs main-thread work queued while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short sleep between rounds gives the server and network threads time to
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The form of the next request to this path. */
    protected Map<String, String> next(String path) {
        RecordedRequest[] found = new RecordedRequest[1];
        await(() -> {
            for (RecordedRequest r : requests) {
                // Takes the oldest matching request and removes it, so two calls for the same path
                // return two different requests. The queue's iterator tolerates the removal.
                if (r.getPath().equals(path) && requests.remove(r)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        Map<String, String> form = new HashMap<>();
        // Parses the body as a URL-encoded form. A pair without "=" maps to "", and the split
        // limit of 2 keeps any later "=" in the value.
        for (String pair : found[0].getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return form;
    }

    protected boolean sent(String path) {
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike next, this only looks; matching requests stay in the queue.
        return requests.stream().anyMatch(r -> r.getPath().equals(path));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so work the handler posted runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** utilcodex shows a custom-view toast. */
    protected static String toast() {
        // Reads the text from the toast view's message TextView rather than from the toast itself.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
