/*
 * Callbacks a sound player reports: loading done, playback start with its loop count, playback end
 * with its slot, and errors.
 */
package unnamed;

/**
 * Receives the events of a SoundPlayer.
 */
public interface SoundListener {

  void onSoundError(String urlString, int id, String message);

  void onSoundFinishedLoading(String urlString);

  void onSoundFinishedPlaying(String urlString, int id, int playerSlot);

  void onSoundStartsPlaying(String urlString, int id, int loopCount);
}
