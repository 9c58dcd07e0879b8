package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for a plug-in's plugin.yml: its name, version, main class and the plug-ins it can use. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<?> softDepend;

    public PluginDescriptionFile(String name, String version, String main) {
        this(name, version, main, List.of());
    }

    private PluginDescriptionFile(String name, String version, String main, List<?> softDepend) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.softDepend = softDepend;
    }

    /** Reads a plugin.yml. */
    public static PluginDescriptionFile read(InputStream in) {
        Map<?, ?> yaml = new Yaml().load(in);
        Object soft = yaml.get("softdepend");
        // A missing key becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException for a missing name, version or main.
        return new PluginDescriptionFile(String.valueOf(yaml.get("name")), String.valueOf(yaml.get("version")),
                String.valueOf(yaml.get("main")), soft instanceof List ? (List<?>) soft : List.of());
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<?> getSoftDepend() {
        return softDepend;
    }
}
