package app.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Colour arithmetic on argb ints.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void lightenMovesEachChannelTowardWhiteAndKeepsAlpha() {
        int lighter = ColorUtils.lighten(Color.argb(128, 200, 100, 0), 0.2f);

        assertEquals(Color.argb(128, 211, 131, 51), lighter);
    }

    @Test
    public void darkenScalesEachChannelTowardBlackAndKeepsAlpha() {
        int darker = ColorUtils.darken(Color.argb(128, 200, 100, 0), 0.2f);

        assertEquals(Color.argb(128, 160, 80, 0), darker);
    }
}
