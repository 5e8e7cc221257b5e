/*
 * Checks AppUtils2's distance text, its mobile number test and its URL encoding under Robolectric.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtils2Test {
    @Test
    public void distanceIsMetresUnderOneKmAndKmAbove() {
        // 0.001° of latitude is 111.2 m on the 6371.004 km sphere, 0.5° is 55.6 km
        assertEquals("111.2m", AppUtils2.formatDistance(new LatLng(30, 120), new LatLng(30.001, 120)));
        // 111.2 m stays in metres, while about 55 596 m is divided by 1000 and shown in km with
        // one decimal.
        assertEquals("55.6km", AppUtils2.formatDistance(new LatLng(30, 120), new LatLng(30.5, 120)));
    }

    @Test
    public void phoneMustBeElevenDigitsStartingWithOne() {
        // A null context is accepted; only the length and the leading 1 are tested.
        assertTrue(AppUtils2.isChinaMobile(null, "13812345678"));
        assertTrue(AppUtils2.isChinaMobile(null, "15312345678"));
        assertFalse(AppUtils2.isChinaMobile(null, "1381234567"));
        assertFalse(AppUtils2.isChinaMobile(null, "138123456789"));
        assertFalse(AppUtils2.isChinaMobile(null, "23812345678"));
    }

    @Test
    public void urlEncodeKeepsAsciiAndPercentEncodesUtf8() {
        // Each UTF-8 byte of 花 becomes a lower-case %xx, and ASCII letters and digits pass through
        // unchanged on either side of it.
        assertEquals("a1%e8%8a%b1", AppUtils2.urlEncode("a1花"));
        assertEquals("%e8%8a%b1a", AppUtils2.urlEncode("花a"));
    }
}
