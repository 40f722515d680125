/*
 * One shared SecureRandom for the JVM; getInstance always returns the instance created when the
 * class loads.
 */
package net.i2p.util;

import java.security.SecureRandom;

/** The one source of random numbers for the console: nonces and CSP values. */
public class RandomSource extends SecureRandom {
    private static final RandomSource _instance = new RandomSource();

    public static RandomSource getInstance() {
        return _instance;
    }
}
