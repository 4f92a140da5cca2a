package ch.obrovia.fbcoach;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

/**
 * Plays the video of the exercise passed as the extra "exercise". The video is streamed from the
 * media host that also serves the video thumbnails of the program PDF.
 */
public class VideoActivity extends Activity {

    private static final String VIDEO_BASE_URL = "https://media.example/videos/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ExerciseDataModel exercise = (ExerciseDataModel) getIntent().getSerializableExtra("exercise");
        setTitle(exercise.getName());

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The video id is a file name such as "123.mp4".
        videoView.setVideoURI(Uri.parse(VIDEO_BASE_URL + exercise.getImageOrVideoId()));
        videoView.start();
    }
}
