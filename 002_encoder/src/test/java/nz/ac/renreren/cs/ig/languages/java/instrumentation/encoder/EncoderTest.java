package nz.ac.renreren.cs.ig.languages.java.instrumentation.encoder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Tests the text DefaultEncoder writes for objects. An object is written with a "class" key
 * holding its simple name, followed by its fields, including static ones. Collections and maps are
 * wrapped under "elements". Quotes and backslashes in strings are escaped. Nesting past the depth
 * limit is replaced by a marker, and an object whose fields cannot be read is written as null.
 */
public class EncoderTest {

    static class Pet {
        String name = "Rex \"the\" dog";
        int age = 3;
        Object owner = null;
        int[] scores = {1, 2};
        List<String> tags = Arrays.asList("a", null);
        Map<String, Integer> toys = Collections.singletonMap("ball", 1);
    }

    static class Counter {
        static int created = 7;
        long count = 1;
    }

    class Inner {
        // reads the outer instance, so that javac keeps the field this$0
        int x = EncoderTest.this.hashCode() * 0 + 5;
    }

    private static String stringify(Object obj) {
        StringBuilder out = new StringBuilder();
        Encoder encoder = new DefaultEncoder();
        encoder.stringify(obj, out);
        return out.toString();
    }

    @Test
    public void stringifiesAnObjectGraph() {
        assertEquals("{\"class\":\"Pet\",\"name\":\"Rex \\\"the\\\" dog\",\"age\":3,\"owner\":null,\"scores\":[1,2],"
                + "\"tags\":{\"elements\":[\"a\",null]},\"toys\":{\"elements\":{\"ball\":1}}}", stringify(new Pet()));
        // The single backslash in "a\b" is written doubled, inside quotes.
        assertEquals("\"a\\\\b\"", stringify("a\\b"));
    }

    @Test
    public void nestingPastMaxDepthWritesTheMarker() {
        // Each of the innermost elements 1 and 2 is replaced by the marker, and the two markers
        // are written with no comma between them.
        assertEquals("[[[reach maximum depthreach maximum depth]]]",
                stringify(new Object[]{new Object[]{new Object[]{1, 2}}}));
    }

    @Test
    public void staticFieldsAreWrittenAndTheOuterInstanceIsSkipped() {
        // The static field created comes before the instance field count.
        assertEquals("{\"class\":\"Counter\",\"created\":7,\"count\":1}", stringify(new Counter()));
        // The field this$0 that points to the outer instance is left out, so only x is written.
        assertEquals("{\"class\":\"Inner\",\"x\":5}", stringify(new Inner()));
    }

    @Test
    public void anObjectWhoseFieldsCannotBeReadIsWrittenAsNull() {
        // java.base does not open java.time to this module, so setAccessible fails
        assertEquals("{\"elements\":[null,1]}", stringify(Arrays.asList(java.time.LocalDate.of(2026, 12, 18), 1)));
    }
}
