package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    @Test
    public void messageShowsAtFirstThresholdAndNoMoreThanSecondAllows() {
        for (int i = 1; i < GameActivity.FIRST_THRESHOLD; i++) {
            Robolectric.buildActivity(GameActivity.class).create();
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        Robolectric.buildActivity(GameActivity.class).create();
        assertEquals(GameActivity.MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(GameActivity.SECOND_THRESHOLD, ShadowToast.shownToastCount());

        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(GameActivity.class).create();
        }
        assertEquals(GameActivity.SECOND_THRESHOLD, ShadowToast.shownToastCount());
    }
}
