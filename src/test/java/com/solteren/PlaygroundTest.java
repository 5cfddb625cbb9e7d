package com.solteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {
    ActivityController<Playground> controller;

    @Before
    public void setUp() {
        Host.registerSounds();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause();
        }
    }

    Playground launch() {
        controller = Robolectric.buildActivity(Playground.class).setup();
        return controller.get();
    }

    @Test
    public void launchesAndReportsAServerThatIsDown() throws Exception {
        System.setProperty("solteren.url", Host.closedServer());
        Playground playground = launch();
        for (int id : new int[] {R.id.im_move_zoom_rotate, R.id.catimg, R.id.gift, R.id.freezer, R.id.score, R.id.timer, R.id.ratlife, R.id.endscore}) {
            assertNotNull(playground.findViewById(id));
        }
        assertEquals(View.GONE, playground.findViewById(R.id.gameoverlayout).getVisibility());
        View content = playground.findViewById(android.R.id.content);
        Host.waitFor(() -> Host.find(content, "SERVER BUSY PLEASE TRY AGAIN LATER") != null);
    }
}
