/*
 * Turns a poem's lyrics into a song through the backend and plays it. onCreateView either shows a
 * song already made or starts one request, first asking for a music genre when none was passed.
 * getSong sends the request, onSong polls until the song has audio, and showSong fills the views.
 * songItem, isRequested and isDestroyed live on the fragment, so they outlast a rebuilt view.
 * onDestroy stops the polling and releases the player.
 */
package com.app.poemify.main;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.helper.SelectMusicGenreHelper;
import com.app.poemify.model.SongItem;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MelodifyFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 10;
    private MainActivity activity;
    private TextView statusTxt, titleTxt, genreTxt;
    private SimpleDraweeView songImg;
    private Button playBtn;
    private SongItem songItem;
    /**
     * isRequested stops a rebuilt view from sending a second request while the first is still
     * pending. isDestroyed lets late callbacks and polls stop before touching views.
     */
    private boolean isRequested, isDestroyed;


    //===== MEDIA PLAYER
    private MediaPlayer mediaPlayer;


    //===== INITIALISATION
    public static void go(MainActivity activity, String lyrics, String musicGenres, String poemID, String poemImageID) {
        Bundle bundle = new Bundle();
        bundle.putString("lyrics", lyrics);
        bundle.putString("musicGenres", musicGenres);
        bundle.putString("poemID", poemID);
        bundle.putString("poemImageID", poemImageID);
        activity.showFragment(ID, bundle, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_melodify, container, false);
        activity = (MainActivity) getActivity();

        statusTxt = view.findViewById(R.id.melodifyStatusTxt);
        titleTxt = view.findViewById(R.id.melodifySongTitleTxt);
        genreTxt = view.findViewById(R.id.melodifySongGenreTxt);
        songImg = view.findViewById(R.id.melodifySongImg);
        playBtn = view.findViewById(R.id.melodifyPlayBtn);
        playBtn.setOnClickListener(view1 -> onPlayBtn());

        // A song is made once per fragment; a recreated view shows the song already made.
        if (songItem != null) showSong(songItem);
        else if (!isRequested) {
            isRequested = true;
            String musicGenres = getArguments().getString("musicGenres");
            if (musicGenres == null || musicGenres.isEmpty()) {
                // With no genre passed, the genre picker is shown. A null genre, meaning nothing
                // was picked, leaves the screen instead of requesting a song.
                SelectMusicGenreHelper.show(activity, true, musicGenre -> {
                    if (musicGenre == null) activity.onBackPressed();
                    else getSong(musicGenre);
                });
            }
            else getSong(musicGenres);
        }
        return view;
    }


    //===== SONG
    private void getSong(String musicGenres) {
        Bundle args = getArguments();
        CloudManager.getSong(activity, args.getString("poemID"), args.getString("poemImageID"), null, args.getString("lyrics"), musicGenres, null, 0, new SongItem.SongItemCallback() {
            @Override
            public void onError(String message) {
                // The status text shows the error message. A null message is ignored, and so is
                // any error arriving after destroy.
                if (message != null && !isDestroyed) statusTxt.setText(message);
            }

            @Override
            public void onSongItem(SongItem song) {
                // A null song is dropped, which leaves the status text as it is.
                if (song != null) onSong(song);
            }
        });
    }

    /**
     * Until the song has audio, getCompleteSong is asked again every second.
     */
    private void onSong(SongItem song) {
        if (isDestroyed) return;
        if (song.getAudioUrl() != null && !song.getAudioUrl().isEmpty()) {
            showSong(song);
            return;
        }
        // If getCompleteSong answers null, the previous song is polled again. Polling therefore
        // continues until an audio URL arrives or the fragment is destroyed.
        new Handler().postDelayed(() -> CloudManager.getCompleteSong(song.getTaskID(), song.getSongID(),
                completeSong -> onSong(completeSong == null ? song : completeSong)), 1000);
    }

    private void showSong(SongItem song) {
        // The song is kept so that a rebuilt view shows it again and onPlayBtn can read its audio
        // URL.
        songItem = song;
        V.h(statusTxt);
        titleTxt.setText(song.getTitle());
        genreTxt.setText(song.getMusicGenre());
        Utils.loadImage(songImg, song.getImageUrl());
        V.v(songImg);
        V.v(playBtn);
    }

    private void onPlayBtn() {
        // The player is built on the first press and then reused for pause and resume.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            Utils.playMedia(mediaPlayer, songItem.getAudioUrl());
            // When playback ends, the label returns to play. The next press takes the start
            // branch, which plays again from the beginning, as MediaPlayer does after completion.
            mediaPlayer.setOnCompletionListener(player -> playBtn.setText(R.string.screen_play));
        }
        else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playBtn.setText(R.string.screen_play);
            return;
        }
        else mediaPlayer.start();
        playBtn.setText(R.string.screen_pause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // The player's resources are released when the fragment goes away.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
