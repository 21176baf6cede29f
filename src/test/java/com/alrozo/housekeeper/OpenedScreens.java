package com.alrozo.housekeeper;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens for a test and destroys them after it, so that none stays in front or
 * registered on the event bus for later tests.
 */
public final class OpenedScreens extends ExternalResource {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }
}
