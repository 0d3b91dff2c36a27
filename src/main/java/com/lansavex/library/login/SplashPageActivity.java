/*
 * Splash screen that shows its layout, locks smartphones to portrait, and about two seconds after
 * creation opens SyncActivity and finishes itself. A flag recording whether the countdown started
 * is saved with the instance state.
 */
package com.lansavex.library.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.BaseUIUtils;
import com.lansavex.library.sync.SyncActivity;

import it.fvg.turismo.fvglive.R;

public class SplashPageActivity extends BaseFragmentActivity
{
    boolean isTimerStarted = false;
    /**
     * Each instance creates its own timer, with 2000 ms in total; only onFinish does any work.
     */
    CountDownTimer timer = new CountDownTimer(2000, 3000)
    {

        @Override public void onTick(long millisUntilFinished)
        {

        }

        @Override public void onFinish()
        {
            Intent intent = new Intent(SplashPageActivity.this, SyncActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing back in SyncActivity
            // does not return here.
            finish();
        }
    };

    /**
     * Returns no manager for this activity.
     */
    @Override public BaseManager onCreateManager()
    {
        return null;
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Set to PORTRAIT
        boolean isSmartphone = BaseUIUtils.isSmartphone(this);
        if(isSmartphone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splashpage);

        // Each instance starts its own timer; the timer of a previous instance, for example before
        // rotation, is cancelled in onDestroy.
        if (!isTimerStarted)
        {
            this.timer.start();
            isTimerStarted = true;
        }
        // This runs after the start check above, so a restored flag does not change whether this
        // instance starts its timer.
        loadSavedBundleParameters(savedInstanceState);

    }

    @Override protected void onDestroy()
    {
        // Stops the pending countdown, so a destroyed instance never launches SyncActivity.
        this.timer.cancel();
        super.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        saveBundleParameters(outState);
    }

    /**
     * The bundle key must match the one written in saveBundleParameters.
     */
    private void loadSavedBundleParameters(Bundle savedInstanceState)
    {
        if (savedInstanceState != null && savedInstanceState.containsKey("timerIsStarted"))
        {
            isTimerStarted = savedInstanceState.getBoolean("timerIsStarted");
        }
    }

    private void saveBundleParameters(Bundle outState)
    {
        if (outState != null)
        {
            outState.putBoolean("timerIsStarted", isTimerStarted);
        }
    }

}
