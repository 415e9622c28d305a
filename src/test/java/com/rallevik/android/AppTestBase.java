package com.rallevik.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the server replacement (stubs/server) at the port of the app's server_address setting
 * for each test class, and lets a test idle the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static Process server;
    /** Lines the server printed, such as the SMS codes. */
    protected static final List<String> serverOutput = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_address\">[^<]*:(\\d+)<").matcher(strings);
        m.find();
        serverOutput.clear();
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", m.group(1))
                .redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(),
                StandardCharsets.UTF_8));
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        serverOutput.add(line);
                    }
                } catch (Exception e) {
                    // the server stopped
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 10000;
        while (!serverOutput.toString().contains("listening on")) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("server did not start: " + serverOutput);
            }
            Thread.sleep(20);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Runs the main looper, with its clock moving on, until condition holds or ten seconds pass.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
