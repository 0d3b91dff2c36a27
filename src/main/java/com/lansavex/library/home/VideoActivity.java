/*
 * Plays one video passed in the intent, either as a path (EXTRA_VIDEO_PATH) or as a URI string
 * (EXTRA_VIDEO_URI), with a MediaController anchored to the VideoView. The path is checked first,
 * and any path containing "youtube.com" is handed to an external ACTION_VIEW activity instead.
 * When neither extra is usable, or playback fails, a toast is shown and the activity finishes.
 */
package com.lansavex.library.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;

import it.fvg.turismo.fvglive.R;

public class VideoActivity extends BaseFragmentActivity {

    public static final String EXTRA_VIDEO_PATH = "ex_vp";
    public static final String EXTRA_VIDEO_URI = "ex_vu";

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView video = (VideoView)findViewById(R.id.av_videoview);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);

        String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        String videoUri = getIntent().getStringExtra(EXTRA_VIDEO_URI);

        // The path wins when both extras are set; strings made only of whitespace count as
        // missing.
        if (videoPath != null && !videoPath.trim().isEmpty()) {
            // I video di YouTube vengono aperti con un'app esterna
            if(videoPath.contains("youtube.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                startActivity(intent);
                finish();
                // The return ends onCreate here, so no error listener is set and start() is not
                // called after finish().
                return;
            }
            video.setVideoPath(videoPath);
            Log.d(this, "video URL= " + videoPath);
        } else if (videoUri != null && !videoUri.trim().isEmpty()) {
            video.setVideoURI(Uri.parse(videoUri));
            Log.d(this, "video URI= " + videoUri);
        } else {
            Toast.makeText(getContext(), "Url del video non valido.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog before the activity closes.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "Impossibile riprodurre il video.", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
        video.start();
    }

}
