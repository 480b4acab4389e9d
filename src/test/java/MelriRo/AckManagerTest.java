package MelriRo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class AckManagerTest
{
	private ByteArrayOutputStream log = new ByteArrayOutputStream();

	private AckManager newManager()
	{
		AckManager m = new AckManager(new ConnectionLogger(new DefaultSettings(), new PrintStream(log)));
		// A 25 ms delay keeps the timed case short; the 40 ms sleep must exceed it.
		m.ackDelayMs = 25;
		return m;
	}

	private AckFrame receive(AckManager m, long pktNum)
	{
		m.onPacketReceived(new ReceivedPacket(pktNum, true));
		return m.generateAckFrame(true);
	}

	@Test
	public void ackQueuedAndRanges() throws Exception
	{
		AckManager m = newManager();
		// first packet
		assertArrayEquals(new long[] {0, 0}, receive(m, 0).ackRanges);
		// one more waits for the timer, the second one sends
		assertNull(receive(m, 1));
		// Ranges are start, end pairs, highest first.
		assertArrayEquals(new long[] {0, 2}, receive(m, 2).ackRanges);
		assertNull(receive(m, 3));
		Thread.sleep(40);
		AckFrame timed = m.generateAckFrame(true);
		assertArrayEquals(new long[] {0, 3}, timed.ackRanges);
		// at least 40 ms in microseconds >> 3
		assertTrue(timed.ackDelay >= 40000 >> 3);
		// new gaps
		assertArrayEquals(new long[] {5, 5, 0, 3}, receive(m, 5).ackRanges);
		assertArrayEquals(new long[] {9, 9, 5, 5, 0, 3}, receive(m, 9).ackRanges);
		// a duplicate elicits nothing, a packet missing from the last ACK is acked at once
		assertNull(receive(m, 9));
		assertArrayEquals(new long[] {9, 9, 0, 5}, receive(m, 4).ackRanges);
		assertTrue(log.toString().contains("first packet"));

		// our ACK of [0, 5] was acknowledged
		m.logAckedPackets(new long[] {0, 5});
		assertEquals(1, m.ackRanges.getRanges().size());
		assertEquals(9, m.ackRanges.getLastRange().start);
	}

	@Test
	public void tooManyRangesTrimmed()
	{
		AckManager m = newManager();
		// Every even number from 0 to 2000 leaves 1001 one-packet ranges, more than one ACK holds.
		for (long pn = 0; pn <= 2000; pn += 2)
		{
			m.onPacketReceived(new ReceivedPacket(pn, true));
		}
		AckFrame ack = m.generateAckFrame(false);
		int count = ack.ackRanges.length / 2;
		assertTrue(count > 100 && count < 1001);
		assertEquals(2000, ack.getLargestAcked());
		// the lowest ranges are dropped from the set too
		assertEquals(count, m.ackRanges.getRanges().size());
		// The lowest range kept in the set is the last one in the frame.
		assertEquals(ack.ackRanges[ack.ackRanges.length - 1], m.ackRanges.getRanges().get(0).end);
	}
}
