/*
 * Checks StringUtils and DateUtils against values in the form the server sends. Eleven-digit phone
 * nicknames are masked to their first three and last four digits. Percent-encoded nicknames are
 * expected decoded, and masked too when they decode to a phone number. Blank names fall back to
 * the default, and server timestamps are reformatted to a screen pattern.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NicknameAndDateTest {
    @Test
    public void nicknamesAsTheServerWritesThem() {
        assertEquals("138****5678", StringUtils.formatNickname("13812345678"));
        assertEquals("小红", StringUtils.formatNickname("%e5%b0%8f%e7%ba%a2"));
        assertEquals("138****5678", StringUtils.formatNickname("%31%33%38%31%32%33%34%35%36%37%38"));
        assertFalse(StringUtils.needsFormatting("1381234567"));
        assertFalse(StringUtils.needsFormatting("游客"));
        assertEquals("游客", StringUtils.getDefaultName(" "));
    }

    @Test
    public void serverTimesInTheScreensPatterns() throws Exception {
        assertEquals("2016-03", DateUtils.formatDate("2016-03-05 08:00:00", "yyyy-MM"));
        // A time just before midnight must keep its day, so no time-zone shift may move 03.05 to
        // the next date.
        assertEquals("03.05", DateUtils.formatDate("2016-03-05 23:59:59", "MM.dd"));
    }

    @Test(expected = ParseException.class)
    public void timeNotInServerFormatFails() throws Exception {
        // A date not in the server's yyyy-MM-dd HH:mm:ss form must raise ParseException instead of
        // being guessed at.
        DateUtils.formatDate("05/03/2016", "MM.dd");
    }
}
