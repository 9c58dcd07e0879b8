package anticheat;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import config.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import RentaVel.DragBackEvent;
import RentaVel.ViolationEvent;

/**
 * Starts the plug-in in the stand-in server as the host example does: a world with a stone floor
 * at y 63 (players stand at y 64), the other plug-ins loaded, and a listener of another plug-in
 * that keeps the violation and set-back events.
 */
abstract class PluginTest implements Listener {
    Server server;
    World world;
    PluginManager manager;
    MainPlugin plugin;
    ProtocolManager protocol;
    final List<ViolationEvent> violations = new ArrayList<ViolationEvent>();
    final List<DragBackEvent> setBacks = new ArrayList<DragBackEvent>();

    @BeforeEach
    void start() throws Exception {
        start("ProtocolLib", "Heroes", "Magic", "CrackShot", "mcMMO");
    }

    void start(String... others) throws Exception {
        // These statics outlive a test in the same JVM, so each test clears them before its server
        // starts.
        MainPlugin.casters.clear();
        MainPlugin.exemptPlayers.clear();
        MainPlugin.violationLevels.clear();
        MainPlugin.tps = 0.0D;
        MainPlugin.tpsRatio = 0.0D;
        server = new Server();
        world = server.createWorld("world");
        // A stone floor over x and z from -16 to 31, which covers chunks -1 to 1 and the players
        // joined near the origin.
        for (int x = -16; x < 32; x++) {
            for (int z = -16; z < 32; z++) {
                world.setType(x, 63, z, Material.STONE);
            }
        }
        manager = server.getPluginManager();
        // The other plug-ins are loaded before the plug-in is enabled, so they are present during
        // its enable.
        for (String other : others) {
            manager.loadPlugin(new PluginDescriptionFile(other, "stand-in", null), null);
        }
        PluginDescriptionFile description = PluginDescriptionFile.read(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (MainPlugin) manager.loadPlugin(description, new File("target/test-plugins/" + description.getName()));
        manager.enablePlugin(plugin);
        // The Observer plug-in registered here is the owner that ViolationsTest.observe looks up
        // by name.
        manager.registerEvents(this, manager.loadPlugin(new PluginDescriptionFile("Observer", "stand-in", null), null));
        protocol = ProtocolLibrary.getProtocolManager();
    }

    @AfterEach
    void stop() {
        // A test may already have disabled the plug-in, and this check avoids disabling it a
        // second time.
        if (plugin.isEnabled()) {
            manager.disablePlugin(plugin);
        }
    }

    Player join(String name, double x, double y, double z) {
        return server.addPlayer(name, new Location(world, x, y, z));
    }

    /** Every config key is the hidden empty string, so this is the value every config read finds. */
    void setConfig(Object value) {
        ConfigManager.dataConfig.set("", value);
    }

    @EventHandler
    public void onViolation(ViolationEvent event) {
        violations.add(event);
    }

    @EventHandler
    public void onDragBack(DragBackEvent event) {
        setBacks.add(event);
    }
}
