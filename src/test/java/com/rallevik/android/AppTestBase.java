package com.rallevik.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.api.Api;
import com.rallevik.android.fragments.LoginFragment;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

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
     * Lets the requests, image loads and app threads a test started hand their results to the
     * main looper and runs them before the test ends: a result posted while Robolectric sets up
     * the next test runs there without an application. SMS countdowns are hurried along by
     * interrupting their sleeps.
     */
    @After
    public void settle() throws Exception {
        OkHttpClient client = (OkHttpClient) field(Api.class, "sClient", null);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object glide = field(Glide.class, "glide", null);
            boolean busy = client.dispatcher().runningCallsCount() > 0 || glide != null
                    && !((Map<?, ?>) field(Engine.class, "jobs", field(Glide.class, "engine", glide))).isEmpty();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getClass().getName();
                if (name.startsWith("com.rallevik.android") && !name.startsWith(AppTestBase.class.getName())) {
                    thread.interrupt();
                    busy = true;
                }
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
    }

    /**
     * Runs the steps while the server answers nothing, as over a slow network.
     */
    public static void whileServerWaits(Runnable steps) throws Exception {
        signalServer("STOP");
        try {
            steps.run();
        } finally {
            signalServer("CONT");
        }
    }

    private static void signalServer(String signal) throws Exception {
        new ProcessBuilder("sh", "-c", "kill -" + signal + " " + server.pid()).start().waitFor();
    }

    private static Object field(Class<?> cls, String name, Object target) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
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

    /**
     * Creates and shows the activity with the given extras (pairs of key and value).
     */
    public static <T extends Activity> T start(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else {
                intent.putExtra((String) extras[i], (Serializable) value);
            }
        }
        return start(cls, intent);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until from has started an activity of class cls, then starts it with the same intent.
     */
    public static <T extends Activity> T follow(final Activity from, final Class<T> cls) {
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && cls.getName().equals(next.getComponent().getClassName());
        });
        return start(cls, shadowOf(from).getNextStartedActivity());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the view with the given id in the latest dialog, e.g. R.id.dialog_ok.
     */
    public static void clickInDialog(int id) {
        lastDialog().findViewById(id).performClick();
        waitFor("the click", () -> true);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Logs in through the 登录 tab of LoginActivity, as a user does.
     */
    public static void login(String username, String password) {
        final LoginActivity activity = start(LoginActivity.class);
        submitLogin(activity, username, password);
        waitFor("login", activity::isFinishing);
    }

    /**
     * Fills in and sends the 登录 tab of the login screen.
     */
    public static void submitLogin(LoginActivity activity, String username, String password) {
        View page = page(activity, LoginFragment.class);
        type(page, R.id.login_username_edittext, username);
        type(page, R.id.login_password_edittext, password);
        page.findViewById(R.id.login_login_btn).performClick();
    }

    /**
     * The view of the activity's fragment of class cls.
     */
    public static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        return fragment(activity, cls).getView();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * The list's own rows, without header and footer views.
     */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * What a finished pull gesture does: SwipeRefreshLayout calls its refresh listener.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", layout)).onRefresh();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String dialogTitle() {
        return text(lastDialog().getWindow().getDecorView(), R.id.dialog_title);
    }

    /**
     * Waits for the toast, then forgets it, so that the next one can be waited for.
     */
    public static void toast(final String text) {
        waitFor(text, () -> text.equals(lastToast()));
        ShadowToast.reset();
    }

    /**
     * Scrolls the list to the row at pos (header views count) and returns its view.
     */
    public static View row(final ListView list, final int pos) {
        list.setSelection(pos);
        waitFor("row " + pos, () -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Does what the list's scroll to its end does, which starts the next page and adds the loading
     * footer, and taps that footer before the page arrives. A list that already reached its end
     * while the test waited asks for its last page again, as it did then.
     */
    public static void tapLoadingFooter(ListView list) throws Exception {
        int count = list.getAdapter().getCount();
        ViewPageTracker tracker = (ViewPageTracker) field(AbsListView.class, "mOnScrollListener", list);
        tracker.onScroll(list, 0, count, count);
        if (list.getFooterViewsCount() == 0) {
            ((OnPageListener) field(ViewPageTracker.class, "mListener", tracker)).onPageStart((int) field(ViewPageTracker.class, "mPage", tracker));
        }
        assertTrue(list.getFooterViewsCount() > 0);
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
    }

    /**
     * A finger's tap on the list's shown row at child: the list lays its rows out again on lifting.
     */
    public static void touch(ListView list, int child) {
        View row = list.getChildAt(child);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Types the text into the latest comment popup and taps its send button.
     */
    public static PopupWindow send(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        type(popup.getContentView(), R.id.comment_edit, text);
        popup.getContentView().findViewById(R.id.comment_send).performClick();
        return popup;
    }
}
