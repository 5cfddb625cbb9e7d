package com.solteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    Menu menu;

    @Before
    public void setUp() {
        Host.registerSounds();
    }

    @After
    public void tearDown() {
        if (menu != null) {
            menu.runnable = false;
        }
    }

    Menu launch() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solteren");
        assertEquals(Menu.class.getName(), start.getComponent().getClassName());
        menu = Robolectric.buildActivity(Menu.class, start).setup().get();
        return menu;
    }

    @Test
    public void launchesAndReportsAServerThatIsDown() throws Exception {
        System.setProperty("solteren.url", Host.closedServer());
        launch();
        for (int id : new int[] {R.id.name, R.id.won, R.id.match, R.id.firendimgs, R.id.speakerimg, R.id.searchField, R.id.recyclic}) {
            assertNotNull(menu.findViewById(id));
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menulayout).getVisibility());
        View content = menu.findViewById(android.R.id.content);
        Host.waitFor(() -> Host.shows(content, "SERVER BUSY PLEASE TRY AGAIN LATER"));
    }
}
