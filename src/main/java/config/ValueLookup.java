package config;

import java.util.List;

/** Resolves a key set by level: the level-th entry of the list the data config holds under the key. */
public class ValueLookup {
    public Object resolve(String key, int level) {
        List<?> values = ConfigManager.dataConfig.getList(key);
        // A missing key, a negative level or a level past the list's end gives null.
        return values != null && level >= 0 && level < values.size() ? values.get(level) : null;
    }
}
