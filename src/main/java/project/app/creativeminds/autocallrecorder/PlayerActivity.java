/*
 * Shows one recording's caller, date and length, and plays its audio file with a single
 * MediaPlayer. The player is prepared once in onCreate and released in onDestroy. The Play/Pause
 * button toggles between start and pause, and the completion listener puts its label back to Play.
 */
package project.app.creativeminds.autocallrecorder;

import Constants.Constants;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays one recording, passed in the extra "Recordings", from its .amr file.
 */
public class PlayerActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // The activity needs this extra; without it the calls below throw.
        Recordings recordings = (Recordings) getIntent().getSerializableExtra("Recordings");

        TextView name = findViewById(R.id.playerName);
        if (recordings.get_name() != null) {
            name.setText(recordings.get_name());
        } else {
            // With no stored name, the part of the key before '@' is shown, so "5551111@09_00"
            // gives "5551111".
            name.setText(recordings.get_phoneNumber().split("@")[0]);
        }
        ((TextView) findViewById(R.id.playerDate)).setText(recordings.get_datestr() + ", " + recordings.get_time());
        // A duration that is not numeric text only leaves the label unset; the player still opens.
        try {
            ((TextView) findViewById(R.id.playerDuration)).setText(new Utilities().milliSecondsToTimer(Long.parseLong(recordings.get_duration())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        playPause = findViewById(R.id.playPause);
        mediaPlayer = new MediaPlayer();
        try {
            // The file is where CallRecordingService wrote it: DirectoryPath/<date_str>/<key>.amr
            mediaPlayer.setDataSource(Constants.DirectoryPath + File.separator + recordings.get_datestr() + File.separator + recordings.get_phoneNumber() + ".amr");
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // If the file is missing or unreadable, the button is disabled, so start is never
            // called on an unprepared player.
            playPause.setEnabled(false);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setText("Play");
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPause.setText("Play");
                } else {
                    mediaPlayer.start();
                    playPause.setText("Pause");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player holds native resources until it is released here.
        mediaPlayer.release();
    }
}
