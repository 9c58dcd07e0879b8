package org.bukkit.command;

/** Stand-in for the Bukkit API's CommandSender: whoever runs commands and receives messages. */
public interface CommandSender {
    String getName();

    void sendMessage(String message);
}
