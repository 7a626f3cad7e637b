/*
 * Shows an ad banner whose image and link come from the database node "AdImage", and opens the
 * link in a browser when the banner is tapped. The constructor attaches a listener that stays on
 * the node. On each update it either hides the view, when the node has no children, or shows it,
 * stores the link and loads the image with Picasso. The link field is shared between the listener
 * and the click handler, so taps made before the first update do nothing.
 */
package com.lorbelix.NewFiles.Helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class AdImage implements View.OnClickListener {
    private FirebaseDatabase fd = FirebaseDatabase.getInstance();
    private DatabaseReference imgPath = fd.getReference().child("AdImage");
    /**
     * ad_url is written only by the database listener and read by onClick; it stays null until the
     * node first has children.
     */
    private ImageView adIMG;   private String ad_url;
    private Context context;

    public AdImage(ImageView adIMG, Context context) {
        this.adIMG = adIMG; this.context = context;
        CheckAd();
        adIMG.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (ad_url != null)
            openWebURL(ad_url);
    }

    public void CheckAd(){
        // addValueEventListener delivers the current value once and then every later change, and
        // it is never removed here, so the banner follows edits to the node for as long as the app
        // runs.
        imgPath.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.hasChildren()){
                adIMG.setVisibility(View.VISIBLE);
                String img_url = snapshot.child("img_url").getValue(String.class);
                ad_url = snapshot.child("ad_url").getValue(String.class);
                LoadImg(img_url);}
                else
                    adIMG.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }



    private void LoadImg(String url){
        Picasso.with(context).load(url)
                .into(adIMG);
    }

    public void openWebURL( String inURL ) {
        // The stored link is parsed as it stands, and ACTION_VIEW lets the system choose an app
        // that can open it.
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
        context.startActivity( browse );
    }

}
