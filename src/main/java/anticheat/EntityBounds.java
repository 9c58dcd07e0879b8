/*
 * Models an axis-aligned box around an entity so a location can be tested for being inside it. The
 * entity constructor picks a half-width and a height by entity type. It places the box's floor at
 * the entity's location, so the box spans from the feet to the top. The two-location constructor
 * takes the corners directly. contains then checks a point against both corners, with the corners
 * themselves counted as inside.
 */
package anticheat;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntityBounds {
    /**
     * Must be the upper corner on every axis and min the lower one, because contains compares
     * against them without reordering; swapped corners make every test fail.
     */
    public final Location max;
    public final Location min;

    /**
     * The first argument becomes max and the second becomes min.
     */
    public EntityBounds(Location location, Location location2) {
        this.max = location;
        this.min = location2;
    }

    /**
     * Each matched type follows one pattern: min is the location minus the half-width on x and z,
     * with y unchanged, and max is the location plus the half-width on x and z and the height on
     * y. For example, a wolf at (10, 64, 10) gets min (9.7, 64, 9.7) and max (10.3, 64.8, 10.3).
     */
    public EntityBounds(Entity entity) {
        boolean bl = Settings.debug;
        EntityType entityType = entity.getType();
        boolean bl2 = entityType.equals(EntityType.WOLF);
        if (!bl && bl2) {
            double d = 0.3;
            double d2 = 0.8;
            // getLocation is called once per corner so that min and max are separate objects;
            // subtract and add change the Location they are called on, so sharing one object would
            // collapse both corners into the same point.
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d2, d);
            return;
        }
        bl2 = entityType.equals(EntityType.CHICKEN);
        if (!bl && bl2) {
            double d = 0.2;
            double d3 = 0.7;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d3, d);
            return;
        }
        bl2 = entityType.equals(EntityType.ENDERMAN);
        if (!bl && bl2) {
            double d = 0.3;
            double d4 = 2.9;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d4, d);
            return;
        }
        bl2 = entityType.equals(EntityType.BAT);
        if (!bl && bl2) {
            double d = 0.25;
            double d5 = 0.9;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d5, d);
            return;
        }
        bl2 = entityType.equals(EntityType.WOLF);
        if (!bl && bl2) {
            double d = 0.3;
            double d6 = 0.425;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d6, d);
            return;
        }
        bl2 = entityType.equals(EntityType.WITHER);
        if (!bl && bl2) {
            double d = 0.45;
            double d7 = 3.9;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d7, d);
            return;
        }
        bl2 = entityType.equals(EntityType.GHAST);
        if (!bl && bl2) {
            double d = 2.0;
            double d8 = 4.0;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d8, d);
            return;
        }
        // Slimes and magma cubes share one box, whatever their size.
        bl2 = entityType.equals(EntityType.SLIME);
        if (!bl2) {
            bl2 = entityType.equals(EntityType.MAGMA_CUBE);
        }
        if (!bl && bl2) {
            double d = 0.3;
            double d9 = 0.425;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d9, d);
            return;
        }
        bl2 = entityType.equals(EntityType.SPIDER);
        if (!bl && bl2) {
            double d = 0.7;
            double d10 = 0.9;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d10, d);
            return;
        }
        bl2 = entityType.equals(EntityType.CAVE_SPIDER);
        if (!bl && bl2) {
            double d = 0.35;
            double d11 = 0.25;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d11, d);
            return;
        }
        bl2 = entityType.equals(EntityType.HORSE);
        if (!bl && bl2) {
            double d = 0.7;
            double d12 = 1.6;
            this.min = entity.getLocation().subtract(d, 0.0, d);
            this.max = entity.getLocation().add(d, d12, d);
            return;
        }
        // Any type not matched above falls back to a box 0.6 wide and 1.95 tall. For example, an
        // entity at (0, 64, 0) gives min (-0.3, 64, -0.3) and max (0.3, 65.95, 0.3).
        this.min = entity.getLocation().subtract(0.3, 0.0, 0.3);
        this.max = entity.getLocation().add(0.3, 1.95, 0.3);
    }

    public boolean contains(Location location) {
        boolean bl = Settings.debug;
        double d = location.getX();
        double d2 = this.max.getX();
        if (bl) {
            return d != d2;
        }
        // Checks the max corner on x, y and z first, then the min corner, and returns false at the
        // first comparison that fails. Both bounds are inclusive, so a point lying exactly on a
        // face counts as inside.
        boolean bl2 = d <= d2;
        if (bl2) {
            d = location.getY();
            d2 = this.max.getY();
            bl2 = d <= d2;
            if (bl2) {
                d = location.getZ();
                d2 = this.max.getZ();
                bl2 = d <= d2;
                if (bl2) {
                    d = location.getX();
                    d2 = this.min.getX();
                    bl2 = d >= d2;
                    if (bl2) {
                        d = location.getY();
                        d2 = this.min.getY();
                        bl2 = d >= d2;
                        if (bl2) {
                            d = location.getZ();
                            d2 = this.min.getZ();
                            bl2 = d >= d2;
                            return bl2;
                        }
                        return bl2;
                    }
                    return bl2;
                }
                return bl2;
            }
            return bl2;
        }
        return bl2;
    }

    /**
     * Returns the stored Location itself rather than a copy, so calling add or subtract on the
     * result moves this box's corner.
     */
    public Location getMax() {
        return this.max;
    }

    public Location getMin() {
        return this.min;
    }
}
