package unnamed;

/**
 * Sound playback by URL. Each play returns an id that the per-sound calls take.
 */
public interface SoundPlayerApi {

  int playOnce(String urlString);

  int playWithLoops(String urlString, int loopCount);

  int playLoop(String urlString);

  void pauseSound(int id);

  void resumeSound(int id);

  void stopSound(int id);

  void stopSoundsByUrl(String url);

  void loadSound(String url);

  void pause();

  void resume();

  void destroy();
}
