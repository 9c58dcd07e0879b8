/*
 * Finds which block a ray hits in a Bukkit world, for four uses: along a player's line of sight, a
 * short distance straight down for a floor block or support check, and between two given points. A
 * RayTrace instance must be created before any static method is called, because the constructor
 * fills the shared static fields that every method reads. When the Bukkit World type has a ray
 * trace method taking a Location, a Vector and a double, the constructor stores it and sets
 * directRayTrace, and each method uses it. Otherwise the constructor loads server classes by
 * reflection, and each method builds start and end points, calls the world handle's ray trace and
 * turns the hit into a Location or Block. checkBlockBelow and hasLineOfSight also record the hit
 * block's material in the shared lastMaterial field.
 */
package raytrace;

import anticheat.MainPlugin;
import anticheat.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * All state is static, so the instance does nothing beyond running the constructor's setup;
 * creating a second instance repeats the probing and overwrites the same fields.
 */
public class RayTrace {

	/** Server implementation class of the Bukkit world. */
	static Class<?> craftWorldClass;
	/** Class of the world handle; used to look up its ray trace method. */
	static Class<?> vec3Class;
	/** Class of the ray trace result. */
	static Class<?> entityClass;
	/** Block position class; provides the coordinate getters. */
	static Class<?> blockPosClass;
	/** Vector class used for the start and end points of a ray trace. */
	static Class<?> vec3dClass;
	/** Left null if the class cannot be loaded. */
	static Class<?> optionalClass;
	/** Class providing the method that turns a hit into a Block. */
	static Class<?> blockHelperClass;
	/** Creates a start or end point from three doubles. */
	static Constructor<?> vec3dConstructor;
	/** Parameter types of the world handle's ray trace method. */
	static Class<?>[] vec3dParamTypes;
	/** Parameter types of the Bukkit world ray trace method. */
	static Class<?>[] worldRayParamTypes;
	/** Parameter types of blockHelperMethod. */
	static Class<?>[] blockHelperParamTypes;
	/** Resolves a ray trace hit to a Block. */
	static Method blockHelperMethod;
	/** Gets the block position of a ray trace result. */
	static Method handleMethod;
	/** Used to get the x-coordinate of a block position. */
	static Method blockXMethod;
	/** Used to get the y-coordinate of a block position. */
	static Method blockYMethod;
	/** Used to get the z-coordinate of a block position. */
	static Method blockZMethod;
	/** When set, hits are converted to blocks through their coordinates instead of blockHelperMethod. */
	static boolean legacyMode = false;
	
	/** Set when the Bukkit world offers ray tracing itself. */
	public static boolean directRayTrace = false;
	/**
	 * Assigned only when the constructor's lookup succeeds; it is called with a start Location, a
	 * direction Vector and a maximum distance as a double.
	 */
	static Method worldRayTraceMethod = null;
	/**
	 * Unit vector pointing straight down, passed as the direction by findFloorBlock and
	 * checkBlockBelow when directRayTrace is set.
	 */
	static Vector downDirection = new Vector(0, -1, 0);
	
	/**
	 * Material class of the block hit by the most recent successful checkBlockBelow or
	 * hasLineOfSight call; shared by all callers and left unchanged when a trace misses or fails.
	 */
	public static PlantType lastMaterial = null;
	public static PlantType pendingMaterial = null;
	
	/**
	 * Probes for the Bukkit ray trace first and returns as soon as it is found, so in that case
	 * none of the reflective fields are filled and only the direct paths can be used.
	 */
	public RayTrace() {
		try {
			worldRayParamTypes = new Class<?>[]{Location.class, Vector.class, double.class};
			worldRayTraceMethod = World.class.getMethod(decrypt(19), worldRayParamTypes);
			System.out.println(decrypt(6));
			directRayTrace = true;
			return;
		} catch (NoSuchMethodException e1) {
			// A missing method sends setup on to the reflective path below, so directRayTrace
			// stays false.
			System.out.println(decrypt(13));
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		try {
			// Each class name is built from a fixed prefix, the server version string from
			// MainPlugin.versionInfo and a fixed suffix, then passed through
			// ReflectionUtil.resolveName; a failure jumps to the outer catch and leaves every
			// later field null.
			craftWorldClass = Class.forName(ReflectionUtil.resolveName(decrypt(10) + MainPlugin.versionInfo.getVersion() + decrypt(8)));
			vec3Class = Class.forName(ReflectionUtil.resolveName(decrypt(12) + MainPlugin.versionInfo.getVersion() + decrypt(20)));
			entityClass = Class.forName(ReflectionUtil.resolveName(decrypt(12) + MainPlugin.versionInfo.getVersion() + decrypt(15)));
			try {
				// Up to three name hints are tried in turn for the block position getter; only the
				// third failure escapes, and it goes to the outer catch like the class lookups.
				handleMethod = entityClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], "", entityClass), new Class<?>[0]);
			} catch (NoSuchMethodException e) {
				try {
					handleMethod = entityClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(9), entityClass), new Class<?>[0]);
				} catch (NoSuchMethodException e2) {
					handleMethod = entityClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(14), entityClass), new Class<?>[0]);
				}
			}
			blockPosClass = Class.forName(ReflectionUtil.resolveName(decrypt(12) + MainPlugin.versionInfo.getVersion() + decrypt(7)));
			vec3dClass = Class.forName(ReflectionUtil.resolveName(decrypt(12) + MainPlugin.versionInfo.getVersion() + decrypt(18)));
			vec3dConstructor = vec3dClass.getConstructor(double.class, double.class, double.class);
			vec3dParamTypes = new Class<?>[]{vec3dClass, vec3dClass};
			try {
				// A missing class here is swallowed, leaving optionalClass and
				// blockHelperParamTypes null; the trace methods check optionalClass and then take
				// the coordinate path instead of the helper.
				optionalClass = Class.forName(ReflectionUtil.resolveName(decrypt(12) + MainPlugin.versionInfo.getVersion() + decrypt(17)));
				blockHelperParamTypes = new Class<?>[]{optionalClass, blockPosClass};
			} catch (ClassNotFoundException e) {
			}
			// Loaded even when optionalClass is missing; if this or a coordinate getter lookup
			// fails, the getters after it stay null and the coordinate path cannot work.
			blockHelperClass = Class.forName(ReflectionUtil.resolveName(decrypt(10) + MainPlugin.versionInfo.getVersion() + decrypt(16)));
			blockXMethod = blockPosClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(11), blockPosClass), new Class<?>[0]);
			blockYMethod = blockPosClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(5), blockPosClass), new Class<?>[0]);
			blockZMethod = blockPosClass.getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(21), blockPosClass), new Class<?>[0]);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Trace the line of sight of a specified player.
	 * @param player The player that the ray trace is casted from.
	 * @param distance The maximum distance to cast the ray trace.
	 * @return If the ray trace intersects with a block before the maximum
	 * 		distance is reached, return the coordinates of the position
	 * 		returned by ray trace. Otherwise, return null.
	 */
	@SuppressWarnings("unchecked")
	public static Location rayTraceFromPlayer(Player player, int distance) {
		// Start point is the player's eye position: their location raised by the eye height.
		Location eyeLocation = player.getLocation().add(0, player.getEyeHeight(), 0);
		Vector startPosition = eyeLocation.toVector();
		// The direction is scaled to the requested length, so the end point lies distance blocks
		// away; looking along +x from (0, 65.6, 0) with distance 5 gives an end of (5, 65.6, 0).
		Vector direction = eyeLocation.getDirection().normalize().multiply(distance);
		Vector endPosition = startPosition.clone().add(direction);
		
		// In the direct path the scaled direction and the distance both go to the Bukkit method;
		// the getters on the result are looked up by name on every call.
		if (directRayTrace) {
			try {
				Object result = MainPlugin.invoke(worldRayTraceMethod, eyeLocation.getWorld(), new Object[]{eyeLocation, direction, (double)distance});
				// Three cases mean "no hit" and return null: no result, no hit value on the
				// result, or no vector from it.
				if (result == null) return null;
				
				Method getHitVecMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(4), result.getClass()));
				if (MainPlugin.invoke(getHitVecMethod, result) == null) return null;
				
				Method toVectorMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(1), result.getClass()));
				Vector rayTracedLocation = (Vector) MainPlugin.invoke(toVectorMethod, result);
				
				if (rayTracedLocation == null) return null;
				// Returns the exact hit point, whereas the reflective path below returns whole
				// block coordinates.
				return new Location(player.getWorld(), rayTracedLocation.getX(), rayTracedLocation.getY(), rayTracedLocation.getZ());
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// Reached only after an exception was printed.
			return null;
		}
		
		Location rayTracedLocation = null;
		Object vec3dStart = null, vec3dEnd = null;
		Object nmsWorld = null;
		Object rayTrace = null;
		Object hitPosition = null;
		try {
			// Both points are rebuilt as server vector objects through the constructor found
			// during setup.
			vec3dStart = vec3dConstructor.newInstance(startPosition.getX(), startPosition.getY(), startPosition.getZ());
			vec3dEnd = vec3dConstructor.newInstance(endPosition.getX(), endPosition.getY(), endPosition.getZ());
			Object world = craftWorldClass.cast(player.getWorld());
			// The world handle and its ray trace method are looked up anew on every call rather
			// than cached.
			Method getHandleMethod = world.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(0), world.getClass()));
			nmsWorld = MainPlugin.invoke(getHandleMethod, world);
			Method rayTraceMethod = vec3Class.cast(nmsWorld).getClass().getMethod(ReflectionUtil.methodName(vec3dParamTypes, decrypt(2), nmsWorld.getClass()), vec3dParamTypes);
			rayTrace = MainPlugin.invoke(rayTraceMethod, nmsWorld, vec3dStart, vec3dEnd);
			// A null result from the world's ray trace means nothing was hit before the end point.
			if (rayTrace == null) return null;
			hitPosition = MainPlugin.invoke(handleMethod, rayTrace);
			// The helper path needs optionalClass and legacyMode off; this branch also stores the
			// looked-up helper in the shared static blockHelperMethod.
			if (optionalClass != null && ! legacyMode) {
				blockHelperMethod = blockHelperClass.getMethod(ReflectionUtil.methodName(blockHelperParamTypes, decrypt(3), blockHelperClass), blockHelperParamTypes);
				// The helper is invoked with the hit position as receiver and the world handle and
				// hit position as arguments, and its result is used as a Bukkit Block.
				Object blockPos = MainPlugin.invoke(blockHelperMethod, hitPosition, nmsWorld, hitPosition);
				rayTracedLocation = ((Block) blockPos).getLocation();
			} else {
				// Coordinate path: the three integer getters give the block's corner, so the
				// Location has whole-number coordinates.
				rayTracedLocation = new Location(player.getWorld(), (Integer) MainPlugin.invoke(blockXMethod, hitPosition), (Integer) MainPlugin.invoke(blockYMethod, hitPosition), (Integer) MainPlugin.invoke(blockZMethod, hitPosition));
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Null if any reflective step threw.
		return rayTracedLocation;
	}
	
	/**
	 * Traces 0.2 blocks straight down from the location and returns the block hit, or null on a
	 * miss or an error.
	 */
	@SuppressWarnings("unchecked")
	public static Block findFloorBlock(Location location) {
		Vector startPosition = location.toVector();
		Vector endPosition = startPosition.clone();
		Object vec3dStart = null, vec3dEnd = null;
		Object nmsWorld = null;
		Object rayTrace = null;
		Object hitPosition = null;
		
		if (directRayTrace) {
			try {
				// The Bukkit trace gets the downward unit vector and a fixed maximum distance of
				// 0.2.
				Object result = MainPlugin.invoke(worldRayTraceMethod, location.getWorld(), new Object[]{location, downDirection, 0.2});
				if (result == null) return null;
				
				Method getHitVecMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(4), result.getClass()));
				if (MainPlugin.invoke(getHitVecMethod, result) == null) return null;
				
				Method toVectorMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(1), result.getClass()));
				Vector rayTracedVector = (Vector) MainPlugin.invoke(toVectorMethod, result);
				
				if (rayTracedVector == null) return null;
				// ceil(y) - 1 picks the block under the hit surface: a hit at y = 64.0 gives 63,
				// the block whose top face is at 64, and a hit at y = 64.5 gives 64.
				return new Location(location.getWorld(), rayTracedVector.getX(), Math.ceil(rayTracedVector.getY()) - 1, rayTracedVector.getZ()).getBlock();
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		try {
			vec3dStart = vec3dConstructor.newInstance(startPosition.getX(), startPosition.getY(), startPosition.getZ());
			// The end point lies 0.2 below the start, the same reach as the direct path.
			vec3dEnd = vec3dConstructor.newInstance(endPosition.getX(), endPosition.getY() - 0.2, endPosition.getZ());
			Object world = craftWorldClass.cast(location.getWorld());
			Method getHandleMethod = world.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(0), world.getClass()));
			nmsWorld = MainPlugin.invoke(getHandleMethod, world);
			Method rayTraceMethod = vec3Class.cast(nmsWorld).getClass().getMethod(ReflectionUtil.methodName(vec3dParamTypes, decrypt(2), nmsWorld.getClass()), vec3dParamTypes);
			rayTrace = MainPlugin.invoke(rayTraceMethod, nmsWorld, vec3dStart, vec3dEnd);
			
			if (rayTrace == null) return null;
			hitPosition = MainPlugin.invoke(handleMethod, rayTrace);
			
			if (optionalClass != null && ! legacyMode) {
				Method helperMethod = blockHelperClass.getMethod(ReflectionUtil.methodName(blockHelperParamTypes, decrypt(3), blockHelperClass), blockHelperParamTypes);
				// The helper's result is returned as the floor block; a null from it is returned
				// unchanged.
				return (Block) MainPlugin.invoke(helperMethod, hitPosition, nmsWorld, hitPosition);
			} else {
				// Coordinate path: builds a Location from the hit's integer block coordinates and
				// returns the block there.
				return new Location(location.getWorld(), (Integer) MainPlugin.invoke(blockXMethod, hitPosition), (Integer) MainPlugin.invoke(blockYMethod, hitPosition), (Integer) MainPlugin.invoke(blockZMethod, hitPosition)).getBlock();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Null only when an exception was printed.
		return null;
	}
	
	/**
	 * Checks for a block within 0.51 blocks straight down, recording its material in lastMaterial
	 * on a hit.
	 */
	public static boolean isSupportedBelow(Location blockBelow) {
		return checkBlockBelow(blockBelow, 0.51D);
	}
	
	/**
	 * Traces amount blocks straight down; returns true and sets lastMaterial when a block is hit,
	 * and false on a miss or an error.
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkBlockBelow(Location location, double amount) {
		Vector startPosition = location.toVector();
		Vector endPosition = startPosition.clone();
		Object vec3dStart = null, vec3dEnd = null;
		Object nmsWorld = null;
		Object rayTrace = null;
		Object hitPosition = null;
		
		if (directRayTrace) {
			try {
				// The caller's amount becomes the maximum distance along the downward unit vector.
				Object result = MainPlugin.invoke(worldRayTraceMethod, location.getWorld(), new Object[]{location, downDirection, amount});
				if (result == null) return false;
				
				Method getHitVecMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(4), result.getClass()));
				if (MainPlugin.invoke(getHitVecMethod, result) == null) return false;
				
				Method toVectorMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(1), result.getClass()));
				Vector rayTracedVector = (Vector) MainPlugin.invoke(toVectorMethod, result);
				
				if (rayTracedVector == null) return false;
				// Uses the same ceil(y) - 1 step as findFloorBlock to choose the block under the
				// hit point, then maps its type through PlantType.fromMaterial.
				lastMaterial = PlantType.fromMaterial(new Location(location.getWorld(), rayTracedVector.getX(), Math.ceil(rayTracedVector.getY()) - 1, rayTracedVector.getZ()).getBlock().getType());
				return true;
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		try {
			vec3dStart = vec3dConstructor.newInstance(startPosition.getX(), startPosition.getY(), startPosition.getZ());
			// The end point is amount blocks below the start, matching the direct path's reach.
			vec3dEnd = vec3dConstructor.newInstance(endPosition.getX(), endPosition.getY() - amount, endPosition.getZ());
			Object world = craftWorldClass.cast(location.getWorld());
			Method getHandleMethod = world.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(0), world.getClass()));
			nmsWorld = MainPlugin.invoke(getHandleMethod, world);
			Method rayTraceMethod = vec3Class.cast(nmsWorld).getClass().getMethod(ReflectionUtil.methodName(vec3dParamTypes, decrypt(2), nmsWorld.getClass()), vec3dParamTypes);
			rayTrace = MainPlugin.invoke(rayTraceMethod, nmsWorld, vec3dStart, vec3dEnd);
			
			if (rayTrace == null) return false;
			hitPosition = MainPlugin.invoke(handleMethod, rayTrace);
			
			Block rayTracedBlock = null;
			
			if (optionalClass != null && ! legacyMode) {
				Method helperMethod = blockHelperClass.getMethod(ReflectionUtil.methodName(blockHelperParamTypes, decrypt(3), blockHelperClass), blockHelperParamTypes);
				Object blockPos = MainPlugin.invoke(helperMethod, hitPosition, nmsWorld, hitPosition);
				rayTracedBlock = (Block) blockPos;
			} else {
				rayTracedBlock = new Location(location.getWorld(), (Integer) MainPlugin.invoke(blockXMethod, hitPosition), (Integer) MainPlugin.invoke(blockYMethod, hitPosition), (Integer) MainPlugin.invoke(blockZMethod, hitPosition)).getBlock();
			}
			
			// A null helper result counts as no support and leaves lastMaterial untouched.
			if (rayTracedBlock == null) return false;
			lastMaterial = PlantType.fromMaterial(rayTracedBlock.getType());
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Traces from eye towards blockLocation; returns true and sets lastMaterial when a block is
	 * hit between them, and false when nothing is hit or a step fails.
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasLineOfSight(Location eye, Location blockLocation) {
		Vector startPosition = eye.toVector();
		Vector endPosition = blockLocation.toVector();
		Object vec3dStart = null, vec3dEnd = null;
		Object nmsWorld = null;
		Object rayTrace = null;
		Object hitPosition = null;
		
		if (directRayTrace) {
			try {
				// Direction is the normalized vector from eye to target and the reach is their
				// distance; eye (0, 65, 0) and target (3, 65, 4) give direction (0.6, 0, 0.8) and
				// distance 5.
				Object result = MainPlugin.invoke(worldRayTraceMethod, eye.getWorld(), new Object[]{eye, endPosition.clone().subtract(startPosition).normalize(), startPosition.distance(endPosition)});
				if (result == null) return false;
				
				Method getHitVecMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(4), result.getClass()));
				if (MainPlugin.invoke(getHitVecMethod, result) == null) return false;
				
				Method toVectorMethod = result.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(1), result.getClass()));
				Vector rayTracedVector = (Vector) MainPlugin.invoke(toVectorMethod, result);
				
				if (rayTracedVector == null) return false;
				// Unlike the downward checks, the hit point is used as is, with no ceil(y) - 1
				// step, so the material comes from the block containing that point.
				lastMaterial = PlantType.fromMaterial(new Location(eye.getWorld(), rayTracedVector.getX(), rayTracedVector.getY(), rayTracedVector.getZ()).getBlock().getType());
				return true;
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		try {
			vec3dStart = vec3dConstructor.newInstance(startPosition.getX(), startPosition.getY(), startPosition.getZ());
			// The end point is the target location itself, so a hit at the target counts too.
			vec3dEnd = vec3dConstructor.newInstance(endPosition.getX(), endPosition.getY(), endPosition.getZ());
			Object world = craftWorldClass.cast(eye.getWorld());
			Method getHandleMethod = world.getClass().getMethod(ReflectionUtil.methodName(new Class<?>[0], decrypt(0), world.getClass()));
			nmsWorld = MainPlugin.invoke(getHandleMethod, world);
			Method rayTraceMethod = vec3Class.cast(nmsWorld).getClass().getMethod(ReflectionUtil.methodName(vec3dParamTypes, decrypt(2), nmsWorld.getClass()), vec3dParamTypes);
			rayTrace = MainPlugin.invoke(rayTraceMethod, nmsWorld, vec3dStart, vec3dEnd);
			
			if (rayTrace == null) return false;
			hitPosition = MainPlugin.invoke(handleMethod, rayTrace);
			
			Block rayTracedBlock = null;
			
			if (optionalClass != null && ! legacyMode) {
				Method helperMethod = blockHelperClass.getMethod(ReflectionUtil.methodName(blockHelperParamTypes, decrypt(3), blockHelperClass), blockHelperParamTypes);
				Object blockPos = MainPlugin.invoke(helperMethod, hitPosition, nmsWorld, hitPosition);
				rayTracedBlock = (Block) blockPos;
			} else {
				rayTracedBlock = new Location(eye.getWorld(), (Integer) MainPlugin.invoke(blockXMethod, hitPosition), (Integer) MainPlugin.invoke(blockYMethod, hitPosition), (Integer) MainPlugin.invoke(blockZMethod, hitPosition)).getBlock();
			}
			
			// A null helper result returns false without touching lastMaterial.
			if (rayTracedBlock == null) return false;
			lastMaterial = PlantType.fromMaterial(rayTracedBlock.getType());
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Name table filled once when the class loads; decrypt reads entries from it by index.
	 */
	private static final String[] strings;
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		// One output slot for each of the 22 encoded entries, in the same order.
		String[] source = new String[22];
		for (int currentIndex = 0; currentIndex < source.length; currentIndex++) {
			char[] chars = encoded[currentIndex].toCharArray();
			// each character is XORed with a repeating five-character key
			for (int i = 0; i < chars.length; i++) {
				char keyChar;
				// The key character depends on the position modulo 5, so positions 0, 5 and 10
				// share one key character.
				switch (i % 5) {
					case 0: keyChar = 117; break;
					case 1: keyChar = 38; break;
					case 2: keyChar = 104; break;
					case 3: keyChar = 98; break;
					default: keyChar = 124; break;
				}
				chars[i] = (char) (chars[i] ^ keyChar);
			}
			// Each result is interned, so equal names from the table are the same String instance.
			source[currentIndex] = new String(chars).intern();
		}
		strings = source;
	}
	/**
	 * Returns the precomputed entry; an id outside 0 to 21 throws ArrayIndexOutOfBoundsException.
	 */
	private static String decrypt(int id) {
		return strings[id];
	}
}
