/*
 * Checks that StringFormatter fills {name} placeholders in a template, given directly or read from
 * string resources. with() changes the formatter it is called on, and format() and toString() both
 * give the filled text.
 */
package nl.sybelix.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringFormatterTest {

    @Test
    public void fillsNamedPlaceholdersWithAnyValue() {
        // Values of any type become their plain text; the long 90061 is written without digit
        // grouping.
        assertEquals("week 2 of 12, 90061 s", StringFormatter.from("week {x} of {y}, {t} s")
                .with("x", 2).with("y", "12").with("t", 90061L).format());
        // Both copies of the placeholder are filled.
        assertEquals("b-b", StringFormatter.from("{a}-{a}").with("a", "b").toString());
    }

    @Test
    public void withChangesTheFormatterItself() {
        // RunDataFormatter calls with() without using its result.
        StringFormatter s = StringFormatter.from("{hours}{minutes}");
        s.with("hours", "1h ");
        s.with("minutes", "5m");
        assertEquals("1h 5m", s.toString());
    }

    @Test
    public void leavesUnknownPlaceholdersAndFillsOnlyOnce() {
        assertEquals("1 of {y}", StringFormatter.from("{x} of {y}").with("x", 1).format());
        // The test expects the inserted text literally, with "$1" and the backslash kept. A {y}
        // brought in by x's value is not filled by the later with("y"); only the template's own
        // {y} gets 2.
        assertEquals("{y} $1\\ of 2", StringFormatter.from("{x} of {y}").with("x", "{y} $1\\").with("y", 2).format());
    }

    @Test
    public void readsTheTemplateFromResources() {
        // Robolectric's application supplies the app's string resource, whose {name},
        // {trainingplan} and {app} placeholders are filled.
        assertEquals("Ann is training with the 10K plan in ScoreRun",
                StringFormatter.fromResource(RuntimeEnvironment.getApplication(), R.string.social_share_description_training_plan)
                        .with("name", "Ann").with("trainingplan", "10K").with("app", "ScoreRun").format());
    }
}
