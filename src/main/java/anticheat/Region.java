package anticheat;

/** Element type of PlayerData.listeners. */
class Region {
}
