package anticheat;

import org.bukkit.entity.Player;

class PlayerRemovalTask2
  implements Runnable
{
  public void run() { TrackingListener.getHandler(this.owner).watchedPlayers.remove(this.player); }
  
  PlayerRemovalTask2(TrackingListener paramTrackingListener, Player paramPlayer) {
    this.owner = paramTrackingListener;
    this.player = paramPlayer;
  }
  
  final TrackingListener owner;
  private final Player player;
}
