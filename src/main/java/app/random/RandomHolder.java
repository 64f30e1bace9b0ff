/*
 * Holds each thread's own Random, made on the thread's first get().
 */
package app.random;

import java.util.Random;

public final class RandomHolder extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
