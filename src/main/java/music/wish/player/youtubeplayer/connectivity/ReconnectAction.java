/*
 * A stored action with no arguments, run when the device is connected again.
 */
package music.wish.player.youtubeplayer.connectivity;

public interface ReconnectAction {
  void execute();
}
