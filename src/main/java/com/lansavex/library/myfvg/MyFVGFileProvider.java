/*
 * Serves shared files and reports one fixed MIME type for every URI.
 */
package com.lansavex.library.myfvg;

import android.net.Uri;
import android.support.v4.content.FileProvider;

public class MyFVGFileProvider extends FileProvider {
  @Override
  public String getType(Uri uri) {
    return "application/fvglive";
  }
}
