package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import RentaVel.DragBackEvent;
import RentaVel.ViolationEvent;

/**
 * Stand-in host: does the server's part of starting the plug-in named by plugin.yml, lets two
 * players play a few seconds (Alice walks; Mallory sends a far position and flies up) and prints
 * what the plug-in did.
 */
public class Host implements Listener {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        World world = server.createWorld("world");
        for (int x = -8; x < 24; x++) {
            for (int z = -8; z < 24; z++) {
                world.setType(x, 63, z, Material.GRASS_BLOCK);
                world.setType(x, 62, z, x % 5 == 0 ? Material.DIAMOND_ORE : Material.STONE);
            }
        }
        PluginManager manager = server.getPluginManager();
        for (String other : List.of("ProtocolLib", "Heroes", "Magic", "CrackShot", "mcMMO")) {
            // These plug-ins are bare JavaPlugin objects with no data folder, and they are never
            // enabled, so isEnabled gives false for them, whereas a server enables each plug-in it
            // loads.
            manager.loadPlugin(new PluginDescriptionFile(other, "stand-in", null), null);
        }
        PluginDescriptionFile description = PluginDescriptionFile.read(Host.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = manager.loadPlugin(description, new File("target/host/plugins/" + description.getName()));
        manager.enablePlugin(plugin);
        manager.registerEvents(new Host(), manager.getPlugin("Magic"));
        System.out.println("Enabled " + description.getName() + " " + description.getVersion() + " (" + description.getMain() + ")");
        for (Class<? extends Event> event : List.of(PlayerMoveEvent.class, BlockBreakEvent.class,
                org.bukkit.event.entity.EntityDeathEvent.class, org.bukkit.event.inventory.InventoryCreativeEvent.class,
                com.herocraftonline.heroes.api.events.SkillUseEvent.class,
                com.elmakers.mine.bukkit.api.event.CastEvent.class,
                com.shampaggon.crackshot.events.WeaponShootEvent.class)) {
            HandlerList list = (HandlerList) event.getMethod("getHandlerList").invoke(null);
            for (HandlerList.RegisteredListener handler : list.getRegisteredListeners()) {
                System.out.println("  listener: " + handler.listener.getClass().getSimpleName() + " on " + event.getSimpleName());
            }
        }
        ProtocolManager protocol = ProtocolLibrary.getProtocolManager();
        for (PacketAdapter adapter : protocol.getPacketListeners()) {
            System.out.println("  packet adapter: " + adapter.getClass().getSimpleName() + " on " + adapter.getTypes());
        }
        for (BukkitScheduler.Task task : server.getScheduler().getPendingTasks()) {
            System.out.println("  task: " + task.runnable.getClass().getSimpleName() + " every " + task.period + " ticks");
        }

        Player alice = server.addPlayer("Alice", new Location(world, 0.5, 64, 0.5));
        Player mallory = server.addPlayer("Mallory", new Location(world, 8.5, 64, 8.5));
        mallory.setPing(120);
        for (int second = 0; second < 4; second++) {
            PacketContainer jump = new PacketContainer(PacketType.Play.Client.POSITION);
            jump.getDoubles().write(0, 40.5).write(1, 64.0).write(2, 40.5);
            System.out.println("Mallory's position packet 32 blocks away passed: " + protocol.receiveClientPacket(mallory, jump));
            for (int tick = 0; tick < 20; tick++) {
                if (tick % 4 == 0) {
                    server.movePlayer(alice, alice.getLocation().add(0.2, 0, 0));
                }
                if (second == 1 || second == 2) {
                    server.movePlayer(mallory, mallory.getLocation().add(0, 0.5, 0));
                }
                server.advance(1);
            }
        }
        mallory.setGameMode(GameMode.CREATIVE);
        BlockBreakEvent breakEvent = new BlockBreakEvent(world.getBlockAt(8, 63, 8), mallory);
        manager.callEvent(breakEvent);
        System.out.println("Mallory's creative block break cancelled: " + breakEvent.isCancelled());
        server.advance(20);
        manager.disablePlugin(plugin);
        System.out.println("Disabled " + description.getName() + "; tasks left: " + server.getScheduler().getPendingTasks().size());
        for (Player player : List.of(alice, mallory)) {
            System.out.println(player.getName() + " at " + player.getLocation() + ", health " + player.getHealth()
                    + ", messages " + player.messages + ", packets " + player.packets.size());
        }
        System.out.println("Console: " + server.log);
    }

    @EventHandler
    public void onViolation(ViolationEvent event) {
        System.out.println("  violation: " + event.getPlayer().getName() + " caught " + event.getAmountOfTimesCaught()
                + " times, ping " + event.getNMSPing() + " (estimated " + event.getPingAccountingPing() + ")");
    }

    @EventHandler
    public void onDragBack(DragBackEvent event) {
        System.out.println("  set-back: " + event.getPlayer().getName() + " from " + event.getFrom() + " to " + event.getTo());
    }
}
