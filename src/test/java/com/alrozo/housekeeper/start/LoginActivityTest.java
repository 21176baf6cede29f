package com.alrozo.housekeeper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.WeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeApplication);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View phone = activity.findViewById(R.id.et_login_phone);
        assertNotNull(phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertTrue(activity.findViewById(R.id.login_next_btn).isShown());
    }
}
