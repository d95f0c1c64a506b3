/*
 * Plays a single video full screen from the URI in the launching intent's "video" extra, and
 * closes when playback ends or the close button is tapped. The playback position is saved in
 * onStop and restored in onResume, so returning to the activity continues where it left off.
 */
package com.briravio.villagegauloisDLFR;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class LectureVideo extends Activity { 
	public VideoView videoView;
	public int savedPosition;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Must run before setContentView, as the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
		setContentView(R.layout.video);
		
        videoView = findViewById(R.id.videos);
		findViewById(R.id.video_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				LectureVideo.this.finish();
			}
			});
		
        // false leaves out the fast-forward and rewind buttons.
        MediaController mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);

        // The launching intent must carry a string extra named "video".
        Uri video = Uri.parse(this.getIntent().getExtras().getString("video"));

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LectureVideo.this.finish();
			}
		});
		
        videoView.start();
    }
 
	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null) {
			// On first launch savedPosition is still 0, so playback starts again from the
			// beginning right after onCreate has started it.
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}
 
		@Override
	public void onStop() {
		super.onStop();
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
	}
}
