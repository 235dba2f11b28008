/*
 * Checks SRTParser.getByTime against two cues written with CRLF line ends, the second of which
 * spans two lines.
 */
package com.selvoro.subtitleparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SRTParserTest {

	private final SRTParser parser = new SRTParser("1\r\n00:00:01,000 --> 00:00:04,000\r\nUm\r\n\r\n"
			+ "2\r\n00:01:05,500 --> 01:00:00,000\r\nDois\r\nlinhas\r\n");

	@Test
	public void cueCoversItsStartButNotItsEnd() {
		// Times are in ms: cue 1 covers 1000 to 3999, and cue 2 runs from 65500 (00:01:05,500) up
		// to its end at 3600000. Each end itself gives null, as does the gap between cues, and the
		// CRLF between cue 2's lines comes back as \n.
		assertNull(parser.getByTime(999));
		assertEquals("Um", parser.getByTime(1000));
		assertEquals("Um", parser.getByTime(3999));
		assertNull(parser.getByTime(4000));
		assertNull(parser.getByTime(65499));
		assertEquals("Dois\nlinhas", parser.getByTime(65500));
		assertNull(parser.getByTime(3600000));
		// the same cue gives the same instance (SubtitleController compares references)
		assertSame(parser.getByTime(1000), parser.getByTime(2000));
	}
}
