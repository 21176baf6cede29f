package com.alrozo.housekeeper.main.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.main.frag.MineFrag;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Opens the mine tab of a logged-in seed user, finds the screens the app started and calls the
 * server as a test.
 */
final class MineScreens {

    private MineScreens() {
    }

    /** Logs the user in, opens MainActivity and taps the mine tab. */
    static MineFrag openMineTab(String phone, String shopId) {
        TestSupport.login(phone, shopId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main.findViewById(R.id.tv_mine));
        TestSupport.idleUntil(() -> mineFrag(main) != null);
        return mineFrag(main);
    }

    private static MineFrag mineFrag(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFrag && f.getView() != null) {
                return (MineFrag) f;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next started activity of this class, skipping others; null if none. */
    static Intent started(ContextWrapper context, Class<?> clazz) {
        Intent next;
        while ((next = shadowOf(context).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && clazz.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** POST with this token and an empty body to the API server; the answer's text. */
    static String post(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("token", token);
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
