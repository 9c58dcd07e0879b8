package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ProtocolLib's access to the fields of one type in a packet, by index. */
public class StructureModifier<T> {
    private final List<T> values = new ArrayList<>();

    public T read(int index) {
        return values.get(index);
    }

    public StructureModifier<T> write(int index, T value) {
        // Grows here; ProtocolLib would throw.
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
        return this;
    }
}
