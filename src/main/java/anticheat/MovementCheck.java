/*
 * Runs as a repeating task that compares each online, non-exempt player's height with a stored
 * reference location and sets back players who rose or fell more than allowed. Three name-keyed
 * maps hold the reference location, a violation level and a timestamp in units of ten
 * milliseconds, while PlayerData keeps per-player flags such as streak, climbing and lastJump.
 * Skip conditions refresh the reference and mark the player ignored. Otherwise jump, height,
 * climbing and velocity allowances are summed and tested, and failures call setBack and raise the
 * violation level, which only triggers flag after passing a configured maximum.
 */
package anticheat;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class MovementCheck implements Runnable {

	final Settings plugin;
	/**
	 * Reference point for the height difference: refreshed on skips and clean ticks but left alone
	 * after a failure, so the player keeps being measured from where they were set back.
	 */
	HashMap<String, Location> locations;
	/**
	 * Rises by 1.0 per failure and falls by 0.05 per clean tick; the entry is removed once it
	 * drops below zero.
	 */
	HashMap<String, Double> violationLevels;
	HashMap<String, Long> timestamps;
	private static final String[] strings;

	static {
		// Entries are decoded once at class load and read by position in run, so their order must
		// be kept.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	MovementCheck(Settings plg) {
		this.plugin = plg;
		this.locations = new HashMap<String, Location>();
		this.violationLevels = new HashMap<String, Double>();
		this.timestamps = new HashMap<String, Long>();
	}

	@Override
	public void run() {
		// The whole tick is abandoned when the boolean config entry at strings[2] is false.
		if (!this.plugin.config.getBoolean(strings[2])) {
			return;
		}

		for (Player player : this.plugin.mainPlugin.players) {
			if (!player.isOnline()) {
				continue;
			}

			PlayerData state = PlayerData.get(player);

			if (!this.plugin.exempt.contains(player.getName())) {
				// Seeding on first sight means the lookup of lastLoc below never returns null for
				// a non-exempt player.
				if (!this.locations.containsKey(player.getName())) {
					this.locations.put(player.getName(), player.getLocation());
				}
			} else {
				continue;
			}

			Location lastLoc = this.locations.get(player.getName());
			Location thisLoc = player.getLocation();
			double height1 = lastLoc.getY();
			double height2 = thisLoc.getY();
			// Skip conditions do not continue early, so each one still runs its side effects, for
			// example consuming a skipOnce entry while the player is flying.
			boolean skip = false;

			if (player.isFlying()) {
				skip = true;
				this.locations.put(player.getName(), player.getLocation());
			}

			// A block broken within twice breakDelay of lastBreak, measured on the nanoTime clock,
			// suppresses the check.
			if (state.lastBreak + this.plugin.breakDelay * 2L > System.nanoTime()) {
				skip = true;
				this.locations.put(player.getName(), player.getLocation());
			}

			if (this.plugin.isSkipped(player) || this.plugin.isBoosted(player)) {
				this.locations.put(player.getName(), player.getLocation());
				skip = true;
			}

			if (player.getGameMode() == GameMode.SPECTATOR) {
				this.locations.put(player.getName(), player.getLocation());
				skip = true;
			}

			if (this.plugin.skipOnce.contains(player.getName())) {
				this.plugin.skipOnce.remove(player.getName());
				skip = true;
			}

			// The first tick stores a timestamp so the skipUntil comparison below never unboxes a
			// missing value.
			if (!this.timestamps.containsKey(player.getName())) {
				this.locations.put(player.getName(), player.getLocation());
				this.timestamps.put(player.getName(), System.currentTimeMillis() / 10);
			}

			// Skipped while the last check time has not passed the stored time.
			if (this.plugin.skipUntil.containsKey(player.getName())
					&& this.timestamps.get(player.getName()) <= this.plugin.skipUntil
							.get(player.getName())) {
				this.locations.put(player.getName(), player.getLocation());
				skip = true;
			}

			if (MainPlugin.isLifted(player)) {
				// The reference is stored 5 blocks up, so next tick a 3-block rise reads as a
				// yDifference of -2.
				this.locations.put(player.getName(), player.getLocation().add(0, 5, 0));
				skip = true;
			}

			boolean elevated = this.plugin.isLiftedHigh(player);

			if (elevated) {
				this.locations.put(player.getName(), player.getLocation().add(0, 8, 0));
				skip = true;
			}

			// Written only after the skipUntil comparison, which therefore sees the previous
			// tick's time.
			this.timestamps.put(player.getName(), System.currentTimeMillis() / 10);

			if (this.plugin.isMovementExempt(player)) {
				skip = true;
				this.locations.put(player.getName(), player.getLocation());
			}

			double velocityAllowance = 0;

			// A missing entry unboxes null and throws; the empty catch leaves the allowance at 0.
			try {
				velocityAllowance = this.plugin.velocityAllowance.get(player.getName());
			} catch (Exception e) {

			}

			// The allowance is read for this tick before being dropped once vertical velocity
			// falls below 0.1.
			if (player.getVelocity().getY() < 0.1 && this.plugin.velocityAllowance.containsKey(player.getName())) {
				this.plugin.velocityAllowance.remove(player.getName());
			}

			// Clearing fixed here discards any forced set-back that was pending for this player.
			if (skip) {
				state.ignored = true;
				state.fixed = false;

				continue;
			}

			state.ignored = false;

			double yDifference = height2 - height1;
			boolean inAir = this.plugin.isInAir(player, player.getLocation());

			// Descending in the air resets lastJump, so a jump-effect allowance lasts only until
			// the player starts to fall.
			if (inAir && yDifference < 0) {
				state.lastJump = 0;
			}

			double jumpIncrease = 0;
			Iterator<PotionEffect> effectIter = player.getActivePotionEffects().iterator();

			while (effectIter.hasNext()) {

				PotionEffect effect = effectIter.next();

				// The amplifier is used as the allowance with 0 raised to 1, so amplifiers 0 and 1
				// both give 1 and 2 gives 2; with several jump effects the last one iterated wins.
				if (effect.getType().equals(PotionEffectType.JUMP)) {
					jumpIncrease = effect.getAmplifier();

					if (jumpIncrease < 1) {
						jumpIncrease = 1;
					}
				}
			}

			if (jumpIncrease > state.lastJump) {
				state.lastJump = jumpIncrease;
			}

			double jumpAllowance = state.lastJump;
			int heightBonus = this.plugin.getHeightBonus(player);

			// The first 5 points of height bonus are ignored: a bonus of 7 adds 2, a bonus of 3
			// adds 0.
			heightBonus -= 5;

			if (heightBonus < 0) {
				heightBonus = 0;
			}

			jumpAllowance += heightBonus;

			double pistonAllowance = 0;

			if (this.plugin.pistonOffsets.containsKey(player.getName())) {
				pistonAllowance = this.plugin.pistonOffsets.get(player.getName()).getY();
			}

			double allowance = this.plugin.config.getDouble(strings[3], true);

			double speedLimit = this.plugin.config.getDouble(strings[0], 10.0, true);

			// Because && binds tighter than ||, elevated alone bumps the streak; otherwise the
			// player must be climbing, in the air and not on a ladder above vine.
			if (elevated || this.plugin.isClimbing(player) && inAir
					&& !(player.getLocation().getBlock().getType().equals(Material.LADDER)
							&& player.getLocation().add(0, -1, 0).getBlock().getType().equals(Material.VINE))) {
				state.bumpStreak();

				if (elevated) {
					state.streak = 3;
					state.climbing = true;
				}
			} else if (state.decayStreak()) {
				state.climbing = false;
			}

			// With allowance 0.5, a climbing streak gives 5.0 while a non-climbing streak tightens
			// it to 0.4.
			if (state.streak > 2) {
				if (state.climbing) {
					allowance *= 10;
				} else {
					allowance *= 0.8;
				}
			}

			if (this.plugin.isBoosted(player)) {
				allowance *= 2;
			}

			boolean placedAbove = state.prevX > 0.8 && this.plugin.hasBlockAbove(player);

			if (placedAbove) {
				allowance *= 0.7;
			}

			// With allowance 0.5, no velocity and jump allowance 1, any rise above 1.5 fails,
			// provided height2 exceeds 1.1 times the piston offset's Y.
			boolean fail = yDifference > allowance + velocityAllowance + jumpAllowance
					&& height2 > pistonAllowance * 1.1;

			boolean fellTooFast = yDifference < -speedLimit - velocityAllowance && height2 > pistonAllowance * 1.1
					&& player.getLocation().getY() > 0.0;

			// A pending fixed flag forces a set-back even when neither test failed.
			if (fail || fellTooFast || state.fixed) {
				state.fixed = false;

				this.plugin.settingBack = true;

				Location intendedLocation = lastLoc.clone();
				String message = strings[6];
				boolean bound = false;

				// The spawn location replaces the target only when it is not above lastLoc, and it
				// is cleared so it applies once.
				if (state.spawnLocation != null) {
					if (state.spawnLocation.getY() <= lastLoc.getY()) {
						intendedLocation = state.spawnLocation.clone();
					}

					message = strings[8];
					bound = true;

					state.spawnLocation = null;
				}

				if (fellTooFast) {
					message = strings[9];
				}

				this.plugin.setBack(player, intendedLocation, message, true);

				try {
					if (this.plugin.config.getBoolean(strings[10]) && !placedAbove && !fellTooFast) {
						// Bukkit's Location.add changes intendedLocation itself, so the fallback
						// in the catch starts from the shifted location.
						this.plugin.setBack(player,
								this.plugin.getGroundLocation(intendedLocation.add(0, 0.5, 0)).add(0, 1, 0), message, true);
					}
				} catch (Exception e) {
					this.plugin.setBack(player, this.plugin.getGroundLocation(intendedLocation).add(0, 1, 0), message, true);
				}

				this.plugin.settingBack = false;

				// The first failure stores 1.0 without reaching flag; with a maximum of 3, levels
				// 1, 2 and 3 pass and the fourth failure flags.
				if (!this.violationLevels.containsKey(player.getName())) {
					this.violationLevels.put(player.getName(), 1.0);
				} else {
					double newLevel = this.violationLevels.get(player.getName()) + 1.0;

					this.violationLevels.put(player.getName(), newLevel);

					int maxViolations = this.plugin.config.getInt(strings[5], true);

					if (newLevel <= maxViolations) {
						continue;
					}

					String fallMessage = strings[6];

					if (bound) {
						fallMessage = strings[8];
					}

					// A rise of more than 5 blocks picks a separate message.
					if (yDifference > 5) {
						fallMessage = strings[11];
					}

					this.plugin.flag(player, strings[1],
							strings[6],
							strings[7] + (height2 - height1) + strings[4], fallMessage);

				}
			} else {
				this.locations.put(player.getName(), player.getLocation());

				if (this.violationLevels.containsKey(player.getName())) {
					double newLevel = this.violationLevels.get(player.getName()) - 0.05;

					this.violationLevels.put(player.getName(), newLevel);

					// A level of 1.0 needs roughly twenty clean ticks to drop below zero and be
					// removed.
					if (newLevel < 0) {
						this.violationLevels.remove(player.getName());
					}
				}
			}
		}
	}

	// XOR-decodes a string with a five-step rolling key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;

		while (index < chars.length) {
			int mask;

			switch (index % 5) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 51;
				break;
			case 2:
				mask = 33;
				break;
			case 3:
				mask = 3;
				break;
			default:
				mask = 96;
				break;
			}

			// XOR with the same mask undoes itself, so applying this routine twice returns the
			// input.
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}

		return new String(chars).intern();
	}

}
