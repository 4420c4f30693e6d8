package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * The site's servers for tests: a local HTTP server that the JVM's proxy settings send every host to.
 * Answers are set per path (a part of the request line); unknown paths get 404.
 */
public class SiteServer extends Dispatcher implements TestRule {
    /** A 1x1 PNG, for images. */
    public static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1,
            8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99, (byte) 0xf8,
            (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I', 'E', 'N', 'D',
            (byte) 0xae, 'B', '`', (byte) 0x82};

    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    /** As a test's rule, the server runs for each test. */
    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                try {
                    base.evaluate();
                } finally {
                    close();
                }
            }
        };
    }

    public void start() throws IOException {
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public SiteServer json(String pathAndHost, String body) {
        answers.put(pathAndHost, new MockResponse().setBody(body).setHeader("Content-Type", "application/json"));
        return this;
    }

    public SiteServer png(String pathAndHost) {
        answers.put(pathAndHost, new MockResponse().setBody(new Buffer().write(PNG)).setHeader("Content-Type", "image/png"));
        return this;
    }

    /** A dispatcher that answers some requests itself and hands the others to the site. */
    public static class Fallback extends Dispatcher {
        private final SiteServer site;

        public Fallback(SiteServer site) {
            this.site = site;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            return site.dispatch(request);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String url = request.getRequestLine();
        for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
            if (url.contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The requests whose URL contains the given text. */
    public List<RecordedRequest> received(String part) {
        List<RecordedRequest> found = new CopyOnWriteArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getRequestLine().contains(part)) {
                found.add(request);
            }
        }
        return found;
    }

    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** Lets time pass (10 ms of the app's clock a step) until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
