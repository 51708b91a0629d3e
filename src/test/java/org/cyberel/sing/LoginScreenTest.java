package org.cyberel.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void firstStartShowsTheLoginForm() {
        Sing_meActivity activity = Robolectric.buildActivity(Sing_meActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.username_account));
        assertNotNull((EditText) activity.findViewById(R.id.password_account));
        assertEquals("Login", ((Button) activity.findViewById(R.id.login_button)).getText().toString());
        assertNotNull(activity.findViewById(R.id.register_button));
        assertNotNull(activity.findViewById(R.id.forgot_password));
        assertNotNull(activity.findViewById(R.id.login_facebook_button));
    }
}
