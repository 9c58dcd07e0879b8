package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for the Bukkit API's YAML configuration, parsed with SnakeYAML. Values are kept by their
 * dotted path ("a.b" for b inside a); a value of the wrong kind reads as the default.
 */
public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void load(File file) throws IOException, InvalidConfigurationException {
        String text = Files.readString(file.toPath());
        try {
            values.clear();
            Object root = new Yaml().load(text);
            // A top level that is not a map leaves the values empty, unlike Bukkit, which throws
            // InvalidConfigurationException.
            if (root instanceof Map) {
                flatten("", (Map<?, ?>) root);
            }
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(file + " is no valid YAML", e);
        }
    }

    private void flatten(String prefix, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String path = prefix + entry.getKey();
            if (entry.getValue() instanceof Map) {
                flatten(path + ".", (Map<?, ?>) entry.getValue());
            } else {
                values.put(path, entry.getValue());
            }
        }
    }

    /**
     * Only leaves are kept, so a section's path is never contained here, unlike Bukkit, where it
     * is.
     */
    public boolean contains(String path) {
        return values.containsKey(path);
    }

    public Object get(String path) {
        return values.get(path);
    }

    /**
     * A null value stays as a key here, unlike Bukkit, where setting null removes the path.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = values.get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0D);
    }

    public double getDouble(String path, double def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    public List<?> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<?>) value : null;
    }
}
