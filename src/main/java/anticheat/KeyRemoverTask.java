/*
 * Runnable that, when run, removes one name from the Settings object's pendingNames collection.
 */
package anticheat;

class KeyRemoverTask
implements Runnable {
    final Settings plugin;
    private final String name;

    KeyRemoverTask(Settings settings, String name) {
        this.plugin = settings;
        this.name = name;
    }

    @Override
    public void run() {
        this.plugin.pendingNames.remove(this.name);
    }
}
