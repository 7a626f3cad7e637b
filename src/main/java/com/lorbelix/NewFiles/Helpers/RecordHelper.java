/*
 * Records, sends and plays voice messages in the chat screen. Pressing the audio button records
 * AMR-NB audio into a 3GP file named by the start time. Releasing the button sends the clip, but
 * sliding right more than 70 px before release deletes it instead. Sending takes two stages: a
 * message whose audio field is "uploading" is pushed into both users' chat lists, then the file is
 * uploaded to Firebase Storage and its download URL replaces the placeholder. The activity and the
 * other user's UID are static, so the most recently built instance decides what the static helpers
 * use.
 */
package com.lorbelix.NewFiles.Helpers;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.NewFiles.Holders.AudioHolder;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.Helpers.SwitchMessageLayout;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Utils.DownloadFile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordHelper implements View.OnTouchListener {

    /**
     * This placeholder sits in a message's audio field until the upload finishes and the download
     * URL overwrites it.
     */
    public static final String UPLOADING = "uploading";
    /**
     * Every clip is saved in this folder as <milliseconds at start>.3gp, and the same name is used
     * in storage.
     */
    public static String CHAT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/aqarat/Chats/";

    MediaPlayer player;
    String fileName;
/**
 * The horizontal distance, in the pixels that MotionEvent.getX reports, that a release must move
 * right of the press to count as a cancel.
 */
private int MIN_DISTANCE = 70;
ChatActivity chatActivity;
    float touchDownX, touchUpX;
    /**
     * Counts the ticks since recording began, shown in the message box as mm:ss.
     */
    int elapsedSeconds;
    Button sendAudioBTN;
    String audioName;
    /**
     * These are static, so each new instance overwrites them for every instance and for the static
     * DownLoadFile.
     */
    private static Activity activity;
    private static String otherUserUID;
    /**
     * The handler is bound to the looper of the thread that first loads this class, and seek-bar
     * updates are posted to it.
     */
    private static final Handler handler = new Handler();
    MediaRecorder recorder;
    CountDownTimer count;

    /**
     * The activity passed in must be a ChatActivity, because it is cast and its message box is
     * used directly. Construction creates the chat folder and takes over touches on the audio
     * button.
     */
    public RecordHelper(Activity chatActivity , String otherUserUID) {
        this.otherUserUID = otherUserUID;
        activity = chatActivity;
        this.chatActivity = (ChatActivity) chatActivity;
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/aqarat/Chats/";
        File file = new File(fileName);
        // Creating the folder tree here lets the recorder write into it later.
        if(!file.exists())
            file.mkdirs();
        sendAudioBTN = chatActivity.findViewById(R.id.sendAudioBTN);
        sendAudioBTN.setOnTouchListener(this);
    }

    /**
     * This relies on the static activity, so a RecordHelper must have been constructed before it
     * is called.
     */
    public static void DownLoadFile(final ChatClass cc, DownloadFile.Finish finish) {
        String url = cc.getAudio();
        String path = cc.getAudioName();
        new DownloadFile(activity, finish).execute(url, path);

    }

    public void askPermissions() {
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // close the screen unless every permission was granted
                        if (!report.areAllPermissionsGranted()) {
                            // Any permission that was denied closes the chat screen.
                            activity.finish();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Continuing straight away shows the system permission dialog with no
                        // extra explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    public void startRecording() {
        SwitchMessageLayout.RecordingB = true;
        // The millisecond timestamp becomes both the local file name and the audioName stored in
        // the message.
        audioName = String.valueOf(new Date().getTime()) ;
        fileName = CHAT_FOLDER + audioName + ".3gp";
        sendAudioBTN.setBackgroundResource(R.drawable.ic_send_recording);
        // The button grows to 48 px while recording and goes back to 36 px in stopRecording.
        sendAudioBTN.setHeight(48);
        sendAudioBTN.setWidth(48);
        elapsedSeconds = 0;
        // MediaRecorder needs this order of calls: source, then format, then output file, then
        // encoder, and all of them before prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // On failure the recorder is released and set to null, and stopRecording checks for
            // that null.
            Log.e("Record", "prepare() failed");
            Toast.makeText(activity, "تعذر التسجيل", Toast.LENGTH_SHORT).show();
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        // The counter starts only once the recorder is running, so the displayed time matches the
        // audio captured.
        Count().start();

    }

    public void stopRecording() {
        SwitchMessageLayout.RecordingB = false;
        sendAudioBTN.setBackgroundResource(R.drawable.ic_send_record);
        sendAudioBTN.setHeight(36);
        sendAudioBTN.setWidth(36);
        ((ChatActivity) activity).message_ET.setEnabled(true);
        ((ChatActivity) activity).message_ET.setGravity(Gravity.START);
        ((ChatActivity) activity).message_ET.setText("");
        // Stop the counter before stopping the recorder so the displayed time freezes at the end
        // of the clip; there is none when the first recording could not start.
        if (count != null)
            count.cancel();
        // No recorder is left when it could not be prepared.
        if (recorder == null)
            return;
        // stop throws when almost no audio was captured; the error is only logged, and the
        // recorder is released either way.
        try {
            recorder.stop();

        } catch (RuntimeException ex) {
            String message = ex.getMessage();
            Log.d("tag", message);
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    private CountDownTimer Count() {
        // The countdown runs for 3600000 ms with 1000 ms ticks, but each tick only counts up. For
        // example, after 75 ticks the box shows 01:15. Once the hour is over, no more ticks
        // arrive.
        count = new CountDownTimer(3600000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedSeconds++;
                ((ChatActivity) activity).message_ET.setText( getMinute(elapsedSeconds) + ":" + getSecond(elapsedSeconds) );
            }
            @Override
            public void onFinish() {
            }
        };
        return count;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The press position is stored so the release can measure how far the finger
                // moved.
                touchDownX = event.getX();
                startRecording();
                Toast.makeText(activity, "جاري التسجيل", Toast.LENGTH_SHORT).show();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchUpX = event.getX();
                float deltaX = touchUpX - touchDownX;
                // Sliding right cancels the clip. For example, a press at x=100 and a release at
                // x=200 give deltaX 100, which is more than 70, so the file is deleted. A release
                // to the left gives a negative deltaX and sends the clip.
                if (deltaX > MIN_DISTANCE) {
                    stopRecording();
                    boolean deleted = new File(fileName).delete();
                    if(deleted)
                        Toast.makeText(activity, R.string.canceled, Toast.LENGTH_SHORT).show();
                        } else {
                    stopRecording();
                    File file = new File(fileName);
                    // A file of 1000 bytes or less is left on disk and is not sent, which catches
                    // very short taps.
                    if(file.length() > 1000){
                        AddToDB(MyBasicData.getMyUID(), otherUserUID);
                        return true;}
                }
            }
            break;
        }
        // Returning true consumes the press, so this listener also receives the later ACTION_UP.
        return true;
    }

    /**
     * Writes the same map to a new push key under each user's chat with the other. msgId holds the
     * sender's key, so the receiver's copy has its own key but carries the sender's msgId.
     */
    private void AddToDB(final String myId , final String uid) {
        final DatabaseReference myData = FirebaseDatabase.getInstance().getReference().child("users").child(myId).child("chats").child(uid).push();
        final DatabaseReference myData2 = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("chats").child(myId).push();
        final String pushID = myData.getKey();
        final String sendTime  = String.valueOf(new Date().getTime());
        final HashMap hashMap = new HashMap();
        // The clip of this message, kept before a new recording replaces the fields.
        final String file = fileName, name = audioName;
        hashMap.put("msgId" , pushID);
        hashMap.put("uid" , myId);
        hashMap.put("audio" , UPLOADING);
        hashMap.put("msgType" , "audio");
        hashMap.put("msgDate" , sendTime );
        hashMap.put("audioName" , audioName );
        // The receiver's copy is written only after the sender's copy succeeds, and the upload
        // starts only after both writes have succeeded.
        myData.setValue(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    myData2.setValue(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            chatActivity.RV.scrollToPosition(chatActivity.RV.getAdapter().getItemCount() - 1);
                            UploadAudio(myData ,myData2, file, name);
                            String myName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                            // Sends a notification to the receiver that a new message has arrived.
                            ChatHelper.sendNotificaton(activity, myId, uid, chatActivity.getString(R.string.new_msg_from));
                        }

                    });

                } else
                    Toast.makeText(activity, chatActivity.getString(R.string.cant_send_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void UploadAudio(final DatabaseReference myData , final DatabaseReference myData2, final String fileName, final String audioName) {
        // Clips are stored at Chats/<sender UID>/<audioName>.3gp.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("Chats").child(MyBasicData.getMyUID());
        final Uri uri = Uri.fromFile(new File(fileName));
        storageReference.child(audioName + ".3gp").putFile(uri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    // The download URL can only be requested once the upload has completed.
                    storageReference.child(audioName + ".3gp").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            Log.d("upload0", uri.toString() + "success!!!!");
                            // The sender's copy gets the URL first. The receiver's copy is updated
                            // only if that write succeeds, and the result of the receiver's write
                            // is not checked.
                            myData.child("audio").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d("upload0",  "success");
                                        myData2.child("audio").setValue(uri.toString());
                                    } else
                                        Log.d("upload0", task.getException().getMessage());
                                }
                            });
                        }
                    });

                } else
                    Log.d("upload0", task.getException().getMessage());
            }
        });

    }



    /**
     * This is static, so starting a seek update for another player replaces the runnable that gets
     * rescheduled.
     */
    static Runnable seekRunner;

    /**
     * Runs the update once straight away, then reposts itself every 500 ms while the player is
     * playing. Once playback stops, it stops rescheduling.
     */
    public static void updateSeekProgress(final MediaPlayer mediaPlayer, final SeekBar seekBar, final Button playBTN) {
        seekRunner = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    // Position as a percentage of duration. For example, 30000 ms out of 120000 ms
                    // gives 25.
                    int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100);
                    int secondaryProgress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100);
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(secondaryProgress);
                    handler.postDelayed(seekRunner, 500);
                    // The completion listener is set again on every tick. When playback ends, it
                    // resets AudioHolder.paused and shows the play icon again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d("seek bar" ,"stopped");
                            AudioHolder.paused=0;
                            playBTN.setBackgroundResource(R.drawable.ic_play);
                        }
                    });
                }
            }
        };
       seekRunner.run();
    }



    /**
     * Gives the seconds part of a total. For example, 75 gives 15.
     */
    public static String getSecond(int seconds) {
        return CheckLength(seconds % 60);

    }

    /**
     * Gives whole minutes. For example, 75 gives 01, and anything from 6000 seconds up gives three
     * digits.
     */
    public static String getMinute(int seconds) {
        return CheckLength(seconds / 60);
    }

    public static String CheckLength(int one) {
        String a = String.valueOf(one);
        // A single digit gets a leading zero through int-plus-string concatenation, so 5 becomes
        // "05". Longer values are returned unchanged.
        return a.length() == 1 ? 0 + a : a;

    }

}
