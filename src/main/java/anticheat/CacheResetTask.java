/*
 * Clears the shared settings cache when run, but only once more than twice settings.interval has
 * passed since the last clear, as measured by System.nanoTime.
 */
package anticheat;

class CacheResetTask implements Runnable {

    long lastRun;
    final Settings settings;

    CacheResetTask(Settings settings) {
        this.settings = settings;
        this.lastRun = 0L;
    }

    @Override
    public void run() {
        long now = System.nanoTime();
        if (now > lastRun + settings.interval * 2L) {
            settings.cache.clear();
            lastRun = System.nanoTime();
        }
    }
}
