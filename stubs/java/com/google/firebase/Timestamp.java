/* Stand-in for Firebase Timestamp: a point in time as seconds and nanoseconds since 1970. */
package com.google.firebase;

public class Timestamp {

    private final long seconds;
    private final int nanoseconds;

    /**
     * No range checks; Firebase rejects out-of-range values.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public long getSeconds() {
        return seconds;
    }
}
