package com.comphenix.protocol.events;

import java.util.HashMap;
import java.util.Map;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

/** Stand-in for ProtocolLib's packet: a type and its fields, read and written by field type and index. */
public class PacketContainer {
    private final PacketType type;
    private final Map<Class<?>, StructureModifier<?>> fields = new HashMap<>();

    /**
     * No field exists until written, unlike ProtocolLib.
     */
    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Double> getDoubles() {
        return getSpecificModifier(Double.class);
    }

    @SuppressWarnings("unchecked")
    public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
        return (StructureModifier<T>) fields.computeIfAbsent(fieldType, t -> new StructureModifier<T>());
    }
}
