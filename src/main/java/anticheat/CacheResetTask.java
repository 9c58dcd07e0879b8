package anticheat;

class CacheResetTask implements Runnable {

    long lastRun;
    final Settings config;

    CacheResetTask(Settings config) {
        this.config = config;
        this.lastRun = 0L;
    }

    @Override
    public void run() {
        long now = System.nanoTime();
        if (now > lastRun + config.interval * 2L) {
            config.cache.clear();
            lastRun = System.nanoTime();
        }
    }
}
