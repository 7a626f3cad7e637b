/*
 * Shows one offer from the hosting offer_view activity as a shareable card, then exports that card
 * as an image. onCreateView must run its steps in order: DefineViews binds the views and takes the
 * offer from the activity, myGetArguments builds the display strings, UpdateUI writes them and
 * starts the user-photo load, and only then is the export button wired. The photo comes from the
 * Firebase node users/<uid>/thumb_image. Export renders the export_layout view to a bitmap, saves
 * it as a JPEG in the app's external Pictures folder, and passes a FileProvider URI to a share
 * chooser.
 */
package com.lorbelix.a3qarat.Dialogs;

import android.app.DialogFragment;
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

import androidx.core.content.FileProvider;

import com.lorbelix.a3qarat.Activities.offer_view;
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

public class ExportUserImgOffer extends DialogFragment {

    View view;
    TextView title,price_TV,location_TV,user_name,user_phone,export_btn_TV,number,date,discription_TV;
    String s_title,price,s_user_name,s_user_phone,s_location;
    ImageView image;
    offer_view export;
    OfferClass ofr;
    CircleImageView user_pic;
    ProgressBar user_pic_Pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_export_img_offer,container);

        DefineViews();

        myGetArguments();

        UpdateUI();

        export_onclick();

        return view;
    }

    private void UpdateUI() {
        title.setText(s_title);
        price_TV.setText(price);
        user_name.setText(s_user_name);
        user_phone.setText(s_user_phone);
        location_TV.setText(s_location);
        // The count is parsed from its text form and shown only when positive, so 3 shows "3"
        // while 0 or a negative value leaves the field blank; non-numeric text throws here.
        if (Integer.valueOf(ofr.Number.toString()) > 0) {
            number.setText(ofr.Number + "");

        }
        else {
            number.setText("");
        }
        // A date holding that text fragment is overwritten with the current time in milliseconds,
        // so getDate can parse it as a number; this also changes the shared offer object.
        if(ofr.date.contains("ater")){
            ofr.date = String.valueOf(new Date().getTime());
        }
        date.setText(getDate());
        discription_TV.setText(ofr.offer_discription);

        getUserImage();
    }

    /**
     * Reads ofr.date as epoch milliseconds and formats it as day-month-year with an English
     * locale, so digits stay Latin; a non-numeric date throws NumberFormatException.
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(ofr.date));
        Date currentDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", new Locale("en"));
        return formatter.format(currentDate);
    }

    private void getUserImage() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        // The listener stays registered, so every later change to this user node sets the photo
        // again; the spinner is hidden on both success and cancellation.
        myRef.child("users").child(ofr.uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String  thumb_image = snapshot.child("thumb_image").getValue(String.class);
                // A missing thumb_image or the value "default" leaves the placeholder picture in
                // place.
                if (thumb_image != null && !thumb_image.equals("default")) {
                    setImage(thumb_image);
                }
                user_pic_Pb.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                user_pic_Pb.setVisibility(View.GONE);
            }
        });

    }

    private void setImage(String thumb_image) {
        if (thumb_image != null && !thumb_image.equals("default")) {
            ChatHelper.setImage(thumb_image, getActivity(), user_pic);
        }
    }

    private void DefineViews() {
        title = (TextView) view.findViewById(R.id.title);
        price_TV = (TextView) view.findViewById(R.id.price_TV);
        location_TV = (TextView) view.findViewById(R.id.location_TV);
        image = (ImageView) view.findViewById(R.id.image);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        export_btn_TV = (TextView) view.findViewById(R.id.export_btn_TV);
        number = view.findViewById(R.id.number);
        date = view.findViewById(R.id.date);
        discription_TV = view.findViewById(R.id.discription_TV);
        user_pic = view.findViewById(R.id.user_pic);
        user_pic_Pb = view.findViewById(R.id.user_pic_Pb);
        // The dialog only works on top of offer_view; any other host activity makes this cast
        // throw.
        export = (offer_view) getActivity();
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
        if (export != null) {
            s_title = ofr.offer_3qar_type+" "+"لل"+export.ofr.offer_type;
            s_user_name = ofr.user_name;
            s_user_phone = ofr.user_phone;
            s_location = ofr.offer_location;
            if (ofr.offer_type.equals("بيع")){
                price = ofr.offer_sell_price+" "+ofr.offer_sell_coin;
            }else{
                price = ofr.offer_rent_price+" "+ofr.offer_rent_coin;
            }
            if (ofr.images != null) {
                // Reuses the drawable already shown in the activity instead of loading the image
                // again.
                image.setImageDrawable(export.view_offer_image.getDrawable());
            }else{
                image.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The drawing cache captures the layout as it is currently drawn. Cards with images are
     * resized to 600x1000 without filtering; cards without them keep the layout's own size.
     */
    private void export_img() {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.export_layout);
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();
        if(ofr.images != null){
            bitmap = Bitmap.createScaledBitmap(bitmap, 600 , 1000, false);
        }
        shareItem(bitmap);
    }

    public void shareItem(Bitmap bitmap){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));

    }

    public Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            // The timestamp in the name gives each export its own file, so an earlier share is
            // never overwritten.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 100. On an IOException the method returns null, and the share
            // intent then carries no stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match a FileProvider declared with that exact name, or
            // getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

}
