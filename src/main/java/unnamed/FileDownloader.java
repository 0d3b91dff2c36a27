package unnamed;

import android.app.Activity;

import com.wikitude.tools.image.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a URL into a file. Local URLs are read from the packaged assets, as SoundPlayer plays
 * them.
 */
public class FileDownloader {

  public static void download(URL url, File target, Activity activity) throws Exception {
    InputStream in = ImageUtil.isLocalFile(url) ? SoundPlayer.openAsset(activity, url.toString()) : url.openStream();
    OutputStream out;
    try {
      out = new FileOutputStream(target);
    } catch (Exception e) {
      in.close();
      throw e;
    }
    try {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
    }
    finally {
      in.close();
      out.close();
    }
  }
}
