package com.peltalor.tools.jtticket.comp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A counter's first tick comes after its first duration, the later ones after its second interval.
 */
public class TimerTest {

    @Test
    public void firstTickTakesOffTheDurationAndLaterTicksTheSecondInterval() {
        Timer.Counter counter = new Timer.Counter((c, total, data) -> { }, 500, 300, null);
        counter.last = 0;

        counter.tick(510); // 10 ms past the first duration

        assertEquals("total after the first tick", 500, counter.total);
        assertEquals("time left over after the first tick", 10, counter.count);
        counter.tick(800); // 290 ms later, short of the second interval
        assertEquals("total before the second interval is up", 500, counter.total);
    }
}
