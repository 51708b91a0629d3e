package org.cyberel.sing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app under Robolectric. The app keeps its state in static fields, which outlive a test, so
 * each test starts as a fresh process would: no push registration yet, sounds on, app not rated.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshStart() {
        SingMeApplication.setRegId(null);
        SingMeApplication.setSound(1);
        SingMeApplication.setApprate(0);
    }

    @After
    public void settle() {
        Screens.settle();
    }
}
