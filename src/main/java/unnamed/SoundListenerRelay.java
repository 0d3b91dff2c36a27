/*
 * Sits between SoundPlayer and its outside listener, forwarding each callback when
 * manager.listener is not null. Start and completion events also drive the manager's loop
 * bookkeeping: a finished sound with loops left is replayed instead of being reported.
 */
package unnamed;

class SoundListenerRelay implements SoundListener {

  final SoundPlayer manager;
  
  SoundListenerRelay(SoundPlayer manager) {
    this.manager = manager;
  }

  @Override
  public void onSoundError(String urlString, int id, String message) {
    if (manager.listener != null) {
      manager.listener.onSoundError(urlString, id, message);
    }
  }

  @Override
  public void onSoundFinishedLoading(String urlString) {
    if (manager.listener != null) {
      manager.listener.onSoundFinishedLoading(urlString);
    }

  }

  @Override
  public void onSoundFinishedPlaying(String urlString, int id, int playerSlot) {
    // Read before the slot is released; ids with no remainingLoops entry count as 0.
    boolean hasRemaining = manager.hasRemainingLoops(id);

    // The slot is returned in both cases: a replay takes a slot of its own.
    manager.freePlayerSlots.add(playerSlot);

    if (hasRemaining) {
      // The replay gets a new id, and startPlayback reports loopCount - 1 for it, so 3 loops left
      // here becomes 2 at the next start.
      manager.startPlayback(urlString, manager.getRemainingLoops(id));
    }
    else {
      if (manager.listener != null) {
        manager.listener.onSoundFinishedPlaying(urlString, id, playerSlot);
      }
    }
  }

  @Override
  public void onSoundStartsPlaying(String urlString, int id, int loopCount) {

    synchronized (manager.remainingLoops) {
      if (manager.remainingLoops.containsKey(id)) {
        manager.remainingLoops.remove(id);
      }
      if (loopCount > 0) {
        manager.remainingLoops.put(id, loopCount);
      }
    }
    
    if (manager.listener != null) {
      manager.listener.onSoundStartsPlaying(urlString, id, loopCount);
    }
  } 
  

}
