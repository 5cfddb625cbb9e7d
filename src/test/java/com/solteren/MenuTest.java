/*
 * Exercises the Menu activity under Robolectric against a local GameServer. setUp seeds that
 * server with three players and one friendship from ANN to BEN. Each test stores a mail in shared
 * preferences and launches Menu through the package's launch intent. It then uses Host.waitFor,
 * which sleeps and idles the main looper in turns, until the screen or the server reaches the
 * expected state. Helpers render the friends list as one string, find shown views by exact text,
 * and read or answer the latest alert dialog. Calls to server.answer act as the other players'
 * moves.
 */
package com.solteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteren.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * These constants both seed the server players and address server operations, so the row
     * strings compared below contain them.
     */
    static final String ANN = "ann@example.com", BEN = "ben@example.com", CID = "cid@example.com";
    GameServer server;
    /**
     * menu and controller always hold the most recent launch, since each call to launch replaces
     * them.
     */
    Menu menu;
    ActivityController<Menu> controller;

    @Before
    public void setUp() throws Exception {
        // Host.serve adds ANN with 42 points and 7 matches, sets Menu.speaker to "0" and points
        // the app's URL property at this server.
        server = Host.serve();
        server.addPlayer(BEN, "Ben", "null", 15, 3, "0");
        server.addPlayer(CID, "Cid", "null", 8, 1, "0");
        // Because of this friendship, the friends list starts with exactly one BEN row marked
        // remove, which openFriends and several tests wait for before doing anything else.
        server.answer(Map.of("op", "addfriends", "mail", ANN, "to", BEN));
    }

    @After
    public void tearDown() {
        // menu is still null when a test failed before launching, hence the check before clearing
        // runnable.
        if (menu != null) {
            menu.runnable = false;
        }
        server.stop();
    }

    Menu launch(String mail) {
        // launch can run twice in one test, so the earlier menu's runnable flag is cleared before
        // the fields are replaced.
        if (menu != null) {
            menu.runnable = false;
        }
        // The mail must be stored before the activity is built, because the app reads it from the
        // preferences.
        Host.signIn(mail);
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solteren");
        // Building from the package's launcher intent, and checking its component, proves Menu is
        // the activity the app opens with.
        assertEquals(Menu.class.getName(), start.getComponent().getClassName());
        // controller is kept so tests can later drive pause, stop and destroy on this same
        // activity.
        controller = Robolectric.buildActivity(Menu.class, start).setup();
        menu = controller.get();
        return menu;
    }

    /** Signs Ann in and opens her friends panel once her friends have come. */
    void openFriends() throws Exception {
        launch(ANN);
        // Waiting for the friend row first means the list has loaded before FRIENDS is tapped.
        Host.waitFor(() -> rows().equals("Ben ben@example.com remove"));
        click("FRIENDS");
    }

    void click(String text) {
        View view = Host.find(menu.findViewById(android.R.id.content), text);
        // The searched text is the failure message, so a missing button is named in the report.
        assertNotNull(text, view);
        view.performClick();
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean shows(String text) {
        return Host.find(menu.findViewById(android.R.id.content), text) != null;
    }

    int visibility(int id) {
        return menu.findViewById(id).getVisibility();
    }

    /** Each row as "name mail add|remove", joined by "; ". */
    String rows() {
        ViewGroup list = menu.findViewById(R.id.recyclic);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The third part is the button's tag rather than its text, so a row reads as name,
            // mail and then add or remove.
            rows.add(((TextView) row.findViewById(R.id.friendsname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.friendsemail)).getText() + " " + row.findViewById(R.id.friendsbtn).getTag());
        }
        return String.join("; ", rows);
    }

    /**
     * Unlike click, this does not idle the looper; callers wait for the network answer with
     * Host.waitFor.
     */
    void clickInRow(int row, int id) {
        ((ViewGroup) menu.findViewById(R.id.recyclic)).getChildAt(row).findViewById(id).performClick();
    }

    /** Taps PLAY on the row, which reloads the list, and waits for the reload. */
    void challengeRow(int row) throws Exception {
        // The old row object is kept because the reload shows the same rows; only a new view at
        // that position proves the reload happened.
        View shown = ((ViewGroup) menu.findViewById(R.id.recyclic)).getChildAt(row);
        clickInRow(row, R.id.set);
        Host.waitFor(() -> ((ViewGroup) menu.findViewById(R.id.recyclic)).getChildAt(row) != shown);
    }

    String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string stands for no dialog or a dismissed one, so the result can be compared
        // inside waitFor without null checks.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    void answerDialog(int button) {
        // This assumes a dialog has already been shown; the idle afterwards runs the button's
        // handler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent startedActivity() {
        // peek leaves the intent queued, so repeated calls inside waitFor and the assertion after
        // it see the same intent.
        return shadowOf(menu).peekNextStartedActivity();
    }

    @Test
    public void launchesAndReportsAServerThatIsDown() throws Exception {
        // Host.closedServer returns a port whose socket was opened and closed again, so every
        // request from the app fails to connect.
        System.setProperty("solteren.url", Host.closedServer());
        launch(ANN);
        for (int id : new int[] {R.id.name, R.id.won, R.id.match, R.id.firendimgs, R.id.speakerimg, R.id.searchField, R.id.recyclic}) {
            assertNotNull(menu.findViewById(id));
        }
        assertEquals(View.VISIBLE, visibility(R.id.menulayout));
        Host.waitFor(() -> shows("SERVER BUSY PLEASE TRY AGAIN LATER"));
    }

    @Test
    public void showsTheProfile() throws Exception {
        launch(ANN);
        // The 42 and the 7 come from the addPlayer call in Host.serve.
        Host.waitFor(() -> shows("Ann"));
        assertTrue(shows("42"));
        assertTrue(shows("Matches 7"));
        // ANN was added with "0" as her last field, and the update panel stays GONE for her.
        assertEquals(View.GONE, visibility(R.id.updatelayout));
        assertNull("no picture is loaded for img \"null\"", menu.findViewById(R.id.firendimgs).getTag());
    }

    @Test
    public void showsThePictureAndTheUpdatePanelOrTheServersFailure() throws Exception {
        // This player has a picture URL and "2" as the last field, and the update panel is
        // expected to show for that value.
        server.addPlayer("dan@example.com", "Dan", server.url() + "dan.png", 3, 1, "2");
        launch("dan@example.com");
        Host.waitFor(() -> shows("Dan"));
        assertEquals(View.VISIBLE, visibility(R.id.updatelayout));
        assertNotNull("Glide was asked for the picture", menu.findViewById(R.id.firendimgs).getTag());

        // The server has no such player, so the profile request fails and the menu shows its error
        // text.
        launch("nobody@example.com");
        Host.waitFor(() -> shows("SOME THING WENT WRONG"));
    }

    @Test
    public void theSpeakerTogglesTheMusicAndTheChoiceCarriesIntoPlayground() throws Exception {
        launch(ANN);
        ImageView speaker = menu.findViewById(R.id.speakerimg);
        assertTrue(menu.bgmusic.isPlaying());
        assertTrue(menu.bgmusic.isLooping());
        assertEquals(R.drawable.speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        // Muting writes the static Menu.speaker, which outlives this activity, so both the
        // Playground built next and the relaunched menu start silent.
        speaker.performClick();
        assertFalse(menu.bgmusic.isPlaying());
        assertEquals(R.drawable.mute, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        Playground playground = Robolectric.buildActivity(Playground.class).setup().pause().get();
        assertFalse(playground.bgmusic.isPlaying());
        launch(ANN);
        assertFalse(menu.bgmusic.isPlaying());

        menu.findViewById(R.id.speakerimg).performClick();
        assertTrue(menu.bgmusic.isPlaying());
        // Unmuting sets speaker back to "0", the value Host.serve gives it.
        assertEquals("0", Menu.speaker);
    }

    @Test
    public void playOpensPlaygroundAndClosesTheMenu() throws Exception {
        // The highest thread id is taken before launch, so only threads started by this launch are
        // matched below.
        long before = Host.lastThread();
        launch(ANN);
        List<Thread> polling = Host.threads("com.solteren.Menu$RequestPoller", before);
        click("PLAY");
        assertEquals(Playground.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        controller.pause().stop().destroy();
        // The interrupt and the bounded join give the poller up to two seconds to end after its
        // menu is destroyed.
        polling.get(0).interrupt();
        polling.get(0).join(2000);
        assertFalse("the closed menu no longer polls", polling.get(0).isAlive());
    }

    @Test
    public void theFriendsButtonShowsMyFriends() throws Exception {
        launch(ANN);
        // The friends panel starts hidden even though the list behind it is filled.
        assertEquals(View.GONE, visibility(R.id.friendslayout));
        Host.waitFor(() -> rows().equals("Ben ben@example.com remove"));
        click("FRIENDS");
        assertEquals(View.VISIBLE, visibility(R.id.friendslayout));
        assertTrue(shows("ben@example.com"));
    }

    @Test
    public void searchListsOtherPlayersAndAnEmptyFieldGoesBackToMyFriends() throws Exception {
        openFriends();
        // Threads are counted from here, so only threads started by the search count.
        long before = Host.lastThread();
        EditText field = menu.findViewById(R.id.searchField);
        field.setText("example");
        Host.waitFor(() -> rows().equals("Cid cid@example.com add; Ben ben@example.com remove"));
        // No new NetworkDispatcher thread means the search did not build a second Volley queue.
        assertEquals("a search reuses the one request queue", 0,
                Host.threads("com.android.volley.NetworkDispatcher", before).size());
        field.setText("");
        Host.waitFor(() -> rows().equals("Ben ben@example.com remove"));

        InputMethodManager keyboard = (InputMethodManager) menu.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the assertion proves that SEARCH hides it.
        keyboard.showSoftInput(field, 0);
        click("SEARCH");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The field is empty at this point, yet SEARCH still lists both other players, unlike
        // clearing the field, which returned to the friends list.
        Host.waitFor(() -> rows().equals("Cid cid@example.com add; Ben ben@example.com remove"));
    }

    @Test
    public void addingAndRemovingFriendsAnswersWithADialogAndOkReloads() throws Exception {
        openFriends();
        ((EditText) menu.findViewById(R.id.searchField)).setText("cid");
        // "cid" leaves a single row, still marked add because CID is not yet a friend.
        Host.waitFor(() -> rows().equals("Cid cid@example.com add"));
        clickInRow(0, R.id.friendsbtn);
        Host.waitFor(() -> dialog().equals("Contact added successfully"));
        assertTrue(server.player(ANN).friends.contains(CID));
        // The list is not reloaded until OK, so the row still says add and a second tap gets the
        // duplicate answer.
        clickInRow(0, R.id.friendsbtn);
        Host.waitFor(() -> dialog().equals("Contact already exists"));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // OK reloads the friends list, now with both friends marked remove, rather than the search
        // result.
        Host.waitFor(() -> rows().equals("Cid cid@example.com remove; Ben ben@example.com remove"));

        // Row 1 is BEN; the first tap removes him, and a second tap on the unreloaded row gets the
        // failure answer.
        clickInRow(1, R.id.friendsbtn);
        Host.waitFor(() -> dialog().equals("Contact deleted successfully"));
        clickInRow(1, R.id.friendsbtn);
        Host.waitFor(() -> dialog().equals("Cannot abel to delete contacts"));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> rows().equals("Cid cid@example.com remove"));
    }

    @Test
    public void aChallengeMyFriendAcceptsOpensPlaygroundAndLaterChallengesStillShow() throws Exception {
        openFriends();
        // PLAY on a friend swaps the friends panel for the category panel, and BACK swaps them
        // again.
        challengeRow(0);
        assertEquals(View.VISIBLE, visibility(R.id.categorylayout));
        assertEquals(View.GONE, visibility(R.id.friendslayout));
        click("BACK");
        assertEquals(View.VISIBLE, visibility(R.id.friendslayout));
        challengeRow(0);
        click("CAT");
        Host.waitFor(() -> shows("WAITING FOR YOUR FRIEND RESPONSE"));
        assertEquals(View.VISIBLE, visibility(R.id.loadinglayout));

        // The server answers "accept" because ANN's request to BEN is pending.
        assertEquals("accept", server.answer(Map.of("op", "action", "mail", BEN, "to", ANN, "action", "accept")));
        Host.waitFor(() -> startedActivity() != null);
        assertEquals(Playground.class.getName(), startedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // Ending ANN's game on the server frees her, and CID's challenge then has to appear in a
        // freshly launched menu.
        server.answer(Map.of("op", "end", "mail", ANN, "score", "50", "match", "8"));
        server.answer(Map.of("op", "request", "mail", CID, "to", ANN, "cat", "rat"));
        launch(ANN);
        Host.waitFor(() -> visibility(R.id.requestlayout) == View.VISIBLE && shows("Cid"));
    }

    @Test
    public void aBusyFriendSendsMeBackAndARefusalDropsTheWait() throws Exception {
        // CID and BEN are put into a game first, so ANN's challenge to BEN gets the busy answer.
        server.answer(Map.of("op", "request", "mail", CID, "to", BEN, "cat", "cat"));
        server.answer(Map.of("op", "action", "mail", BEN, "to", CID, "action", "accept"));
        openFriends();
        challengeRow(0);
        click("RAT");
        Host.waitFor(() -> shows("YOUR FRIEND ALREADY IN PLAYGROUND WITH OTHERS"));
        assertEquals(View.VISIBLE, visibility(R.id.friendslayout));
        assertEquals(View.GONE, visibility(R.id.categorylayout));

        // Ending BEN's game frees him, so the next challenge waits for his answer.
        server.answer(Map.of("op", "end", "mail", BEN, "score", "20", "match", "4"));
        challengeRow(0);
        click("RAT");
        Host.waitFor(() -> shows("WAITING FOR YOUR FRIEND RESPONSE"));
        // A cancel action answers "reject"; the wait layout then hides and no activity starts.
        assertEquals("reject", server.answer(Map.of("op", "action", "mail", BEN, "to", ANN, "action", "cancel")));
        Host.waitFor(() -> visibility(R.id.loadinglayout) == View.GONE);
        assertNull(startedActivity());
    }

    @Test
    public void anIncomingChallengeCanBeRefusedOrAccepted() throws Exception {
        server.answer(Map.of("op", "request", "mail", BEN, "to", ANN, "cat", "cat"));
        launch(ANN);
        Host.waitFor(() -> visibility(R.id.requestlayout) == View.VISIBLE && shows("Ben"));
        click("CANCEL");
        assertEquals(View.GONE, visibility(R.id.requestlayout));
        // The refusal reaches the server asynchronously, so BEN's info is polled until it records
        // the reject.
        Host.waitFor(() -> server.answer(Map.of("op", "info", "mail", BEN)).contains("\"request\":\"reject\""));

        // The same menu stays open, so polling alone has to pick up this second challenge.
        server.answer(Map.of("op", "request", "mail", CID, "to", ANN, "cat", "rat"));
        Host.waitFor(() -> visibility(R.id.requestlayout) == View.VISIBLE && shows("Cid"));
        click("ACCEPT");
        Host.waitFor(() -> startedActivity() != null);
        assertEquals(Playground.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void stopWaitingStopsThePolling() throws Exception {
        long before = Host.lastThread();
        openFriends();
        List<Thread> polling = Host.threads("com.solteren.Menu$RequestPoller", before);
        // Exactly one poller runs for one launched menu.
        assertEquals(1, polling.size());
        challengeRow(0);
        click("CAT");
        Host.waitFor(() -> shows("WAITING FOR YOUR FRIEND RESPONSE"));
        click("STOP WAITING");
        server.answer(Map.of("op", "action", "mail", BEN, "to", ANN, "action", "accept"));
        // 200 rounds of 25 ms, about five seconds, give the poller time to react to the accept if
        // it still listened.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull("an accepted challenge is no longer seen", startedActivity());
        polling.get(0).interrupt();
        polling.get(0).join(2000);
        assertFalse("the polling thread has ended", polling.get(0).isAlive());
    }

    @Test
    public void shareInfoAndHowToPlayOpenTheirPages() {
        launch(ANN);
        String[][] pages = {
                {"SHARE", "https://play.google.com/store/apps/details?id=com.solteren"},
                {"INFO", "http://www.game-server.example/solteren/info.php"},
                {"HOW TO PLAY", "https://youtu.be/GYORyDFmUWY"}};
        for (String[] page : pages) {
            click(page[0]);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // one started by its own click.
            Intent view = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }
    }

    @Test
    public void exitAsksFirstAndYesStopsTheMusicAndCloses() {
        launch(ANN);
        click("EXIT");
        assertEquals("ARE YOU SURE YOU WANT TO EXIT GAME", dialog());
        // NO leaves the menu open and the music playing.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        assertTrue(menu.bgmusic.isPlaying());

        // The back key raises the same dialog as EXIT, and YES finishes the menu and stops the
        // music.
        menu.onBackPressed();
        assertEquals("ARE YOU SURE YOU WANT TO EXIT GAME", dialog());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        assertFalse(menu.bgmusic.isPlaying());
    }
}
