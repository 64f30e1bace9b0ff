/*
 * Chooses the shared provider once, at class load. PlatformVersion API levels below 34 get
 * PerThreadRandom, and everything else gets CurrentThreadRandom, including a null level.
 */
package app.random;

import app.random.threadlocal.CurrentThreadRandom;

import platform.PlatformVersion;

public abstract class RandomSource {

    public static final RandomProvider random;

    static {
        Integer apiLevel = PlatformVersion.apiLevel;
        random = apiLevel != null && apiLevel.intValue() < 34 ? new PerThreadRandom() : new CurrentThreadRandom();
    }

    public RandomSource() {}

    public RandomSource(int i) {}
}
