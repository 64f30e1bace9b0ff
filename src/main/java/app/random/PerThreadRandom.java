/*
 * Hands out a Random on each call by reading it from randomHolder, null-checking it through
 * NullChecks, then casting it.
 */
package app.random;

import checks.NullChecks;

import java.util.Random;

public final class PerThreadRandom extends RandomProvider {

    public final RandomHolder randomHolder = new RandomHolder();

    @Override
    public final Random nextRandom() {
        Object obj = this.randomHolder.get();
        NullChecks.checkNotNullValue(obj, "get(...)");
        return (Random) obj;
    }
}
