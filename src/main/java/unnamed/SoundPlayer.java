/*
 * Plays sounds from URLs, app assets or earlier downloads through a pool of 15 MediaPlayers,
 * naming each playback by an increasing integer id. startPlayback returns the id at once, then
 * prepares and starts the player on a new thread in the first free pool slot; the slot goes back
 * on error, stop or completion, the last through SoundListenerRelay, which also replays sounds
 * with loops left. loadSound downloads a URL on a throttled thread so that later playback reads
 * the stored file.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.wikitude.tools.image.ImageUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays sounds through a fixed pool of MediaPlayers.
 */
public class SoundPlayer implements SoundPlayerApi {

  /**
   * Used to open assets, to post error and completion callbacks to the UI thread, and as the
   * context for AppStorage and FileDownloader.
   */
  private final Activity                  hostActivity;
  /**
   * Package-private so SoundListenerRelay can forward to it; may be null, which the relay checks
   * before each call.
   */
  final SoundListener                     listener;

  private static final String             TAG                   = SoundPlayer.class.getSimpleName();
  /**
   * Maps a playback id to the pool player serving it once prepared; completion leaves the entry in
   * place, while errors and stops remove it.
   */
  private final Map<Integer, MediaPlayer> players               = new HashMap<Integer, MediaPlayer>();
  private static final int                MAX_PLAYERS           = 15;
  /**
   * Indexed by slot number; an entry stays null until a playback first uses that slot, after which
   * it is reset and reused.
   */
  private final MediaPlayer[]             mediaPlayerPool       = new MediaPlayer[MAX_PLAYERS];
  /**
   * Slot numbers not held by any playback, filled with 0 to 14 by the constructor; playback always
   * takes the entry at index 0.
   */
  final List<Integer>                     freePlayerSlots       = new ArrayList<Integer>();

  private int                             idCounter             = 0;
  private final Map<String, List<Integer>> idsByUrl              = new HashMap<String, List<Integer>>();
  /**
   * Maps a source URL to the path of its downloaded copy; synchronized because loader threads
   * write it while playback threads read it.
   */
  private final Map<String, String>       cachedFiles           = Collections.synchronizedMap(new HashMap<String, String>());
  /**
   * Ids whose player has started and has not yet completed, failed or been stopped; membership
   * tells whether the id still holds its pool slot.
   */
  private final List<Integer>             playingIds            = new ArrayList<Integer>();

  private static final int                MAX_CONCURRENT_LOADS  = 3;

  private final List<Runnable>            pendingTasks          = new ArrayList<Runnable>();
  private Integer                         activeLoads           = 0;

  /**
   * Loops still owed per id, written by SoundListenerRelay when a sound starts; an absent id means
   * none remain.
   */
  final HashMap<Integer, Integer>         remainingLoops        = new HashMap<Integer, Integer>();

  private final SoundListener             callbackRelay         = new SoundListenerRelay(this);

  /**
   * Creates a sound manager
   * 
   * @param activityContext android activity context
   * @param listener listener notified about sound events
   */
  public SoundPlayer(Activity activityContext, SoundListener listener) {
    hostActivity = activityContext;
    this.listener = listener;

    for (int i = 0; i < mediaPlayerPool.length; i++) {
      freePlayerSlots.add(i);
    }
  }

  /**
   * Opens an asset file.
   * 
   * @param context the context that will be used to open the asset
   * @param assetFile asset file path, with or without the "file:///android_asset" prefix
   * @return the stream of the opened asset
   */
  static InputStream openAsset(Context context, String assetFile) throws IOException {
    if (assetFile.contains("/android_asset/")) {
      assetFile = assetFile.substring(assetFile.indexOf("/android_asset/") + "/android_asset/".length());
    }
    return context.getAssets().open(assetFile);
  }

  /**
   * Runs the action only while the id still maps to a player, holding the players lock throughout;
   * unknown ids are ignored silently.
   */
  private void withPlayer(int id, PlayerAction action) {
    synchronized (players) {
      final MediaPlayer player = players.get(id);
      if (player != null) {
        action.applyToPlayer(player);
      }
    }
  }

  /**
   * Potentially places the sound load on the queue
   * 
   * @param task the task that will be used to load the sound
   */
  private void enqueueTask(Runnable task) {
    synchronized (pendingTasks) {
      // A task starts on its own thread while activeLoads is at most MAX_CONCURRENT_LOADS;
      // otherwise it waits until releaseLoadSlot starts it.
      if (activeLoads > MAX_CONCURRENT_LOADS) {
        pendingTasks.add(task);
      }
      else {
        activeLoads++;
        new Thread(task).start();
      }
    }
  }

  boolean hasRemainingLoops(final int id) {
    return getRemainingLoops(id) > 0;
  }

  /**
   * Returns the new id before the player exists: preparing and starting happen on a separate
   * thread, and failures arrive only through onSoundError with that id. A negative loopCount loops
   * without end; otherwise loopCount is the number of plays.
   */
  synchronized int startPlayback(final String urlString, final int loopCount) {

    idCounter++;
    final Integer id = idCounter;

    Runnable playbackRunnable = new Runnable() {

      @Override
      public void run() {

        // Holding both locks for the whole setup makes concurrent playback threads take different
        // slots and prepare one at a time.
        synchronized (players) {
          synchronized (freePlayerSlots) {
            Integer takenSlot = null;
            try {

              if (freePlayerSlots.size() <= 0) {
                // Caught below: no slot has been taken yet, so nothing is returned to the pool and
                // the caller only gets onSoundError.
                throw new IOException("Too many mediaplayers in use");
              }
              if (mediaPlayerPool[freePlayerSlots.get(0)] == null) {
                mediaPlayerPool[freePlayerSlots.get(0)] = new MediaPlayer();
              }
              else {
                mediaPlayerPool[freePlayerSlots.get(0)].reset();
              }
              // Kept as an Integer so that freePlayerSlots.remove removes this value rather than
              // the element at that index.
              final Integer playerSlot = freePlayerSlots.get(0);
              final MediaPlayer player = mediaPlayerPool[playerSlot];
              freePlayerSlots.remove(playerSlot);
              takenSlot = playerSlot;

              boolean didSetDataSource = false;
              // A copy downloaded by loadSound is used first; if the file is gone or opening it
              // fails, the code falls back to the URL itself.
              if (cachedFiles.containsKey(urlString)) {
                try {
                  String path = cachedFiles.get(urlString);
                  File cachedFile = new File(path);
                  if (cachedFile.exists() && cachedFile.isFile()) {
                    FileInputStream cachedStream = new FileInputStream(cachedFile);
                    try {
                      FileDescriptor descriptor = cachedStream.getFD();
                      player.setDataSource(descriptor);
                    }
                    finally {
                      cachedStream.close();
                    }
                    didSetDataSource = true;
                  }
                }
                catch (Exception e) {
                  Log.e("WikitudeSDK", "Exception when playing audio");
                }
              }
              
              if (!didSetDataSource) {
                URL url = new URL(urlString);
                // When ImageUtil.isLocalFile says no, MediaPlayer gets the URL string; otherwise
                // the path is opened from the app assets after stripAssetPrefix.
                if (!ImageUtil.isLocalFile(url)) {
                  player.setDataSource(urlString);
                }
                else {
                  AssetFileDescriptor afd = hostActivity.getAssets().openFd(SoundPlayer.stripAssetPrefix(url.toString()));
                  try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                  }
                  finally {
                    afd.close();
                  }
                }
              }
              
              // Only playLoop's negative count loops inside MediaPlayer; finite counts are
              // replayed one play at a time by SoundListenerRelay.
              player.setLooping(loopCount < 0);
              player.prepare();

              players.put(id, player);

              if (!idsByUrl.containsKey(urlString)) {
                idsByUrl.put(urlString, new ArrayList<Integer>());
              }
              idsByUrl.get(urlString).add(id);

              player.start();
              if (loopCount >= 0) {
                // Reports the plays left after this one: playWithLoops(url, 3) reports 2, its
                // replay 1, the next 0, so the sound plays three times before the listener hears
                // it finished. Endless loops send no start callback.
                callbackRelay.onSoundStartsPlaying(urlString, id, loopCount - 1);
              }
              // Added only after start, so the catch block below can tell whether the failure came
              // before the player was running.
              playingIds.add(id);

              player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
                  synchronized (playingIds) {
                    playingIds.remove(id);
                    // On error the slot is returned right away. The id is removed from the
                    // players map.
                    synchronized (players) {
                      players.remove(id);
                    }
                    freePlayerSlots.add(playerSlot);
                    mediaPlayer.reset();
                    hostActivity.runOnUiThread(new Runnable() {

                      @Override
                      public void run() {
                        callbackRelay.onSoundError(urlString, id, what + ", " + extra);
                      }
                    });
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener, and the slot is not returned a second time.
                    return true;
                  }
                }
              });

              player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mediaPlayer) {
                  synchronized (playingIds) {
                    playingIds.remove(id);
                    hostActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // The slot goes back to the pool in SoundListenerRelay, not here, and the
                        // players entry for this id is kept.
                        callbackRelay.onSoundFinishedPlaying(urlString, id, playerSlot);
                      }
                    });
                  }
                }
              });
            }
            catch (final Exception exp) {
              Log.e("WikitudeSDK", "Exception when playing audio");
              // The slot is given back only if it was taken and the sound never reached
              // playingIds; after that point the error and completion listeners own it.
              if (takenSlot != null && !playingIds.contains(id)) {
                players.remove(id);
                freePlayerSlots.add(takenSlot);
              }
              // Unlike the listener callbacks, this runs on the playback thread, not the UI
              // thread.
              callbackRelay.onSoundError(urlString, id, exp.getMessage());
            }
          }
        }
      }
    };
    new Thread(playbackRunnable).start();

    return id;
  }

  /**
   * Called by each load task when it ends; it hands the counter straight to the oldest waiting
   * task, so activeLoads drops only when the queue is empty.
   */
  private void releaseLoadSlot() {
    synchronized (pendingTasks) {
      activeLoads--;
      if (pendingTasks.size() > 0) {
        Runnable newTask = pendingTasks.get(0);
        activeLoads++;
        new Thread(newTask).start();
        pendingTasks.remove(0);
      }
    }
  }

  /**
   * Gets the amount of remaining loops for the specified id
   * 
   * @param id unique sound identifier
   * @return the amount of remaining loops for the sound
   */
  int getRemainingLoops(int id) {
    return remainingLoops != null && remainingLoops.containsKey(id) ? remainingLoops.get(id) : 0;
  }

  /**
   * Strips everything up to and including "/android_asset/" from an asset file path.
   * 
   * @param assetFilePath URL path to an asset file
   * @return path for use with AssetManager.open() and AssetManager.openFd()
   */
  public static String stripAssetPrefix(final String assetFilePath) {
    if (assetFilePath.contains("/android_asset/")) {
      return assetFilePath.substring(assetFilePath.indexOf("/android_asset/") + "/android_asset/".length());
    }
    else {
      return assetFilePath;
    }
  }

  @Override
  public int playOnce(final String urlString) {
    return startPlayback(urlString, 1);
  }

  @Override
  public int playWithLoops(final String urlString, final int loopCount) {
    return startPlayback(urlString, loopCount);
  }

  @Override
  public void destroy() {
    this.releasePlayers();
  }

  @Override
  public void pause() {
    this.pauseAll();
  }

  @Override
  public void resume() {
    this.resumeAll();
  }

  /**
   * Resumes all paused players.
   */
  public void resumeAll() {
    synchronized (players) {
      for (int id : playingIds) {
        final MediaPlayer player = players.get(id);
        if (player != null && !player.isPlaying()) {
          player.start();
        }
      }
    }
  }

  @Override
  public void stopSound(final int id) {
    withPlayer(id, new PlayerAction() {
      @Override
      protected void applyToPlayer(MediaPlayer player) {
        if (player.isPlaying()) {
          player.stop();
        }
        // A sound that has not finished still holds its pool slot: give it back.
        if (playingIds.remove((Integer) id)) {
          // The slot number is found as this player's position in mediaPlayerPool.
          freePlayerSlots.add(Arrays.asList(mediaPlayerPool).indexOf(player));
        }
        synchronized (players) {
          players.remove(id);          
        }
      }
    });
  }

  @Override
  public int playLoop(final String urlString) {
    // -1 makes startPlayback set MediaPlayer looping and skip the start callback.
    return startPlayback(urlString, -1);
  }

  /**
   * Pauses all playing players.
   */
  public void pauseAll() {
    synchronized (players) {
      for (int id : playingIds) {
        final MediaPlayer player = players.get(id);
        if (player != null && player.isPlaying()) {
          player.pause();
        }
      }
    }
  }

  @Override
  public void pauseSound(final int id) {
    withPlayer(id, new PlayerAction() {
      @Override
      protected void applyToPlayer(MediaPlayer player) {
        if (player.isPlaying()) {
          player.pause();
        }
      }
    });
  }

  /**
   * Release the players.
   */
  public void releasePlayers() {
    // Every player created so far is stopped and released; because freePlayerSlots is cleared
    // afterwards, a later startPlayback finds no slot and reports an error.
    if (mediaPlayerPool != null) {
      synchronized (mediaPlayerPool) {
        for (final MediaPlayer player : mediaPlayerPool) {
          if (player != null) {
            if (player.isPlaying()) {
              player.stop();
            }
            player.release();
          }
        }
      }
    }
    if (players != null) {
      synchronized (players) {
        players.clear();        
      }
    }
    if (freePlayerSlots != null) {
      synchronized (freePlayerSlots) {
        freePlayerSlots.clear();        
      }
    }
  }

  @Override
  public void resumeSound(final int id) {
    withPlayer(id, new PlayerAction() {
      @Override
      protected void applyToPlayer(MediaPlayer player) {
        if (!player.isPlaying()) {
          player.start();
        }
      }
    });
  }

  @Override
  public void stopSoundsByUrl(final String url) {
    synchronized (players) {
      if (idsByUrl != null && idsByUrl.containsKey(url) && idsByUrl.get(url) != null) {
        // Ids whose players entry is already gone, such as failed ones, are skipped.
        for (Integer id : new ArrayList<Integer>(idsByUrl.get(url))) {
          MediaPlayer player = players.get(id);
          if (player != null) {
            if (player.isPlaying()) {
              player.stop();
            }
            player.reset();
            // The slot goes back only while the id is still playing; completed sounds returned
            // theirs through the relay.
            if (playingIds.remove(id)) {
              freePlayerSlots.add(Arrays.asList(mediaPlayerPool).indexOf(player));
            }
            players.remove(id);
          }
        }
        idsByUrl.remove(url);
      }
    }
  }

  @Override
  public synchronized void loadSound(final String url) {
    Runnable loadRunnable = new Runnable() {

      @Override
      public void run() {
        try {
          File cacheFile = AppStorage.getStorageDir(hostActivity);
          // The cached file is named by the current time in milliseconds and a random UUID with a
          // ".tmp" suffix, inside the AppStorage directory.
          String fileName = String.valueOf(System.currentTimeMillis() + "_" + UUID.randomUUID() + ".tmp");
          String filePath = cacheFile.getAbsolutePath() + File.separator + fileName;
          File finalFile = new File(filePath);
          FileDownloader.download(new URL(url), finalFile, hostActivity);
          // Recorded only after the download call returns, so a playback that starts earlier still
          // uses the URL.
          cachedFiles.put(url, filePath);
          callbackRelay.onSoundFinishedLoading(url);
        }
        catch (Exception e) {
          callbackRelay.onSoundError(url, -1, e.getMessage());
        }

        // Runs after success or after a caught exception, letting the next queued load start.
        releaseLoadSlot();
      }
    };
    enqueueTask(loadRunnable);
  }

  /**
   * Represents the operation of a registered MediaPlayer.
   *
   */
  abstract static class PlayerAction {
    /**
     * Only code inside SoundPlayer, such as the anonymous actions in stopSound, pauseSound and
     * resumeSound, can create actions.
     */
    private PlayerAction() {
    }

    /**
     * Callback for the MediaPlayer.
     *
     * @param player MediaPlayer registered for the operation in the SoundManager.
     */
    protected abstract void applyToPlayer(final MediaPlayer player);
  }
}
