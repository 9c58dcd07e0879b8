/*
 * Per-player check run on the scheduler against the levels map in Settings. A player not in
 * flaggedPlayers, or any player in alternate mode, gets decrease with 1.0 and nothing else. A
 * flagged player gets increase instead and may receive an alert. That player is passed to
 * Settings.flag once the level is above a configured limit, and the flag is then cleared.
 */
package anticheat;

import org.bukkit.entity.Player;

class SkillCostTask implements Runnable {
    final Settings manager;
    private final Player player;

    SkillCostTask(Settings manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        boolean altMode = Settings.altMode;

        // The unflagged path calls decrease with a step of 1.0 and returns, so it never alerts,
        // compares or clears flags.
        if (altMode || !this.manager.flaggedPlayers.contains(this.player.getName())) {
            this.manager.decrease(this.player.getName(), this.manager.levels, 1.0D);
            return;
        }

        this.manager.increase(this.player.getName(), this.manager.levels);
        if (this.manager.mainPlugin.alertReceivers.contains(this.player.getName())) {
            this.player.sendMessage(strings[2]);
        }

        // The level is read after increase, so the comparison uses the updated value.
        double balance = this.manager.levels.get(this.player.getName());
        double maxDrain = this.manager.config.getDouble(strings[1], true);
        // The comparison is strict: a balance equal to the limit does not flag the player.
        if (balance > maxDrain) {
            // strings[3] is passed twice, in the second and fourth argument positions.
            this.manager.flag(this.player, strings[4], strings[3], strings[0], strings[3]);
        }

        // Loops until contains is false, so every occurrence of the name is removed, even if the
        // collection holds duplicates.
        while (this.manager.flaggedPlayers.contains(this.player.getName())) {
            this.manager.flaggedPlayers.remove(this.player.getName());
        }
    }

    /**
     * Five decoded strings: entries 0, 3 and 4 go to flag, entry 1 is the config key of the limit,
     * and entry 2 is the alert text.
     */
    private static final String[] strings;

    static {
        String[] res = new String[5];
        String[] intern_me = res;
        int index = 0;
        int size = -1;
        String encrypted = "";

        decoding:
        while (true) {
            char[] input = encrypted.toCharArray();
            int key = 0;

            while (key < input.length) {
                input[key] = (char) (input[key] ^ (key % 5 == 1 ? 9 : (key % 5 == 2 ? 57 : (key % 5 == 3 ? 39 : (key % 5 == 0 ? 105 : 17)))));
                ++key;
            }

            String decrypted = (new String(input)).intern();
            // Size runs from -1 up to 3, writing index 0 first and then indexes 1 to 4 in order.
            // The loop is left right after index 4 is written.
            switch(size) {
                case 0:
                    intern_me[index] = decrypted;
                    intern_me = res;
                    index = 2;
                    encrypted = "";
                    size = 1;
                    break;
                case 1:
                    intern_me[index] = decrypted;
                    intern_me = res;
                    index = 3;
                    encrypted = "";
                    size = 2;
                    break;
                case 2:
                    intern_me[index] = decrypted;
                    intern_me = res;
                    index = 4;
                    encrypted = "";
                    size = 3;
                    break;
                case 3:
                    intern_me[index] = decrypted;
                    break decoding;
                default:
                    intern_me[index] = decrypted;
                    intern_me = res;
                    index = 1;
                    encrypted = "";
                    size = 0;
            }
        }
        strings = res;
    }
}
