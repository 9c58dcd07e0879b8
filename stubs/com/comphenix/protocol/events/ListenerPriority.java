package com.comphenix.protocol.events;

/** Stand-in for ProtocolLib's listener order. */
public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
