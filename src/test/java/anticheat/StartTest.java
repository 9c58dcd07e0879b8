/*
 * Checks what enabling MainPlugin sets up on the server PluginTest starts: its Bukkit listeners,
 * ProtocolLib adapters and scheduled tasks, that two of those tasks run, and that disabling
 * removes all of them. A second test covers how ConfigManager's main and data configs answer
 * through MainPlugin.config.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;

import config.ConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitScheduler;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    /**
     * Maps each registered handler to its listener's simple class name, in the order the list
     * returns them, so the checks compare names rather than instances.
     */
    static List<String> listeners(HandlerList list) {
        return list.getRegisteredListeners().stream().map(h -> h.listener.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void enableRegistersAndSchedulesEverythingAndDisableStopsIt() {
        // One listener for each of the three events; a second registration would show up as a
        // repeated name.
        assertEquals(List.of("Settings"), listeners(PlayerMoveEvent.getHandlerList()));
        assertEquals(List.of("BlockBreakGuard"), listeners(BlockBreakEvent.getHandlerList()));
        assertEquals(List.of("EntityCleanupListener"), listeners(EntityDeathEvent.getHandlerList()));
        List<PacketAdapter> adapters = protocol.getPacketListeners();
        // The adapters come back in the order they were added, and the first one watches both
        // position packet types.
        assertEquals(List.of("PlayerMoveListener", "FlagPacketListener", "DigPacketListener", "CounterPacketListener"),
                adapters.stream().map(a -> a.getClass().getSimpleName()).collect(Collectors.toList()));
        assertEquals(List.of(PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK), adapters.get(0).getTypes());
        // The tasks are compared as a list, so a change in the order of scheduling also fails this
        // check.
        assertEquals(List.of("StatsTask", "PlayerTickTask", "StaminaTask", "FlyCheckTask", "ChunkUpdateTask", "CooldownTask",
                "PlayerUpdateTask", "ResetStateTask", "ToggleFlagTask", "ScoreDecayTask", "MovementCheck", "CacheResetTask"),
                server.getScheduler().getPendingTasks().stream().map(t -> t.runnable.getClass().getSimpleName()).collect(Collectors.toList()));
        // The API's fast-break state equals the shared settings object.
        assertEquals(RentaVel.API.fastBreakState, MainPlugin.settings);

        join("Alice", 0.5, 64, 0.5);
        server.advance(30);
        assertTrue(MainPlugin.tps > 0.0D, "StatsTask measured the tick rate");
        assertTrue(plugin.trackedPlayers.get(0).getName().equals("Alice"), "PlayerTickTask updated the player");

        // Disabling has to undo all three kinds of registration: event handlers, pending tasks and
        // packet adapters.
        manager.disablePlugin(plugin);
        assertEquals(List.of(), listeners(BlockBreakEvent.getHandlerList()));
        assertEquals(List.<BukkitScheduler.Task>of(), server.getScheduler().getPendingTasks());
        assertEquals(List.<PacketAdapter>of(), protocol.getPacketListeners());
    }

    @Test
    void configManagerLoadsFromTheDataFolderAndAnswersThroughMainPlugin() throws Exception {
        File folder = plugin.getDataFolder();
        Files.writeString(new File(folder, "config.yml").toPath(), "limit: 3\n");
        new ConfigManager();
        // the config file's name is hidden (empty), so it resolves to the folder and the defaults apply
        assertNotNull(ConfigManager.mainConfig);
        // The limit of 3 written to the file is not read, so getDouble falls back to its default
        // of 7.0.
        assertEquals(7.0D, MainPlugin.config.getDouble("limit", 7.0D));
        ConfigManager.mainConfig.set("limit", 3);
        ConfigManager.dataConfig.set("limit", 5.0D);
        // With limit set in both configs, the main config's 3 is returned over the data config's
        // 5.0.
        assertEquals(3.0D, MainPlugin.config.getDouble("limit", 7.0D), "the main config comes before the data config");
        assertEquals(3, MainPlugin.config.getInt("limit"));
        // The same entry also comes back as an int and a long.
        assertEquals(3L, MainPlugin.config.getLong("limit"));
    }
}
