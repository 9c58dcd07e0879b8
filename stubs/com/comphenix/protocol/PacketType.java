package com.comphenix.protocol;

/** Stand-in for ProtocolLib's packet types: the ones the plug-in reads or sends. */
public class PacketType {
    private final String name;

    public PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Packets of the playing state. */
    public static class Play {
        /** Packets a client sends. */
        public static class Client {
            public static final PacketType POSITION = new PacketType("POSITION");
            public static final PacketType POSITION_LOOK = new PacketType("POSITION_LOOK");
            public static final PacketType FLYING = new PacketType("FLYING");
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG");
            public static final PacketType ARM_ANIMATION = new PacketType("ARM_ANIMATION");
        }

        /** Packets the server sends. */
        public static class Server {
            public static final PacketType MULTI_BLOCK_CHANGE = new PacketType("MULTI_BLOCK_CHANGE");
        }
    }
}
