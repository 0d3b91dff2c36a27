/*
 * Forwards straight to MainActivity: on creation it starts MainActivity with the clear-top flag
 * and a boolean extra, then finishes itself, so it never shows a layout of its own.
 */
package com.lansavex.library.dradalor;

import android.content.Intent;
import android.os.Bundle;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.navigation.MainActivity;

public class DradalorProxyActivity extends BaseFragmentActivity {

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restartApp();

    }

    public void restartApp() {
        Log.d(this,""+getPackageName());
        // With clear-top, an existing MainActivity in the task is brought forward and the
        // activities above it are closed; finish() then removes this activity as well.
        Intent intentTo = new Intent(this, MainActivity.class);
        // clear top flag
        intentTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentTo.putExtra("ex_ost", true);
        startActivity(intentTo);
        finish();
    }

}
