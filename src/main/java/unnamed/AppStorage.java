package unnamed;

import android.app.Activity;

import java.io.File;

/**
 * Where downloaded sounds are kept.
 */
public class AppStorage {

  public static File getStorageDir(Activity activity) {
    return activity.getCacheDir();
  }
}
