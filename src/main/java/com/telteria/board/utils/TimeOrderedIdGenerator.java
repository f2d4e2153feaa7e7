package com.telteria.board.utils;

import java.util.Random;

/**
 * Fancy ID generator that creates 20-character string identifiers with the following properties:
 * <p>
 * 1. They're based on timestamp so that they sort *after* any existing ids.
 * 2. They contain 72-bits of random data after the timestamp so that IDs won't collide with other clients' IDs.
 * 3. They sort *lexicographically* (so the timestamp is converted to characters that will sort properly).
 * 4. They're monotonically increasing.  Even if you generate more than one in the same timestamp, the
 * latter ones will sort after the former ones.  We do this by using the previous random bits
 * but "incrementing" them by 1 (only in the case of a timestamp collision).
 */
public class TimeOrderedIdGenerator {
    /**
     * Characters are in ascending ASCII order, so digit order matches string sort order.
     */
    private static final String alphabet = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastTimestamp = 0;
    private static final int[] counters = new int[12];

    /**
     * Generates the ID at a given time
     * @param timestamp Current millisecond timestamp
     * @return Time-ordered unique ID
     */
    synchronized public static String nextId(long timestamp) {
        // Compared before lastTimestamp is overwritten; synchronized keeps this and the counters
        // consistent across threads.
        boolean duplicateTime = timestamp == lastTimestamp;
        lastTimestamp = timestamp;

        char[] timeStampChars = new char[8];
        StringBuilder id = new StringBuilder(20);

        // Eight base-64 digits, most significant first; for example, 65 becomes "------00". A
        // negative timestamp gives a negative index and charAt throws.
        for (int i = 7; i >= 0; i--) {
            timeStampChars[i] = alphabet.charAt((int) (timestamp % 64));
            timestamp = timestamp / 64;
        }
        // Holds only for timestamps below 64^8; higher digits are otherwise dropped from the ID.
        assert timestamp == 0;
        id.append(timeStampChars);

        if (!duplicateTime) {
            // Twelve digits of 6 bits each give 72 random bits.
            for (int i = 0; i < 12; i++) {
                counters[i] = random.nextInt(64);
            }
        } else {
            // If the timestamp hasn't changed since last push, use the same random number, but increment it by 1.
            incrementCounters();
        }

        for (int i = 0; i < 12; i++) {
            id.append(alphabet.charAt(counters[i]));
        }
        assert id.length() == 20;

        return id.toString();
    }

    /** Increments the base-64 random counter by 1, carrying into higher digits */
    private static void incrementCounters() {
        // Adds one at the last digit with carry; all 63s wrap to all zeros.
        for (int i = 11; i >= 0; i--) {
            if (counters[i] != 63) {
                counters[i] = counters[i] + 1;
                return;
            } else {
                counters[i] = 0;
            }
        }
    }
}
