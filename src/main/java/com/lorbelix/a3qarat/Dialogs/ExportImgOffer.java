/*
 * Shows an offer's details on a dialog card and shares the card as a JPEG picture. onCreateView
 * takes the offer object from the host activity, builds the title, price and contact strings from
 * it, fills the card, then wires the export button. When the offer has images, the card reuses the
 * picture the host already shows, and the exported bitmap is scaled to 600 by 1000 pixels. The
 * poster's thumbnail comes from a Firebase listener on users/<uid>; the listener is kept in fields
 * and removed in onDestroyView. Exporting writes the bitmap to the app's external Pictures folder
 * and sends a FileProvider Uri to a share chooser.
 */
package com.lorbelix.a3qarat.Dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.lorbelix.a3qarat.Activities.offer_view_my_offer;
import com.lorbelix.a3qarat.Datas.OfferClass;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExportImgOffer extends DialogFragment {

    TextView title,price_TV, user_name, user_phone, export_btn_TV
            ,location_TV, number, date, discription_TV ;
    /**
     * Shows the host's offer picture, or is hidden when the offer has no images.
     */
    ImageView image;
    CircleImageView user_pic ;
    ProgressBar user_pic_Pb ;

    /**
     * Derived from ofr by myGetArguments rather than read from a Bundle.
     */
    String s_user_name, s_user_phone, s_title, price, s_location;
    offer_view_my_offer export;
    OfferClass ofr;
    View view;
    DatabaseReference myRootRef;
    ValueEventListener userListener;

    public ExportImgOffer() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_export_img_offer, container);

        // DefineViews sets ofr and the views, so it must run before myGetArguments, which reads
        // ofr and sets image. myGetArguments in turn must run before UpdateUI, which shows the
        // derived strings.
        DefineViews();
        myGetArguments();
        UpdateUI();
        export_onclick();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The picture listener ends with the card.
        myRootRef.removeEventListener(userListener);
        super.onDestroyView();
    }


    private void UpdateUI() {

        // Parsed before any text is set, so a non-numeric Number throws before the card is filled.
        // A value of 4 shows "4"; 0 or below leaves the field blank.
        int mNumber = Integer.valueOf(ofr.Number.toString());

        //show the offer info ....................
        title.setText(s_title);
        price_TV.setText(price);
        user_name.setText(s_user_name);
        user_phone.setText(s_user_phone);
        location_TV.setText(s_location);

        if (mNumber >0 ){
            number.setText(mNumber + "");
        } else {
            number.setText("");
        }

        // A date containing "ater" is not a millisecond count. It is replaced with the current
        // time, also on the host's offer object, so that Long.parseLong in getDate succeeds.
        if(ofr.date.contains("ater")){
            ofr.date = String.valueOf((new Date().getTime()));
        }
        date.setText(getDate());
        discription_TV.setText(ofr.offer_discription);

        //Load user image..
        getUserImage();
    }

    /**
     * Example: "0" gives "01-01-1970" in a UTC zone; the English locale keeps the digits Latin.
     */
    private String getDate(){
        //get the offer date -------
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(ofr.date));
        Date dateTime = cal.getTime();

        SimpleDateFormat formateDate = new SimpleDateFormat("dd-MM-yyyy", new Locale("en"));
        return formateDate.format(dateTime);
    }

    private void getUserImage() {

        // Listener stays attached while the card is shown and reruns on every change to this user node.
        myRootRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(ofr.uid);
        //get the user thumb image from the database
        userListener = myRootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Fires on the first read and on each change to the user node. A null or "default"
                // thumbnail keeps the placeholder, and the spinner is hidden either way.
                String thumb_image = dataSnapshot.child("thumb_image").getValue(String.class);
                //show thumb user image ..
                if(thumb_image!=null && !thumb_image.equals("default")) setImage(thumb_image);

                //Disable progress ...
                user_pic_Pb.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read also hides the spinner and leaves the placeholder.
                user_pic_Pb.setVisibility(View.GONE);
            }
        });
    }

    private void setImage(String thumb_pic) {
        if(thumb_pic==null || thumb_pic.equals("default")) return;
        ChatHelper.setImage(thumb_pic, getContext(), user_pic);
    }

    private void DefineViews() {
        title = (TextView) view.findViewById(R.id.title);
        price_TV = (TextView) view.findViewById(R.id.price_TV);
        location_TV = (TextView) view.findViewById(R.id.location_TV);
        image = (ImageView) view.findViewById(R.id.image);

        user_name = (TextView) view.findViewById(R.id.user_name);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        export_btn_TV = (TextView) view.findViewById(R.id.export_btn_TV);
        number = (TextView) view.findViewById(R.id.number);
        date = (TextView) view.findViewById(R.id.date);
        discription_TV = (TextView) view.findViewById(R.id.discription_TV);
        user_pic = (CircleImageView) view.findViewById(R.id.user_pic);
        user_pic_Pb = (ProgressBar) view.findViewById(R.id.user_pic_Pb);

        // The host must be an offer_view_my_offer, or this cast throws ClassCastException.
        export = (offer_view_my_offer) getActivity();
        ofr = export.ofr;
    }

    private void export_onclick() {
        export_btn_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export_img();
            }
        });
    }

    private void myGetArguments() {
        if(export != null){
            // The title joins offer_3qar_type, a fixed connector and offer_type.
            s_title = ofr.offer_3qar_type + " لل" + ofr.offer_type;
            s_user_name = ofr.user_name;
            s_user_phone = ofr.user_phone;
            s_location = ofr.offer_location;

            // When offer_type equals this literal, the sell price and coin are used; otherwise the
            // rent pair is used. E.g. a price of 500 with coin X gives "500 X".
            if (ofr.offer_type.equals("بيع")) {
                price = ofr.offer_sell_price + " " + ofr.offer_sell_coin;
            }else {
                price = ofr.offer_rent_price + " " + ofr.offer_rent_coin;
            }

            //get image ..
            if(ofr.images != null){
                // Reuses the Drawable the host already displays, so no second image load is made.
                image.setImageDrawable(export.view_offer_image.getDrawable());
            }else {
                image.setVisibility(View.GONE);
            }
        }
    }

    //-------------------------- Save Image to Share --------------------------------------------
    private void export_img(){
        // get a reference to the linear layout and create the bitmap..
        LinearLayout l = (LinearLayout) view.findViewById(R.id.export_layout);
        l.setDrawingCacheEnabled(true);
        l.buildDrawingCache();
        Bitmap bitmap = l.getDrawingCache();

        // Scaling applies only to cards with a picture. The target size is fixed, so a 720 by 1400
        // capture becomes 600 by 1000 whatever its aspect ratio; false turns off filtering.
        if(ofr.images != null){
            // Create a scaled bitmap
            int newWidth = 600; // Set the desired width in pixels
            int newHeight = 1000; // Set the desired height in pixels
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }

        // save the image and share ...
        shareItem(bitmap);
    }

    public void shareItem(Bitmap bitmap) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        // saving the image and getting uri
        Uri image_uri = getLocalBitmapUri(bitmap);
        // passing the  image uri
        intent.putExtra(Intent.EXTRA_STREAM, image_uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The timestamped name gives each export its own file in the app-specific external
            // Pictures folder.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    , "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match the app's declared FileProvider. If writing throws
            // IOException, null is returned and put into the share intent.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
