/*
 * Keeps a follow relation in two mirrored Realtime Database entries,
 * users/<me>/following/<them>/uid and users/<them>/followers/<me>/uid. It caches the outcome on
 * the device as a boolean in the preferences file "shared". Follow and unfollow each write the
 * caller's side first and the other user's side second, then report through the follow callback.
 * checkFollowing reads only that cache, so it knows only follows made through this class on this
 * device.
 */
package com.lorbelix.a3qarat.Helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class followHelper {


    public static void followUser(String UId, String myUid, follow callback , Context context){

        DatabaseReference myFollowingRef=FirebaseDatabase.getInstance().getReference().child("users").child(myUid).child("following").child(UId)
                .child("uid");
        DatabaseReference userFollowerRef=FirebaseDatabase.getInstance().getReference().child("users").child(UId).child("followers").child(myUid)
                .child("uid");

        myFollowingRef.setValue(UId).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs once the first write finishes, whether it succeeded or not; the callback
                // and cache update happen only if this second write succeeds.
                userFollowerRef.setValue(myUid).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.follow(true);
                        context.getSharedPreferences("shared",Context.MODE_PRIVATE).edit().putBoolean("follows " + UId,true).apply();
                    }
                });
            }
        });
    }
    public static void unfollowUser(String UId,String myUid, follow callback , Context context){

        DatabaseReference myFollowingRef=FirebaseDatabase.getInstance().getReference().child("users").child(myUid).child("following").child(UId)
                .child("uid");
        DatabaseReference userFollowerRef=FirebaseDatabase.getInstance().getReference().child("users").child(UId).child("followers").child(myUid)
                .child("uid");


        // Each removal waits for the previous one to succeed, so a failure at either step leaves
        // the callback uncalled and the cached flag in place.
        myFollowingRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                userFollowerRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.follow(false);
                        context.getSharedPreferences("shared",Context.MODE_PRIVATE).edit().remove("follows " + UId).apply();
                    }
                });
            }
        });
    }
    public static boolean checkFollowing(Context context,String UId)
    {
        // The key joins "follows " and the user ID, e.g. "follows abc" for UId abc; a missing key
        // reads as not following.
        return context.getSharedPreferences("shared",Context.MODE_PRIVATE)
                .getBoolean("follows " + UId,false);
    }

    public interface  follow{
        void follow(boolean follow);
    }
}
