package io.presage.config2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TaskTest {

    @Test
    public void tasksWithOneIdAreOneSetEntry() {
        // Equality goes by id alone, so two "t1" tasks with different kinds make one set entry.
        assertEquals(1, new HashSet<Task>(Arrays.asList(new Task("t1", "apps"), new Task("t1", "ips"))).size());
    }
}
