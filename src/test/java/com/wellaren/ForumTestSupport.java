/*
 * Base class for the Robolectric tests. Every test gets a ForumServer freshly started from the
 * data file, and static helpers reach the application, keep credentials, start MainActivity and
 * find views by the text they show. The app's work runs in background tasks, so waitUntil keeps
 * draining the main looper and polling a condition instead of asserting at once. texts flattens a
 * view tree into its visible strings, and clickRow and the assertions compare against that list.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.daily.medical.information.R;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in forum server from its data file for each test, and waits for the app. */
public abstract class ForumTestSupport {
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        // Started anew before every test from the same data file, so each test begins from the
        // data as written.
        server = ForumServer.start(8765, Paths.get("stubs/forum-data.txt"));
    }

    @After
    public void stopServer() {
        // The null check and reset let a test call stopServer itself, as the retry test does,
        // without After stopping the server twice.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumAccount account() {
        // Every test reads and writes the account that getAccount returns for 1, the same value
        // the sign-in tests pass as ARG_MODULE_ID.
        return app().forumAccountStore.getAccount(1);
    }

    /** Keeps credentials as an earlier sign-in would have. */
    public static void keepCredentials(String userName, String password) {
        // Must run before startMain for the first load to use these credentials. The refresh test
        // sets them afterwards and then reloads through the menu.
        app().credentialStore.setUserName(account(), userName);
        app().credentialStore.setPassword(account(), password);
    }

    /** Starts the app and waits for the account screen's cards. */
    public static MainActivity startMain() throws InterruptedException {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests treat the forum card turning visible as the sign that the screen has loaded.
        waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps the row of a card that shows the label. */
    public static void clickRow(View card, String label) {
        // Only the card's direct children count as rows, but a label nested deeper still matches,
        // because texts searches each row's whole subtree.
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
            View row = ((ViewGroup) card).getChildAt(i);
            if (texts(row).contains(label)) {
                row.performClick();
                return;
            }
        }
        // The card's texts are listed in the failure message, showing which labels were there.
        throw new AssertionError("No row " + label + " in " + texts(card));
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is checked after each poll, so a condition that already holds
        // returns even if the deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the main-thread callbacks, such as onPostExecute, that background tasks
            // have posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // The sleep gives the AsyncTask threads time to finish their work.
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown skips TextViews that are hidden or sit under a hidden parent. Empty texts are
        // still added, which is why some expected lists contain "".
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // Walks depth-first with each parent before its children, so the strings come out in
        // layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
