/*
 * Copies the signed-in user's favorite offer and request IDs from the Realtime Database into the
 * private preferences file Shared1 and turns them back into lists. It also has two helpers that
 * hide or show a RecyclerView row through its layout params. Each fetch reads
 * users/<uid>/favorite/<kind> once, joins every child's ID value with a ### suffix, and saves the
 * string under offers_IDs or requests_IDs. The split methods start a fetch and read the saved
 * string at once; the fetch finishes later, so they return what an earlier fetch stored.
 */
package com.lorbelix.a3qarat.Helpers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

public class favorite_helper {

    /**
     * Shared by both fetches; each callback resets them before building its own string.
     */
    static String IDs;
    static ArrayList<String> IDs_array;


    public static void fb_SP_offers(Context context)
    {
            //Defenitions
            IDs="";
            String uid= FirebaseAuth.getInstance().getUid();
            if (uid==null)
            {
                // When nobody is signed in, the path is built with an empty uid.
                uid="";
            }
            FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("favorite")
                                             .child("offers").addListenerForSingleValueEvent(new ValueEventListener() {
                                                 @Override
                                                 public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                     try {
                                                         IDs_array=new ArrayList<>();
                                                         IDs="";
                                                         // A child with no ID value throws here. The catch
                                                         // shows the exception message, and because the join
                                                         // below has not run yet, the saved string holds no
                                                         // IDs.
                                                         for (DataSnapshot dSS:dataSnapshot.getChildren()) {
                                                            IDs_array.add(dSS.child("ID").getValue().toString());
                                                         }

                                                         for (int i=0;i<IDs_array.size();i++)
                                                         {
                                                             // Example: IDs a and b give "a###b###"; String.split
                                                             // drops the trailing empty piece, so the split
                                                             // methods turn it back into [a, b].
                                                             IDs+=IDs_array.get(i)+"###";
                                                         }

                                                     } catch (Exception e) {
                                                         Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                                                     }

                                                     context.getSharedPreferences("Shared1",Context.MODE_PRIVATE).edit().putString("offers_IDs",IDs).apply();
                                                 }

                                                 @Override
                                                 public void onCancelled(@NonNull DatabaseError databaseError) {

                                                 }
                                             });

    }

    public static void fb_SP_requests(Context context)
    {
        //Defenitions
        IDs="";
        String uid= FirebaseAuth.getInstance().getUid();
        if (uid==null)
        {
            uid="";
        }

        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("favorite")
                .child("requests").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    IDs_array=new ArrayList<>();
                    IDs="";
                    for (DataSnapshot dSS:dataSnapshot.getChildren()) {
                        IDs_array.add(dSS.child("ID").getValue().toString());
                    }

                    for (int i=0;i<IDs_array.size();i++)
                    {
                        IDs+=IDs_array.get(i)+"###";
                    }

                } catch (Exception e) {
                    Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                context.getSharedPreferences("Shared1",Context.MODE_PRIVATE).edit().putString("requests_IDs",IDs).apply();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }



    public static ArrayList<String> split_string_offers(Context context)
    {
        fb_SP_offers(context);

        // Before any fetch has saved a value, the default "nulll" is read and returned as a
        // one-element list.
        String all_ids=context.getSharedPreferences("Shared1",Context.MODE_PRIVATE).getString("offers_IDs","nulll");

        String[] splited = all_ids.split("###");

        return new ArrayList<>(Arrays.asList(splited));
    }
    public static ArrayList<String> split_string_requests(Context context)
    {
        fb_SP_requests(context);

        String all_ids=context.getSharedPreferences("Shared1",Context.MODE_PRIVATE).getString("requests_IDs","nulll");

        String[] splited = all_ids.split("###");

        return new ArrayList<>(Arrays.asList(splited));
    }



    public static RecyclerView.LayoutParams zeroParams(Context context,RecyclerView.LayoutParams lp)
    {
        // Zero size and zero margins collapse the row so it takes no space in the list.
        lp.height=0;
        lp.width=0;
        lp.setMargins(0,0,0,0);
        return lp;
    }
    public static RecyclerView.LayoutParams wrapParams (Context context,RecyclerView.LayoutParams lp)
    {
        // Margins are not restored, so a row earlier passed to zeroParams keeps zero margins.
        lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width =ViewGroup.LayoutParams.MATCH_PARENT;
        return lp;
    }





}
