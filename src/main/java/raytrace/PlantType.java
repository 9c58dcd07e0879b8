package raytrace;

import org.bukkit.Material;

/** The plants a ray trace may end in; every other material is OTHER. */
public enum PlantType {
    TALL_GRASS, LARGE_FERN, FERN, SEAGRASS, TALL_SEAGRASS, OTHER;

    public static PlantType fromMaterial(Material material) {
        for (PlantType type : values()) {
            // Matched by name against the material, so a plant counts only where a Material of the
            // same name exists. OTHER never matches.
            if (type != OTHER && type.name().equals(material.name())) {
                return type;
            }
        }
        return OTHER;
    }
}
