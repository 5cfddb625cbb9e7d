package com.solteren;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteren.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs Menu in Robolectric against the game server's stand-in, signed in as Ann, and
 * prints what the screen shows once the server has answered. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GameServer server = Host.serve();
        server.addPlayer("ben@example.com", "Ben", "null", 15, 3, "0");
        server.addPlayer("cid@example.com", "Cid", "null", 8, 1, "0");
        server.answer(java.util.Map.of("op", "addfriends", "mail", "ann@example.com", "to", "ben@example.com"));
        Host.signIn("ann@example.com");
        dalvik.system.CloseGuard.setEnabled(false); // Glide 3.7 leaves a file open for the picture "null"

        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recyclic);
        // Rows appear only after the friends reply, so the server has answered by then.
        Host.waitFor(() -> rows.getChildCount() > 0);
        menu.cancelCat(null);
        print(menu.findViewById(android.R.id.content), "");
        // Clears the menu's runnable flag before the server stops.
        menu.runnable = false;
        server.stop();
    }

    private static void print(View view, String indent) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of a RecyclerView are marked as rows. The indent grows with each nested
                // list.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof RecyclerView ? "  row: " : ""));
            }
        }
    }
}
