/*
 * Parses once, in the constructor, into a TreeMap keyed by start time in milliseconds. Each lookup
 * is then a floorEntry search rather than a rescan of the text.
 */
package com.selvoro.subtitleparser;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a whole SubRip (.srt) text and answers the cue shown at a time: from its start, inclusive,
 * to its end, exclusive. The same cue always gives the same String instance.
 */
public class SRTParser {

    /**
     * Matches the start and end times, allowing a comma or a dot before the milliseconds, and
     * skips the rest of that line. The text is the run of non-empty lines that follows, up to the
     * blank line.
     */
    private static final Pattern CUE = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+) *--> *(\\d+):(\\d+):(\\d+)[,.](\\d+)[^\\n]*\\n((?:[^\\n]+\\n?)*)");

    private static final class Cue {
        final int end;
        final String text;

        Cue(int end, String text) {
            this.end = end;
            this.text = text;
        }
    }

    private final TreeMap<Integer, Cue> cues = new TreeMap<Integer, Cue>();

    public SRTParser(String srt) {
        // Carriage returns are dropped first, so CRLF files match the \n-only pattern.
        Matcher m = CUE.matcher(srt.replace("\r", ""));
        while (m.find()) {
            // Cues with the same start replace each other, and the later one wins.
            cues.put(millis(m, 1), new Cue(millis(m, 5), m.group(9).trim()));
        }
    }

    private static int millis(Matcher m, int group) {
        // Example: 01:02:03,450 gives 3600000 + 120000 + 3000 + 450 = 3723450.
        return Integer.parseInt(m.group(group)) * 3600000 + Integer.parseInt(m.group(group + 1)) * 60000
                + Integer.parseInt(m.group(group + 2)) * 1000 + Integer.parseInt(m.group(group + 3));
    }

    /**
     * @return the text of the cue covering positionMs, or null between cues.
     */
    public String getByTime(int positionMs) {
        Map.Entry<Integer, Cue> cue = cues.floorEntry(positionMs);
        // Example: a cue from 1000 to 2500 answers 2499 but not 2500. A position before the first
        // cue has no floor entry and also gives null.
        return cue != null && positionMs < cue.getValue().end ? cue.getValue().text : null;
    }
}
