package org.bukkit.command;

import org.bukkit.Server;

/** Stand-in for the server console: its messages go to the server's log. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        server.log(message);
    }
}
