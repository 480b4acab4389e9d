/*
 * Tests four small helpers. EventForwarder parses ls -l style lines into name, folder flag, size
 * and time, and passes them on only while a target is set and not interrupted. CountingListener
 * counts columns. StreamSinkHolder forwards writes only while a sink is attached.
 * WildcardFileFilter applies * and ? matching through File.list.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ListingAndStreamTest {

    @Test
    public void eventForwarderPassesEntriesWhileTargetRuns() {
        List<String> got = new ArrayList<String>();
        EventForwarder forwarder = new EventForwarder((name, folder, size, time, d) -> got.add(name + "|" + folder + "|" + size + "|" + time));
        String dirLine = "drwxr-xr-x 2 joe staff 4096 Jan  1 12:00 docs";
        // With no target set, the line is not forwarded and handleLine returns false.
        assertFalse(forwarder.handleLine("/", dirLine));
        boolean[] interrupted = { false };
        forwarder.setTarget(() -> interrupted[0]);
        assertTrue(forwarder.handleLine("/", dirLine));
        // The name keeps its embedded space, and a year in place of the clock time is kept as
        // given.
        assertTrue(forwarder.handleLine("/", "-rw-r--r-- 1 joe staff 12 Feb 3 2024 my file.txt"));
        // The total line returns true but adds no entry to got.
        assertTrue(forwarder.handleLine("/", "total 8"));
        interrupted[0] = true;
        // Once the target reports interruption, the line is dropped and handleLine returns false.
        assertFalse(forwarder.handleLine("/", dirLine));
        // Runs of spaces in the date collapse to one, so "Jan  1" becomes "Jan 1".
        assertEquals(Arrays.asList("docs|true|4096|Jan 1 12:00", "my file.txt|false|12|Feb 3 2024"), got);
    }

    @Test
    public void countingListenerCountsColumns() {
        CountingListener listener = new CountingListener();
        for (int i = 0; i < 3; i++)
            listener.onColumn(i, "", 0, "", "", "", "", 10, 0, 0);
        assertEquals(3, listener.getCount());
    }

    @Test
    public void streamSinkHolderAppendsUntilReset() {
        StreamSinkHolder holder = new StreamSinkHolder("t1", "c1");
        TextBuffer sink = new TextBuffer();
        // Bytes written before a sink is attached are dropped.
        holder.write("ignored".getBytes(), 0, 7);
        holder.setSink(sink);
        holder.write("ab".getBytes(), 0, 2);
        holder.write('c');
        holder.flush();
        assertEquals("abc", sink.getValue());
        holder.write("d".getBytes(), 0, 1);
        // After reset, neither the pending d nor the later e reaches the sink.
        holder.reset();
        holder.write("e".getBytes(), 0, 1);
        holder.flush();
        assertEquals("abc", sink.getValue());
    }

    @Test
    public void wildcardFilterListsMatchingFiles() throws Exception {
        File dir = Files.createTempDirectory("wild").toFile();
        for (String name : new String[] { "a.txt", "b.txt.bak", "c.log", "cc.log", "x+y.txt" })
            new File(dir, name).createNewFile();
        // A directory named folder.txt must not match *.txt.
        new File(dir, "folder.txt").mkdir();
        String[] txt = dir.list(new WildcardFileFilter("*.txt"));
        Arrays.sort(txt);
        // x+y.txt matches, so + in a name is taken literally.
        assertArrayEquals(new String[] { "a.txt", "x+y.txt" }, txt);
        // ? matches exactly one character, so cc.log is left out.
        assertArrayEquals(new String[] { "c.log" }, dir.list(new WildcardFileFilter("?.log")));
        // With no pattern, all five plain files are accepted but not the directory.
        assertEquals(5, dir.list(new WildcardFileFilter()).length);
    }
}
