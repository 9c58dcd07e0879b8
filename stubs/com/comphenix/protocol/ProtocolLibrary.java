package com.comphenix.protocol;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/** Stand-in for ProtocolLib's entry point: one packet manager for each running stand-in server. */
public final class ProtocolLibrary {
    private static Server server;
    private static ProtocolManager manager;

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        if (server != Bukkit.getServer()) {
            server = Bukkit.getServer();
            manager = new ProtocolManager();
        }
        return manager;
    }
}
