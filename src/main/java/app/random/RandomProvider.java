/*
 * Hands out a java.util.Random for the calling thread.
 */
package app.random;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random nextRandom();
}
