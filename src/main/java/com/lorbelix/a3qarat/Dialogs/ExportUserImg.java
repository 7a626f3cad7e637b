/*
 * Shows another user's request on a dialog card built from the request object held by the host
 * view_request activity, and shares that card as a JPEG. The title, price range and contact fields
 * come straight from req, with the buy or rent prices chosen by request_type. The poster's
 * thumbnail is loaded through a Firebase listener on users/<uid> that is held only in a local
 * variable. Exporting captures export_layout, writes it to the app's external Pictures folder and
 * passes a FileProvider Uri to a share chooser.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.lorbelix.a3qarat.Activities.view_request;
import com.lorbelix.a3qarat.Datas.RequestClass;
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

/**
 * Extends the framework android.app.DialogFragment, so it has to be shown through the framework
 * FragmentManager.
 */
public class ExportUserImg extends DialogFragment {

    TextView title,price_TV, user_name, user_phone, export_btn_TV
            ,location_TV, number, date, discription_TV ;
    CircleImageView user_pic ;
    ProgressBar user_pic_Pb;

    view_request export;
    RequestClass req;
    View view;

    public ExportUserImg() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_export_img, container);

        // DefineViews sets req and the views before UpdateUI reads them; no arguments Bundle is
        // used.
        DefineViews();
        UpdateUI();
        export_onclick();
        return view;
    }


    private void UpdateUI() {
        //show the request info ....................
        if(req.request_type.equals("طلب شراء")){
            title.setText("مطلوب شراء " +req.aqar_type);
        }else {
            title.setText("مطلوب تأجير " +req.aqar_type);
        }
        // The same test chooses the buy_* price pair or the rent_* pair, e.g. 100 and 200 show
        // "100-->200".
        if(req.request_type.equals("طلب شراء")){
            price_TV.setText(req.buy_lowest_price+"-->"+req.buy_highest_price);
        }else {
            price_TV.setText(req.rent_lowest_price+"-->"+req.rent_highest_price);
        }
        user_name.setText(req.user_name);
        user_phone.setText(req.user_phone);

        // The location is set only when a selection exists; otherwise the layout's text stays.
        if(req.location_selected != null){
            location_TV.setText(getLocation());
        }


        // A Number of 2 shows "2", and 0 or less leaves the field blank. Non-numeric text throws
        // NumberFormatException.
        if (Integer.valueOf(req.Number.toString()) >0 ){
            number.setText(req.Number + "");
        } else {
            number.setText("");
        }
        // A date containing "ater" is not a millisecond count, so it is overwritten with the
        // current time, also on the host's req, before getDate parses it.
        if(req.date.contains("ater")){
            req.date = String.valueOf((new Date().getTime()));
        }
        date.setText(getDate());
        discription_TV.setText(req.aqar_discription);



        //Load user image..
        getUserImage();
    }

    private String getLocation()
    {
        // Values printing as "[A, B]" become "A, B" once both brackets are removed.
        String location = req.location_selected.values().toString();
        location = location.replace("]", "");
        location = location.replace("[", "");
        return location;
    }

    private void getUserImage() {

        // Held only locally; onDataChange reruns on every change to this user node while the
        // listener is registered.
        final DatabaseReference myRootRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(req.uid);
        //get the user thumb image from the database
        myRootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A null or "default" thumbnail keeps the placeholder image; the spinner is hidden
                // in every case.
                String thumb_image = dataSnapshot.child("thumb_image").getValue(String.class);
                //show thumb user image ..
                if(thumb_image!=null && !thumb_image.equals("default")) setImage(thumb_image);

                //Disable progress ...
                user_pic_Pb.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                user_pic_Pb.setVisibility(View.GONE);
            }
        });
    }
    private void setImage(String thumb_pic) {
        if(thumb_pic==null || thumb_pic.equals("default")) return;
        // Uses getActivity() as the Context for the image load.
        ChatHelper.setImage(thumb_pic, getActivity(), user_pic);

    }

    /**
     * Formats the millisecond text in the device time zone as dd-MM-yyyy, with Latin digits from
     * the English locale.
     */
    private String getDate(){
        //get the req date -------
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(req.date));
        Date dateTime = cal.getTime();

        SimpleDateFormat formateDate = new SimpleDateFormat("dd-MM-yyyy", new Locale("en"));
        return formateDate.format(dateTime);
    }

    private void DefineViews() {
        title = (TextView) view.findViewById(R.id.title);
        price_TV = (TextView) view.findViewById(R.id.price_TV);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        export_btn_TV = (TextView) view.findViewById(R.id.export_btn_TV);
        location_TV = (TextView) view.findViewById(R.id.location_TV);
        number = (TextView) view.findViewById(R.id.number);
        date = (TextView) view.findViewById(R.id.date);
        discription_TV = (TextView) view.findViewById(R.id.discription_TV);
        user_pic = (CircleImageView) view.findViewById(R.id.user_pic);
        user_pic_Pb = (ProgressBar) view.findViewById(R.id.user_pic_Pb);

        // The host must be a view_request, or this cast throws ClassCastException.
        export = (view_request) getActivity();
        req = export.req;
    }

    private void export_onclick() {
        export_btn_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export_img();
            }
        });
    }


    //-------------------------- Save Image to Share --------------------------------------------
    private void export_img(){
        // get a reference to the linear layout and create the bitmap..
        LinearLayout l = (LinearLayout) view.findViewById(R.id.export_layout);
        // The drawing cache gives a bitmap of export_layout as currently drawn, which is shared
        // without scaling.
        l.setDrawingCacheEnabled(true);
        l.buildDrawingCache();
        Bitmap bitmap = l.getDrawingCache();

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
            // The timestamped name gives each export a separate file in the app-specific external
            // Pictures folder.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    , "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match the app's declared FileProvider. On IOException, bmpUri
            // stays null and is returned.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
