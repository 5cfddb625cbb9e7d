/*
 * Exercises the Playground activity under Robolectric against a local GameServer seeded by
 * Host.serve. The started() helper launches as ANN, clears runnable, waits for the start toast,
 * and resets the score, lives, freeze clock and two tags. Each test then calls the game rules
 * directly on its own GameLoop instead of waiting for ticks. Contacts are staged by copying the
 * rat's coordinates onto another sprite, and drags are sent as raw touch events. End-of-game tests
 * check the count and match totals stored on the server.
 */
package com.solteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solteren.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {
    static final String ANN = "ann@example.com";
    GameServer server;
    ActivityController<Playground> controller;
    Playground playground;
    /**
     * rules is built on the launched activity, so its calls read and change that activity's fields
     * and views.
     */
    Playground.GameLoop rules;
    /**
     * rat is the view the player drags, and every contact check compares other sprites with its
     * position.
     */
    ImageView rat;

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
    }

    @After
    public void tearDown() {
        // Pausing stops the ticks before the server goes away; controller is null when a test
        // never launched.
        if (controller != null) {
            controller.pause();
        }
        server.stop();
    }

    Playground launch(String mail) {
        Host.signIn(mail);
        controller = Robolectric.buildActivity(Playground.class).setup();
        playground = controller.get();
        // GameLoop is an inner class and needs the activity instance to be built.
        rules = playground.new GameLoop(1);
        rat = playground.findViewById(R.id.im_move_zoom_rotate);
        return playground;
    }

    /** Ann's game once the server has answered, with the ticks held so the rules can be driven one by one. */
    void started() throws Exception {
        launch(ANN);
        // With runnable cleared, the activity's own ticks stop changing the fields the tests reset
        // and check.
        playground.runnable = false;
        Host.waitFor(() -> "DRAG THE RAT TO START THE GAME".equals(ShadowToast.getTextOfLatestToast()));
        // ticks may already have run while the activity was set up
        playground.score = 0;
        playground.ratLife = 11;
        playground.freezeClock = 0;
        // "start" is the tag the food carries after being moved on tick 1001, as
        // foodAndMaybeAGiftMoveEvery1001Ticks checks.
        view(R.id.catimg).setTag("start");
        view(R.id.freezer).setTag("start");
    }

    View view(int id) {
        return playground.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void onTheRat(int id) {
        // Placing a sprite exactly on the rat's X and Y is the case the collision rules count as
        // contact.
        view(id).setX(rat.getX());
        view(id).setY(rat.getY());
    }

    void drag(int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        // Both events share one time, and the move is relative to the down point at 100,100, so
        // drag(40, 60) shifts the rat by 40 and 60.
        rat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        rat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    int image(int id) {
        // Returns the resource id the drawable was created from, for comparing with R.drawable
        // values.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    boolean shows(String text) {
        return Host.find(playground.findViewById(android.R.id.content), text) != null;
    }

    @Test
    public void launchesAndReportsAServerThatIsDown() throws Exception {
        // The freed port makes the first request fail while the views are still built and the
        // game-over panel stays hidden.
        System.setProperty("solteren.url", Host.closedServer());
        launch(ANN);
        for (int id : new int[] {R.id.im_move_zoom_rotate, R.id.catimg, R.id.gift, R.id.freezer, R.id.score, R.id.timer, R.id.ratlife, R.id.endscore}) {
            assertNotNull(view(id));
        }
        assertEquals(View.GONE, view(R.id.gameoverlayout).getVisibility());
        Host.waitFor(() -> shows("SERVER BUSY PLEASE TRY AGAIN LATER"));
    }

    @Test
    public void theStartReadsTheBestScoreAndStartsTheTicksOrShowsTheServersFailure() throws Exception {
        launch(ANN);
        Host.waitFor(() -> "DRAG THE RAT TO START THE GAME".equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor(() -> text(R.id.timer).equals("Life timer : 100"));
        // 42 and 7 are the score and matches given to ANN by Host.serve.
        assertEquals(42, playground.srCount);
        assertEquals(7, playground.srMatch);
        assertEquals(View.GONE, view(R.id.loadinglayout).getVisibility());
        // The first activity is paused before a second launch, so its ticks do not run beside the
        // new one.
        controller.pause();

        launch("nobody@example.com");
        Host.waitFor(() -> shows("SOME THING WENT WRONG"));
        // A failed start leaves the timer text empty.
        assertEquals("", text(R.id.timer));
    }

    @Test
    public void draggingMovesTheRatAndStartsTheGame() throws Exception {
        started();
        int left = rat.getLeft(), top = rat.getTop();
        assertFalse(playground.start);
        drag(40, 60);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rat.getLayoutParams();
        // Starting from left 40 and top 60, for example, the margins become 80 and 120, and
        // CENTER_HORIZONTAL is removed so the margins alone place the rat.
        assertEquals(left + 40, params.leftMargin);
        assertEquals(top + 60, params.topMargin);
        assertEquals(0, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertTrue(playground.start);
    }

    @Test
    public void theCatCostsOneLifePerContact() throws Exception {
        started();
        int lives = playground.ratLife;
        // The cat 200 pixels to the side is no contact, so lives stay unchanged.
        view(R.id.catimg).setX(rat.getX() + 200);
        view(R.id.catimg).setY(rat.getY());
        rules.ratStatus();
        assertEquals(lives, playground.ratLife);

        onTheRat(R.id.catimg);
        rules.ratStatus();
        // Two checks at the same spot cost one life, so a contact is counted once per placement.
        rules.ratStatus();
        assertEquals(lives - 1, playground.ratLife);
        assertEquals(String.valueOf(lives - 1), text(R.id.ratlife));
        assertEquals(View.VISIBLE, view(R.id.statusmainimg).getVisibility());

        // After resetC with catRelace false, the same contact costs a second life.
        playground.catRelace = false;
        rules.resetC();
        onTheRat(R.id.catimg);
        rules.ratStatus();
        assertEquals(lives - 2, playground.ratLife);
    }

    @Test
    public void foodScoresOncePerPlacement() throws Exception {
        started();
        onTheRat(R.id.freezer);
        rules.foodStatus();
        // A second check on the same food does not score again, and the food shows the cake image
        // once eaten.
        rules.foodStatus();
        assertEquals("1", text(R.id.score));
        assertEquals(R.drawable.cake, image(R.id.freezer));

        // resetF brings back the minibar image and lets the food score once more, to 2.
        rules.resetF();
        assertEquals(R.drawable.minibar, image(R.id.freezer));
        onTheRat(R.id.freezer);
        rules.foodStatus();
        assertEquals("2", text(R.id.score));
    }

    @Test
    public void eachGiftHasItsEffect() throws Exception {
        started();
        int clock = playground.clock, score = playground.score, lives = playground.ratLife;
        // Each gift hides when picked up, and the second call on the hidden gift must change
        // nothing.
        for (String kind : new String[] {"0", "1", "3", "4"}) {
            view(R.id.gift).setTag(kind);
            view(R.id.gift).setVisibility(View.VISIBLE);
            onTheRat(R.id.gift);
            rules.giftStatus();
            assertEquals(View.GONE, view(R.id.gift).getVisibility());
            rules.giftStatus();
        }
        // Over the four tags the combined effect is 50 more clock, 10 more score, a net gain of
        // one life, a freeze clock of 1000 and the frozen-cat and machine images.
        assertEquals(clock + 50, playground.clock);
        assertEquals(score + 10, playground.score);
        assertEquals(lives + 2 - 1, playground.ratLife);
        assertEquals(1000, playground.freezeClock);
        assertEquals(R.drawable.freezcat, image(R.id.catimg));
        assertEquals(R.drawable.mousemachine, image(R.id.statusmainimg));

        float x = view(R.id.catimg).getX();
        playground.catRelace = false;
        rules.resetC();
        // While frozen, resetC leaves catRelace false and the cat's X unchanged.
        assertFalse("a frozen cat gets no new target", playground.catRelace);
        assertEquals(x, view(R.id.catimg).getX(), 0);
    }

    @Test
    public void theLifeTimerDropsEvery100TicksOnceStartedAndWarnsFrom30() throws Exception {
        started();
        // Before the drag sets start, 100 ticks leave the clock at 100.
        playground.timner = 0;
        for (int i = 0; i < 100; i++) {
            rules.timer();
        }
        assertEquals(100, playground.clock);

        drag(10, 10);
        for (int i = 0; i < 100; i++) {
            rules.timer();
        }
        // After the drag, 100 ticks cost one unit, so 100 becomes 99.
        assertEquals(99, playground.clock);
        assertEquals("Life timer : 99", text(R.id.timer));

        // From 31, the next 100 ticks bring the clock to 30, where the text turns red and the
        // timer sound plays.
        playground.clock = 31;
        for (int i = 0; i < 100; i++) {
            rules.timer();
        }
        assertEquals(Color.RED, ((TextView) view(R.id.timer)).getCurrentTextColor());
        assertTrue(playground.timemusic.isPlaying());
    }

    @Test
    public void foodAndMaybeAGiftMoveEvery1001Ticks() throws Exception {
        started();
        playground.timner = 0;
        // The food is parked at -100 with tag "stop" so any move is visible.
        view(R.id.freezer).setX(-100);
        view(R.id.freezer).setTag("stop");
        for (int i = 0; i < 1000; i++) {
            rules.timer();
        }
        assertEquals(-100, view(R.id.freezer).getX(), 0);
        // The 1001st tick moves the food, tags it "start" and sets timner back to 0.
        rules.timer();
        assertNotEquals(-100, view(R.id.freezer).getX(), 0);
        assertEquals("start", view(R.id.freezer).getTag());
        assertEquals(0, playground.timner);
    }

    @Test
    public void noLivesLeftEndsTheGameWithTheBetterScore() throws Exception {
        started();
        // Score 50 beats the stored 42, and runnable lets the real ticks find zero lives and end
        // the game.
        playground.score = 50;
        playground.ratLife = 0;
        playground.runnable = true;
        Host.waitFor(() -> view(R.id.gameoverlayout).getVisibility() == View.VISIBLE);
        assertEquals("YOUR SCORE 50 ", text(R.id.endscore));
        assertEquals(50, server.player(ANN).count);
        // The match total goes from 7 to 8 when the game ends.
        assertEquals(8, server.player(ANN).match);
        assertTrue(playground.endmusic.isPlaying());
        assertFalse(playground.bgmusic.isPlaying());
    }

    @Test
    public void theTimerAtZeroEndsTheGameAndKeepsTheBestScore() throws Exception {
        started();
        playground.score = 3;
        playground.start = true;
        // With clock 1 and timner 99, the next tick brings the clock to 0; the score text is set
        // at once and the overlay follows after the server answers.
        playground.clock = 1;
        playground.timner = 99;
        rules.timer();
        assertEquals("YOUR SCORE 3 ", text(R.id.endscore));
        Host.waitFor(() -> view(R.id.gameoverlayout).getVisibility() == View.VISIBLE);
        // 3 is below the stored 42, so the count stays 42 while the match total still rises to 8.
        assertEquals(42, server.player(ANN).count);
        assertEquals(8, server.player(ANN).match);
    }

    @Test
    public void aFailedEndShowsTheSnackbar() throws Exception {
        started();
        // The end request is sent for an unknown player, so it fails and the overlay stays hidden.
        playground.mail = "nobody@example.com";
        rules.gameOver();
        Host.waitFor(() -> shows("SOME THING WENT WRONG"));
        assertEquals(View.GONE, view(R.id.gameoverlayout).getVisibility());
    }

    @Test
    public void backAsksFirstNoPlaysOnYesEndsTheGame() throws Exception {
        started();
        playground.runnable = true;
        playground.onBackPressed();
        // Back pauses the ticks while the dialog is up, and NO turns them on again.
        assertFalse(playground.runnable);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ARE YOU SURE YOU WANT TO EXIT GAME", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playground.runnable);

        playground.onBackPressed();
        // YES ends the game, which records one more match on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> view(R.id.gameoverlayout).getVisibility() == View.VISIBLE);
        assertEquals(8, server.player(ANN).match);
    }

    @Test
    public void okAfterTheGameReturnsToMenu() throws Exception {
        started();
        rules.gameOver();
        Host.waitFor(() -> shows("OK"));
        // OK finishes the playground and starts Menu.
        Host.find(view(R.id.gameoverlayout), "OK").performClick();
        assertTrue(playground.isFinishing());
        assertEquals(Menu.class.getName(), shadowOf(playground).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseStopsTheTicksAndResumeRestartsThem() throws Exception {
        started();
        playground.runnable = true;
        Host.waitFor(() -> playground.timner > 5);
        controller.pause();
        // The first sleep and idle let a tick already queued run out before the count is read, so
        // the second wait measures a true pause.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        int ticks = playground.timner;
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, playground.timner);

        // Resuming restarts the ticks, so timner grows past the paused count.
        controller.resume();
        Host.waitFor(() -> playground.timner > ticks);
    }
}
