/*
 * Unit tests that pin the number formatting and parsing of Sum and DoubleExts, the day counts and
 * short date text of Date, reflective method calls through Reflection, and subscription handling
 * in the DataObserver singleton. Each test builds its own values. Only the observer test touches
 * shared state, the singleton's listener set, and it unsubscribes before it ends.
 */
package ru.tordarix.vdgb_baseobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.tordarix.vdgb_notification.DataObserver;

/** Job 17: the Date, Sum, Reflection and DataObserver rules that the app relies on. */
@RunWith(RobolectricTestRunner.class)
public class BaseObjectsTest {

    @Test
    public void sumFormatsWithSeparatorsAndFractionDigits() {
        // Groups of three digits are split by a space and the fraction follows a comma; with
        // minimum and maximum fraction digits both 2, 1234567.5 becomes "1 234 567,50".
        assertEquals("1 234 567,50", new Sum(1234567.5).stringValue(2, 2));
        assertEquals("15 000,00", new Sum(15000).stringValue(2, 2));
        // With a single argument the trailing zero is not padded, so 3.5 prints as "3,5", not
        // "3,50".
        assertEquals("3,5", new Sum(3.5).stringValue(2));
    }

    @Test
    public void sumParsesBackWithOrWithoutAPostfix() {
        // Round-trips the formatted text "1 234,5" through the parsing constructor, with a space
        // as the group separator to strip.
        Sum plain = new Sum(new Sum(1234.5).toString(), " ");
        assertEquals(1234.5, plain.doubleValue(), 0);
        assertEquals("1 234,5", plain.toString());
        // The postfix after the number survives the parse and is printed back, while the fraction
        // is trimmed from "50" to "5".
        assertEquals("1 234,5 руб", new Sum("1 234,50 руб", " ").toString());
    }

    @Test
    public void localeFormatKeepsTheFewestPlacesFromTheMinimum() {
        // With at least one and at most three fraction places, trailing zeros are dropped: 1.5
        // stays "1.5" and 1.2345 rounds to "1.235".
        assertEquals("1.5", DoubleExts.toString(1.5, 1, 3, java.util.Locale.US));
        assertEquals("1.25", DoubleExts.toString(1.25, 1, 3, java.util.Locale.US));
        assertEquals("1.235", DoubleExts.toString(1.2345, 1, 3, java.util.Locale.US));
    }

    @Test
    public void daysBetweenCountsAcrossYearsAndSigns() {
        // Months are zero-based here, so (9, 1, 2025) is 9 February; an earlier first date gives a
        // negative count.
        assertEquals(-1, Date.getDaysBetweenCount(new Date(9, 1, 2025), new Date(10, 1, 2025)));
        // Crossing a year end, 30 December 2016 to 2 January 2017 is 3 days.
        assertEquals(3, Date.getDaysBetweenCount(new Date(2, 0, 2017), new Date(30, 11, 2016)));
        assertEquals(-3, Date.getDaysBetweenCount(new Date(30, 11, 2016), new Date(2, 0, 2017)));
        // Two non-leap years give 365 + 365 = 730; the three extra hours on the first date do not
        // add a day.
        assertEquals(730, Date.getDaysBetweenCount(new Date(1, 0, 2027, 15, 0, 0), new Date(1, 0, 2025, 12, 0, 0)));
        // Passing true selects the form with a two-digit year.
        assertEquals("10.02.25", new Date(10, 1, 2025).getFullDate(true));
    }

    public static class Target {
        public String greet(String name) {
            return "Привет, " + name;
        }
    }

    @Test
    public void reflectionCallsAMethodOrThrowsMethodNotFound() throws Exception {
        // Reflection passes the single argument to the public method and returns its result.
        assertEquals("Привет, мир", new Reflection(new Target()).executeMethod("greet", "мир"));
        boolean thrown = false;
        try {
            new Reflection(new Target()).executeMethod("farewell", "мир");
        } catch (MethodNotFoundException e) {
            thrown = true;
        }
        assertTrue(thrown);
    }

    @Test
    public void observerDeliversEventsOnlyToSubscribers() {
        StringBuilder seen = new StringBuilder();
        // The listener records id and data so the final assertion shows which events arrived.
        DataObserver.Listener listener = (id, data) -> seen.append(id).append(data);
        DataObserver.getInstance().subscribe(listener);
        DataObserver.getInstance().sendEvent(0, "a");
        DataObserver.getInstance().unsubscribe(listener);
        // Sent after unsubscribing, so "1b" must not appear in the buffer.
        DataObserver.getInstance().sendEvent(1, "b");
        assertEquals("0a", seen.toString());
    }
}
