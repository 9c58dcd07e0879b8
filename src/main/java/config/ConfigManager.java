/*
 * Loads two YAML configurations, a main one and a data one, into static fields and answers typed
 * lookups that try the main configuration first and fall back to the data one. The constructor
 * resolves the plugin's data folder, builds both file paths and loads the files in order, main
 * before data. When a file is missing, or the manager is flagged initialized, the bundled resource
 * is saved to disk and then loaded. File names, log messages and a key suffix come from a string
 * table that a static block fills when the class loads.
 */
package config;

import anticheat.MainPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
	public static YamlConfiguration mainConfig;
	public static YamlConfiguration dataConfig;
	
	/**
	 * Indexed by fixed position: 0 and 2 name the main and data files, 3 is the fallback folder, 6
	 * and 7 are resource paths, 8 is a key suffix, and 1, 4 and 5 are log texts.
	 */
	private static final String[] strings;
	private static File configFile;
	private static File dataFile;
	public ValueLookup lookup;
	boolean initialized;
	
	static File dataFolder;
	public static boolean broken;

	public static boolean ready;
	public static InputStream configResource;
	public static InputStream dataResource;

	public ConfigManager() {
		boolean wasBroken = broken;
		initialized = false;
		try{
			// Any failure along this chain, for example a null plugin instance, drops to the
			// fallback folder instead of aborting construction.
			dataFolder = Bukkit.getServer().getPluginManager().getPlugin(MainPlugin.instance.getDescription().getName()).getDataFolder();
		}catch(Exception ez){
			dataFolder = new File(strings[3]);
		}
        configFile = new File(dataFolder, strings[0]);
        dataFile = new File(dataFolder, strings[2]);
        lookup = new ValueLookup();
        reloadAll();
        // When flowState is 0, broken keeps its value; otherwise it becomes the negation of the
        // value it had on entry.
        if(MainPlugin.flowState == 0) return;
        broken = !wasBroken;
    }
	
	public void reloadAll() {
		loadPrimary();
        loadSecondary();
    }
	
	public void loadPrimary() {
		loadFile(configFile, mainConfig, strings[0], false);
	}
	
	public void loadSecondary() {
		loadFile(dataFile, dataConfig, strings[2], true);
	}
	
	/**
	 * The config argument is only a local starting value, and any load error is printed rather
	 * than thrown, so a failed load can leave an empty or partly filled configuration in place.
	 */
	public void loadFile(File file, YamlConfiguration config, String resource, boolean secondary) {
		if (file.exists() && !initialized) {
	        config = new YamlConfiguration();
	        try {
	        	config.load(file);
	        } catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        } catch (InvalidConfigurationException e) {
	        	e.printStackTrace();
	        }
	        System.out.println(strings[5] + file.getAbsolutePath());   
	    } else {
	        // Write the bundled resource to disk, then load it
	        try{ 
	        	dataFolder.mkdirs();
	        	MainPlugin.instance.saveDefaultResource(resource);
	        	config = new YamlConfiguration();
	        	config.load(file);
	        }catch (Exception ex){
	        	System.out.println(strings[4]);
	        	ex.printStackTrace();
	        }
	    }
		// Java passes the reference by value, so reassigning config above does not touch the
		// static field; this write-back is what publishes the result.
		if(secondary) dataConfig = config;
		else mainConfig = config;
	}
	
	public static void main(String[] args){
		configResource = MainPlugin.class.getResourceAsStream(strings[7]);
        dataResource = MainPlugin.class.getResourceAsStream(strings[6]);
		new ConfigManager();
	}
	
	/**
	 * Copies in 1024-byte chunks; read or write errors are printed, not rethrown, but failing to
	 * open the output file throws. Both streams are closed in every case.
	 */
	private static void copyStream(InputStream input, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try{
	        byte[] buf = new byte[1024];
	        int len;
	        while((len=input.read(buf)) != -1){
	            out.write(buf,0,len);
	        }
        }
        catch(Exception e) {
        	System.out.println(strings[1]);
        	e.printStackTrace();
        }finally{
	        if(input != null) input.close();
	        out.close();
        }
	}
	
	/**
	 * Reloads the existing objects in place, so both must already be non-null. It stops at the
	 * first failure, so a bad main file leaves the data file unreloaded.
	 */
	public boolean loadAll() {
		try {
			mainConfig.load(configFile);
			dataConfig.load(dataFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public Object getValue(String key, boolean up) {
		if(mainConfig.contains(key)) return mainConfig.get(key);
		if(up){
			// lastIndexOf("") returns key.length(), so for "a.b" split is 3, parts[0] is "a.b" and
			// parts[1] is empty; levelKey is the whole key plus the suffix.
			final int split = key.lastIndexOf("");
			final String[] parts = { key.substring(0,split), key.substring(split) };
			final String levelKey = parts[0] + strings[8];
			if(mainConfig.contains(levelKey)){
				int level = mainConfig.getInt(levelKey);
				return lookup.resolve(key, level);
			}
		}
		return null;
	}
	
	public boolean getBoolean(String key) {
		Object o = getValue(key, false);
		// A non-Boolean value under this key in the main configuration throws ClassCastException
		// rather than falling back.
		return o != null ? (Boolean) o : dataConfig.getBoolean(key);
	}
	
	public boolean getBoolean(String key, boolean def) {
		Object o = getValue(key, false);
		return o != null ? (Boolean) o : dataConfig.getBoolean(key, def);
	}
	public String getString(String key){
		return getString(key, false);
	}
	public String getString(String key, String def){
		return getString(key, def, false);
	}
	/*
	 * No default: returns null if the key doesn't exist
	 */
	public Object getRaw(String key){
		return dataConfig.get(key);
	}
	
	public double getDouble(String key){
		return getDouble(key, false);
	}
	
	public double getDouble(String key, double def){
		return getDouble(key, def, false);
	}
	
	public int getInt(String key){
		return getInt(key, false);
	}
	
	public int getInt(String key, int def){
		return getInt(key, def, false);
	}
	
	public long getLong(String key){
		return getLong(key, false);
	}
	
	public long getLong(String key, long def){
		return getLong(key, def, false);
	}
	
	public boolean hasKey(String key){
		Object o = getValue(key, false);
		return o != null ? true : dataConfig.contains(key);
	}
	
	public String getString(String key, boolean up) {
		Object o = getValue(key, up);
		return (o != null ? (String) o : dataConfig.getString(key));
	}
	
	public String getString(String key, String def, boolean up) {
		Object o = getValue(key, up);
		return (o != null ? (String) o : dataConfig.getString(key, def));
	}
	
	public double getDouble(String key, boolean up) {
		Object o = getValue(key, up);
		// An Integer is widened to double, so 3 becomes 3.0; any other non-Double type throws
		// ClassCastException.
		if(o != null) return o instanceof Integer ? ((Integer)o).intValue() : (Double) o;
		else return dataConfig.getDouble(key);
	}
	
	public double getDouble(String key, double def, boolean up) {
		Object o = getValue(key, up);
		if(o != null) return o instanceof Integer ? ((Integer)o).intValue() : (Double) o;
		else return dataConfig.getDouble(key, def);
	}
	
	public int getInt(String key, boolean up) {
		Object o = getValue(key, up);
		// A Double is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
		if(o != null) return o instanceof Double ? ((Double)o).intValue() : (Integer) o;
		else return dataConfig.getInt(key);
	}
	
	public int getInt(String key, int def, boolean up) {
		Object o = getValue(key, up);
		if(o != null) return o instanceof Double ? ((Double)o).intValue() : (Integer) o;
		else return dataConfig.getInt(key, def);
	}
	
	public long getLong(String key, boolean up) {
		Object o = getValue(key, up);
		// Accepts any Number, so both Integer and Double values convert; a Double loses its
		// fraction.
		if(o != null) return ((Number) o).longValue();
		else return dataConfig.getLong(key);
	}
	
	public long getLong(String key, long def, boolean up) {
		Object o = getValue(key, up);
		if(o != null) return ((Number) o).longValue();
		else return dataConfig.getLong(key, def);
	}

	// Strings are stored XOR-encoded and decoded once at class load
	static {
		// ready is set only after every entry is decoded, so it marks a complete table.
		final String[] encoded = { "", "", "", "", "", "", "", "", "" };
		final String[] decoded = new String[encoded.length];
		for(int n = 0; n < encoded.length; n++){
			decoded[n] = decode(encoded[n]);
		}
		strings = decoded;
		ready = true;
	}

	/**
	 * Each character is XORed with one of five fixed keys chosen by its position mod 5; for
	 * example, position 6 uses the case-1 key. Applying the same routine twice restores the input.
	 */
	private static String decode(String s){
		final char[] chars = s.toCharArray();
		for(int n = 0; n < chars.length; n++){
			int key;
			switch(n % 5){
			case 0:
				key = 15;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 71;
			}
			chars[n] = (char)(chars[n] ^ key);
		}
		// Interning returns the canonical pooled instance, so equal decoded strings share one
		// object.
		return new String(chars).intern();
	}
}
