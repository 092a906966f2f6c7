// Stand-in for truetime-android 3.x com.instacart.library.truetime.TrueTime (no time server here):
// it gives the device clock once initialize() has run.
package com.instacart.library.truetime;

import java.io.IOException;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile boolean _initialized;

    public static TrueTime build() {
        return INSTANCE;
    }

    public void initialize() throws IOException {
        _initialized = true;
    }

    public static boolean isInitialized() {
        return _initialized;
    }

    /**
     * Throws IllegalStateException before initialize(), as the library does.
     */
    public static Date now() {
        if (!_initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date();
    }
}
