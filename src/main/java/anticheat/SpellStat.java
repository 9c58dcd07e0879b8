package anticheat;

/** Element type of PlayerData.jumps. */
class SpellStat {
}
