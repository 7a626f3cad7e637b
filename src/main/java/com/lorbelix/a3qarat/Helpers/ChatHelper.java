/*
 * Sends text and image chat messages through the Firebase Realtime Database and Storage, writes
 * notification entries, and loads chat images with Picasso. A text message is written under the
 * sender's users/<myId>/chats/<uid> and then copied under the receiver's users/<uid>/chats/<myId>
 * with the same key. An image message starts as a placeholder in the sender's entry, then flows
 * sendImageMessage, uplod_thumb_image, upload_image, and each step starts only after the previous
 * database or storage call succeeds. The receiver's copy is written once, at the end, with both
 * URLs. The static context, myId and storageReference set by sendImageMessage are read by the
 * later steps, so those steps depend on sendImageMessage having run first.
 */
package com.lorbelix.a3qarat.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorbelix.a3qarat.Datas.UserData;
import com.lorbelix.a3qarat.Utils.ImageDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Each image message passes its own refs, map and peer along its upload chain, so a second image
 * started before the first finishes leaves the first's alone.
 */
public class ChatHelper {
    private static Context context;
    public static String uid;
    public static String myId;
    public static DatabaseReference myData;
    public static DatabaseReference myData2;
    public static StorageReference storageReference;
    public static sendMsgI msgI;
    public static ImageView imageView ;
    private static HashMap<String ,String > imageHash ;

    /**
     * Marks the message "sending" and calls msgI before the write begins. When the sender's write
     * completes, the state becomes "sent" both in the sender's entry and in the full map copied to
     * the receiver. The notification goes out only after the receiver's copy succeeds; a failed
     * sender write only shows a toast.
     */
    public static void sendMessage(final Context context, final String myId, final String uid, final String msg, final sendMsgI msgI)
    {
        // push() creates a new key locally; reusing that key for the receiver path below gives
        // both copies the same message id.
        DatabaseReference myData = FirebaseDatabase.getInstance().getReference().child("users").child(myId).child("chats").child(uid).push();

        String msgKey = myData.getKey();


        DatabaseReference myData2 = FirebaseDatabase.getInstance().
                getReference().child("users").child(uid).child("chats").child(myId).child(msgKey);
        // msgDate holds the current time in epoch milliseconds, stored as a decimal string.
        String msgDate = String.valueOf(new Date().getTime());

        final HashMap<String ,String > msgHash = new HashMap<>();
        msgHash.put("msgId", msgKey);
        msgHash.put("uid", myId);
        msgHash.put("msgText", msg);
        msgHash.put("msgType", "text");
        msgHash.put("msgDate", msgDate);
        msgHash.put("msgState", "sending");
        msgI.sendmessage(true);

        myData.setValue(msgHash).addOnCompleteListener(new OnCompleteListener<Void>(){
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The map is set to "sent" before the success check, but it is written out only on
                // the success branch.
                msgHash.put("msgState", "sent");
                if(task.isSuccessful()) {
                    myData.child("msgState").setValue("sent");
                    myData2.setValue(msgHash).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            sendNotificaton(context, myId, uid, "لديك رسالة جديدة من ");
                        }
                    });
                }
                else
                {
                    Toast.makeText(context,"تعذر إرسال الرسالة، الرجاء المحاولة لاحقا"
                            ,Toast.LENGTH_SHORT).show();

                }
            }})

        ;

    }

    /**
     * Pushes one entry under notifications/<uid> holding the sender's stored name, the body text
     * and the sender id. The body is a prefix and the name is kept in its own field. The outcome
     * of the write is not observed.
     */
    public static void sendNotificaton(final Context context, final String from_user_id, String uid, String body)
    {

        DatabaseReference notificationRef = FirebaseDatabase.getInstance().getReference().child("notifications").child(uid).push();

        String my_name = UserData.getUserName(context);

        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("name",my_name);
        hashMap.put("body",body);
        hashMap.put("from_user_id",from_user_id);

        notificationRef.setValue(hashMap);
    }

    /**
     * Stores context and myId in the static fields that the later upload steps read. It then
     * writes a placeholder entry for the sender with both image fields set to "uploading", and
     * only after that write succeeds does it call msgI and start the thumbnail upload. The
     * receiver reference gets its own push, so its key differs from the msgId stored in the map.
     */
    public static void sendImageMessage(Context context, String myId, final String uid, final Bitmap image, final sendMsgI msgI)
    {
        ChatHelper.context = context;
        ChatHelper.myId = myId;

        final DatabaseReference myData = FirebaseDatabase.getInstance().getReference().child("users").child(ChatHelper.myId).child("chats").child(uid).push();

        final DatabaseReference myData2 = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("chats").child(ChatHelper.myId).push();

        String msgKey =  myData.getKey();

        String msgDate = String.valueOf(new Date().getTime());

        final HashMap<String ,String > imageHash = new HashMap<>();
        imageHash.put("msgId", msgKey);
        imageHash.put("uid", ChatHelper.myId);
        imageHash.put("msgType", "image");
        imageHash.put("msgDate", msgDate);

        // "uploading" is the marker that the ProgressBar overload of setImage skips, so a row can
        // keep its progress bar until the real URL arrives.
        imageHash.put("thumb_image","uploading");
        imageHash.put("image","uploading");

        myData.setValue(imageHash).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                msgI.sendmessage(true);

                // Assigned here, before uplod_thumb_image runs, because both upload methods build
                // their paths from this static reference.
                storageReference = FirebaseStorage.getInstance().getReference().child("chats");
                uplod_thumb_image(image, myData, myData2, imageHash, uid);

            }
        });

    }

    /**
     * Skips the "default" marker. For any other uri, Picasso tries its offline cache first and, on
     * a miss or error, loads the same uri again from the network.
     */
    public static void setImage(final String uri, final Context context, final ImageView view)
    {
        if(!uri.equals("default"))
        {
            Picasso.with(context)
                    .load(uri)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError() {
                            Picasso.with(context).load(uri)
                                    .into(view);
                        }
                    });
        }

    }

    /**
     * Uses the same cache-first loading but skips the "uploading" marker, leaving the progress bar
     * as it is. Once a real uri is tried, the bar is hidden on success, and on error it is hidden
     * right after the network retry starts.
     */
    public static void setImage(final String uri, final Context context, final ImageView view, final ProgressBar progressBar)
    {
        if(!uri.equals("uploading"))
        {
            Picasso.with(context)
                    .load(uri)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(view, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            Picasso.with(context).load(uri)
                                    .into(view);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

    }



    /**
     * Final step of the image chain: uploads the full bitmap and stores its URL in the sender's
     * image field and in the map. Only after that does it write the whole map to the receiver and
     * send the notification, taking context and myId from the static fields.
     */
    public static void upload_image(String imageName, Bitmap bitmapImage, final DatabaseReference myData, final DatabaseReference myData2, final HashMap<String ,String > imageHash, final String uid)
    {
        // Full image goes next to its thumbnail with the same name, chats/<n>.jpg versus
        // chats/thumb_image/<n>.jpg.
        final StorageReference filepath = storageReference.child( imageName+ ".jpg");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so the full image is uploaded at maximum
        // quality.
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] data = baos.toByteArray();
        UploadTask uploadTask = filepath.putBytes(data);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull final UploadTask.TaskSnapshot taskSnapshot) {
                filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        final String downloadUrl = uri.toString();
                        imageHash.put("image",downloadUrl);
                        myData.child("image").setValue(downloadUrl).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                myData2.setValue(imageHash).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        sendNotificaton(context, myId, uid, "لديك رسالة جديدة من ");
                                    }
                                });
                            }
                        });


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(context,"an error occured",Toast.LENGTH_SHORT).show();
                        Log.d("download_error",exception.getMessage());
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("erorr",exception.getMessage());
            }
        })
        ;
    }

    /**
     * Second step of the chain: uploads a 200 by 200 thumbnail and records its URL in the sender's
     * entry and in the map. upload_image is called only when that database write succeeds; a
     * failed write shows the toast and the chain stops there.
     */
    public static void uplod_thumb_image(final Bitmap bitmapImage, final DatabaseReference myData, final DatabaseReference myData2, final HashMap<String ,String > imageHash, final String uid)
    {
        // The name is the message's push key, so no two uploads share it.
        final String image_name = myData.getKey();

        final StorageReference thumb_filepath = storageReference.child("thumb_image").child(image_name+ ".jpg");

        // createScaledBitmap scales to exactly 200 by 200 whatever the source proportions, with
        // filtering turned on for smoother results.
        Bitmap thumb_bitmap = Bitmap.createScaledBitmap(bitmapImage,200,200,true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] data = baos.toByteArray();
        UploadTask uploadTask = thumb_filepath.putBytes(data);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(context, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
            }
        })
        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        final String downloadUrl = uri.toString();
                        imageHash.put("thumb_image", downloadUrl);
                        myData.child("thumb_image").setValue(downloadUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful())
                                {
                                    upload_image(image_name, bitmapImage, myData, myData2, imageHash, uid);


                                }
                                else
                                {
                                    Toast.makeText(context,"تعذر إرسال الرسالة، الرجاء المحاولة لاحقا"
                                            ,Toast.LENGTH_SHORT).show();

                                }

                            }
                        });

                    }
                 });

            }
        })
        ;
    }

    public interface sendImageI
    {
        void sendImage(String headline, String user_id);
    }


    /**
     * Callback invoked with true once a send has started: for text messages before the first
     * write, for images after the placeholder is saved.
     */
    public interface sendMsgI
    {
        void sendmessage(boolean done);
    }


    /**
     * Makes the image clickable. Each tap shows an ImageDialog with the url in its arguments, as a
     * normal-style dialog using the Holo no-action-bar theme.
     */
    public static void ShowImage(ImageView imageView, final String url, final FragmentActivity fragmentActivity)
    {
        imageView.setClickable(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("url", url);

                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                DialogFragment imageFragment = new ImageDialog();
                imageFragment.setArguments(args);
                imageFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
                imageFragment.show(ft, "صورة");
            }
        });
    }
}
