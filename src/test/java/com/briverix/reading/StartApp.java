/*
 * Starts a SchoolServer on port 8086, builds and sets up the Login activity under Robolectric,
 * then prints the activity's visible view tree, one line per view, indented by depth. The server
 * is stopped in a finally block, so the port is freed even when the activity fails to set up.
 */
package com.briverix.reading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briverix.reading.activity.Login;
import com.briverix.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the server replacement on the port the default URLs name,
 * and the launcher activity under Robolectric, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.start(8086);
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            System.out.println("== " + login.getClass().getName() + " (server replacement on " + server.base("") + ")");
            print(login.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the view and then recurses into each child with two more spaces of indent. A text
     * view prints as [id] "text" with its hint; an EditText is marked "input".
     */
    private static void print(View v, String indent) {
        // An invisible or gone view returns here, so its whole subtree is left out, not just the
        // view itself.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a positive id is looked up, because views without an id have none to resolve; they
        // get an empty name here.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : " hint=\"" + t.getHint() + "\"";
            System.out.println(indent + (v instanceof EditText ? "[input " : "[") + id + "] \"" + t.getText() + "\"" + hint);
        } else if (!id.isEmpty()) {
            System.out.println(indent + "[" + id + "] " + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
