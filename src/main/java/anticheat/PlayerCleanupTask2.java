/*
 * Finishes a player's pending state in Settings. It takes the name out of pendingPlayers, stops
 * and drops the player's tracker, and clears playerStates. Along the way it sends decoded messages
 * to players listed in noticeReceivers. If the name is back in pendingPlayers after the tracker is
 * stopped, the state is kept. In alternate mode, only the pendingPlayers removal and the second
 * message run.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerCleanupTask2 implements Runnable {
    final Settings manager;
    private final Player player;

    PlayerCleanupTask2(Settings manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        boolean altMode = Settings.altMode;
        // Removal comes first, so the later contains check is true only if the name was added back
        // after this line.
        this.manager.pendingPlayers.remove(this.player.getName());
        boolean notify = this.manager.mainPlugin.noticeReceivers.contains(this.player.getName());

        if (!altMode) {
            if (notify) {
                this.player.sendMessage(strings[0]);
            }

            // The tracker is stopped even when the player has been queued again; in that case only
            // the state removal below is skipped.
            if (this.manager.trackers.containsKey(this.player.getName())) {
                this.manager.trackers.get(this.player.getName()).stop();
            }

            // the player was queued again, keep the state
            if (this.manager.pendingPlayers.contains(this.player.getName())) {
                return;
            }

            this.manager.playerStates.remove(this.player.getName());
            this.manager.trackers.remove(this.player.getName());
            // Membership is read again after stop(), so the final message follows the receivers
            // list as it is at that point.
            notify = this.manager.mainPlugin.noticeReceivers.contains(this.player.getName());
        }

        if (notify) {
            this.player.sendMessage(strings[1]);
        }
    }

    /**
     * Two messages: index 0 is sent before the tracker is stopped, and index 1 after the state is
     * cleared.
     */
    private static final String[] strings;

    static {
        String[] res = new String[2];
        String[] intern_me = res;
        int index = 0;
        int size = -1;
        String encrypted = "";

        decoding:
        while (true) {
            char[] input = encrypted.toCharArray();
            int key = 0;

            while (key < input.length) {
                input[key] = (char) (input[key] ^ (key % 5 == 1 ? 89 : (key % 5 == 2 ? 94 : (key % 5 == 3 ? 125 : (key % 5 == 0 ? 58 : 39)))));
                ++key;
            }

            String decrypted = (new String(input)).intern();
            // Size -1 decodes the first entry into index 0. Size 0 then decodes the second entry
            // into index 1 and leaves the loop, using the same five-step XOR pattern with other
            // key values.
            switch(size) {
                case 0:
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
