/*
 * Binds one voice-message row in a chat list. The row sits at the start side when the sender's uid
 * matches MyBasicData.getMyUID() and at the end side otherwise. A spinner shows while the clip is
 * uploading or still downloading, and the play button appears once the .3gp file exists under
 * RecordHelper.CHAT_FOLDER. All holders share one MediaPlayer through the static fields player and
 * paused. A tap pauses, resumes or replaces that player according to which row last loaded it.
 */
package com.lorbelix.NewFiles.Holders;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.NewFiles.Helpers.RecordHelper;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.DownloadFile;

import java.io.File;
import java.io.IOException;

public class AudioHolder extends RecyclerView.ViewHolder {
    LinearLayout  audioLL;
    Button playAudioBTN;
    ProgressBar PB1;
    /**
     * Shared by every AudioHolder, so only one clip is loaded at a time; starting a new row's clip
     * stops this player and replaces the reference.
     */
    public static MediaPlayer player=null;
    /**
     * Holds position+1 of the row whose clip is in the player, playing or paused, so 0 means none,
     * as after a clip has played to its end; row 0 stores 1, not 0.
     */
    public static int paused=0;
    SeekBar seekBar;
    public AudioHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        audioLL=itemView.findViewById(R.id.audioLL);
        playAudioBTN=itemView.findViewById(R.id.playAudioBTN);
        PB1=itemView.findViewById(R.id.PB1);
        seekBar=itemView.findViewById(R.id.seekBar);


    }
    /**
     * Runs on each bind and sets the play listener again, so a recycled holder acts on the
     * position and clip of its current message.
     */
    public void setData(ChatClass cc,int position){
        if(cc.getUid().equals(MyBasicData.getMyUID())){
            setAudioMsg1(cc);
            PlayAudio(cc.getAudioName(),position);

        }else {
            setAudioMsg2(cc);
            PlayAudio2(cc.getAudioName(),position);

        }
    }
    private void setAudioMsg1(ChatClass cc) {
        // LinearLayout.LayoutParams takes pixels, so the bubble is a fixed 300 by 75 px with 40 px
        // side and 20 px top and bottom margins.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300,75);
        params.setMargins(40,20,40,20);
        params.gravity= Gravity.START;

        audioLL.setBackgroundResource(R.drawable.audio_rectangle);
        audioLL.setLayoutParams(params);

        audioLL.setVisibility(View.VISIBLE);
        // getAudio() must not be null here; an uploading clip gets only the spinner, and no
        // download is started.
        if(cc.getAudio().equals("uploading")){
            PB1.setVisibility(View.VISIBLE);
            playAudioBTN.setVisibility(View.GONE);
        }else {
            // Keeps the path built below from containing the text null when there is no name.
            if (cc.getAudioName()==null)
                cc.setAudioName("");

            // A clip already on disk needs no download, so the button shows at once.
            if (new File(RecordHelper.CHAT_FOLDER+cc.getAudioName()+".3gp").exists()) {
                PB1.setVisibility(View.GONE);
                playAudioBTN.setVisibility(View.VISIBLE);

            } else {
                // The callback swaps the spinner for the button when the download ends; until then
                // the two lines below keep the spinner up.
                RecordHelper.DownLoadFile(cc, new DownloadFile.Finish() {
                    @Override
                    public void finished() {
                        PB1.setVisibility(View.GONE);
                        playAudioBTN.setVisibility(View.VISIBLE);

                    }
                });

                PB1.setVisibility(View.VISIBLE);
                playAudioBTN.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The file path and the position are fixed when the listener is set, and each tap reads them
     * from there.
     */
    void PlayAudio(String audioName,int position){
        File audio =new File(RecordHelper.CHAT_FOLDER+audioName+".3gp") ;
        playAudioBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing shared player is paused only when it plays this row's clip; another
                // row's clip is replaced by this one.
                if (player!=null&&player.isPlaying()&&paused==position+1){
                    Log.d("player","true");
                    player.pause();
                    paused=position+1;
                    playAudioBTN.setBackgroundResource(R.drawable.ic_play);
                }else if(player!=null&&paused==position+1){
                    player.start();
                    playAudioBTN.setBackgroundResource(R.drawable.ic_pause);
                    RecordHelper.updateSeekProgress(player, seekBar, playAudioBTN);
    
                } else {

                    // Another row's clip, or none, is in the player. For example, row 2 is playing
                    // (paused is 3) and row 5 is tapped: 3 is not 6, so the old player is stopped,
                    // a new one is made and paused becomes 6.
                    if (player!=null)
                        player.stop();

                    player=new MediaPlayer();
                    // Marks this row as the owner of the player before loading, so the next tap on
                    // it takes the pause or resume branch.
                    paused=position+1;
                      try {
                          player.setDataSource(audio.getAbsolutePath());
                          // prepare() loads the local file synchronously on the UI thread before
                          // start().
                          player.prepare();
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                      player.start();
                    playAudioBTN.setBackgroundResource(R.drawable.ic_pause);
                    RecordHelper.updateSeekProgress(player, seekBar, playAudioBTN);
    
                }
            }
        });
    }
    /**
     * Mirrors setAudioMsg1 for other users' messages, but it aligns to the end and sets no
     * background resource.
     */
    private void setAudioMsg2(ChatClass cc) {
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300,75);
        params.setMargins(40,20,40,20);
        params.gravity= Gravity.END;

        audioLL.setLayoutParams(params);
        audioLL.setVisibility(View.VISIBLE);
        // As in setAudioMsg1, "uploading" in audio means the clip is not uploaded yet.
        if(cc.getAudio().equals("uploading")){
            PB1.setVisibility(View.VISIBLE);
            playAudioBTN.setVisibility(View.GONE);
        }else {
            if (cc.getAudioName()==null)
                cc.setAudioName("");
            if (new File(RecordHelper.CHAT_FOLDER+cc.getAudioName()+".3gp").exists()) {
                PB1.setVisibility(View.GONE);
                playAudioBTN.setVisibility(View.VISIBLE);
            } else {
                RecordHelper.DownLoadFile(cc, new DownloadFile.Finish() {
                    @Override
                    public void finished() {
                        PB1.setVisibility(View.GONE);
                        playAudioBTN.setVisibility(View.VISIBLE);
                    }
                });
                PB1.setVisibility(View.VISIBLE);
                playAudioBTN.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Same tap logic as PlayAudio on the same static player and paused, so a clip from either side
     * replaces one from the other.
     */
    void PlayAudio2(String audioName,int position){
        File audio =new File(RecordHelper.CHAT_FOLDER+audioName+".3gp") ;
        playAudioBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player!=null&&player.isPlaying()&&paused==position+1){
                    Log.d("player","true");
                    player.pause();
                    paused=position+1;
                    playAudioBTN.setBackgroundResource(R.drawable.ic_play);
                }else if(player!=null&&paused==position+1){
                    player.start();
                    playAudioBTN.setBackgroundResource(R.drawable.ic_pause);

                    RecordHelper.updateSeekProgress(player, seekBar, playAudioBTN);
                } else {
                    if (player!=null)
                        player.stop();

                    player=new MediaPlayer();
                    paused=position+1;
                    try {
                        player.setDataSource(audio.getAbsolutePath());
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    player.start();
                    playAudioBTN.setBackgroundResource(R.drawable.ic_pause);

                    RecordHelper.updateSeekProgress(player, seekBar, playAudioBTN);
                }
            }
        });
    }
}
