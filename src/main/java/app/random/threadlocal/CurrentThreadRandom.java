/*
 * Returns the calling thread's ThreadLocalRandom on every call after a NullChecks null check. The
 * instance belongs to that thread and should not be passed to others.
 */
package app.random.threadlocal;

import app.random.RandomProvider;

import checks.NullChecks;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class CurrentThreadRandom extends RandomProvider {

    @Override
    public final Random nextRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkNotNullValue(current, "current(...)");
        return current;
    }
}
