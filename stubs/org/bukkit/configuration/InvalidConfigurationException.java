package org.bukkit.configuration;

/** Stand-in for the Bukkit API's error for a configuration file that is no valid YAML. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
