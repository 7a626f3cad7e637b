/*
 * Shows a request's details on a dialog card and shares the card as a JPEG picture. onCreateView
 * binds the views, takes the request object from the host activity, reads the title, prices and
 * user fields from the arguments Bundle, fills the card, then wires the export button. The
 * poster's thumbnail comes from a Firebase listener on users/<uid>; the listener is kept in fields
 * so that onDestroyView can remove it. Exporting captures the export_layout view as a bitmap,
 * writes it to the app's external Pictures folder and hands a FileProvider Uri to a share chooser.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.lorbelix.a3qarat.Activities.request_view_my_request;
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

public class ExportImg extends DialogFragment {

    TextView title,price_TV, user_name, user_phone, export_btn_TV
            ,location_TV, number, date, discription_TV ;
    CircleImageView user_pic ;
    ProgressBar user_pic_Pb;

    /**
     * Filled by myGetArguments from the Bundle; an absent key leaves its field null.
     */
    String s_user_name, s_user_phone, s_title, min_price, max_price;
    /**
     * req is the same object the host activity holds, so the write to req.date in UpdateUI also
     * changes the activity's copy.
     */
    request_view_my_request  export;
    RequestClass req;
    View view;
    /**
     * Stored as fields so onDestroyView detaches the exact listener that getUserImage attached.
     */
    DatabaseReference myRootRef;
    ValueEventListener userListener;

    public ExportImg() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_export_img, container);

        // DefineViews must run first because every later step uses the views and req it sets.
        // myGetArguments must come before UpdateUI, which shows the strings it reads.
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
        //show the request info ....................
        title.setText(s_title);
        // Prices show as a range, e.g. min 100 and max 200 give "100-->200".
        price_TV.setText(min_price+"-->"+max_price);
        user_name.setText(s_user_name);
        user_phone.setText(s_user_phone);

        location_TV.setText(getLocation());


        // Number is turned into text and parsed, so 3 shows "3" while 0 or a negative value leaves
        // the field blank. Non-numeric text throws NumberFormatException.
        if (Integer.valueOf(req.Number.toString()) >0 ){
            number.setText(req.Number + "");
        } else {
            number.setText("");
        }
        // A date containing "ater" is not a millisecond count, so it is replaced by the current
        // time before getDate parses it; otherwise Long.parseLong would throw.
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
        // The values collection prints as, e.g., "[A, B]"; stripping both brackets leaves "A, B".
        String location = req.location_selected.values().toString();
        location = location.replace("]", "");
        location = location.replace("[", "");
        return location;
    }

    private void getUserImage() {

        // The listener stays attached while the card is shown, so every change to this user's node
        // runs onDataChange again.
        myRootRef = FirebaseDatabase.getInstance().getReference()
                .child("users").child(req.uid);
        //get the user thumb image from the database
        userListener = myRootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Runs on the first read and again on each later change. A missing or "default"
                // thumbnail keeps the layout's placeholder, but the progress bar is hidden in
                // every case.
                String thumb_image = dataSnapshot.child("thumb_image").getValue(String.class);
                //show thumb user image ..
                if(thumb_image!=null && !thumb_image.equals("default")) setImage(thumb_image);

                //Disable progress ...
                user_pic_Pb.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read only hides the spinner, so the placeholder picture stays.
                user_pic_Pb.setVisibility(View.GONE);
            }
        });
    }
    private void setImage(String thumb_pic) {
        // Repeats the caller's check, so a direct call with null or "default" does nothing.
        if(thumb_pic==null || thumb_pic.equals("default")) return;
        ChatHelper.setImage(thumb_pic, getContext(), user_pic);

    }

    /**
     * Formats req.date, a millisecond timestamp stored as text, in the device time zone as
     * day-month-year. The English locale keeps the digits Latin whatever the device locale is;
     * e.g. "86400000" in a UTC zone gives "02-01-1970".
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

        // The host must be a request_view_my_request, or this cast throws ClassCastException.
        export = (request_view_my_request) getActivity();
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

    private void myGetArguments() {
        Bundle myBundle = this.getArguments();

        // Each key is read only when present, so a missing Bundle or key leaves the field as it
        // was.
        if(myBundle != null && myBundle.containsKey("title")){
            s_title = myBundle.getString("title");
        }
        if(myBundle != null && myBundle.containsKey("min_price")){
            min_price = myBundle.getString("min_price");
        }
        if(myBundle != null && myBundle.containsKey("max_price")){
            max_price = myBundle.getString("max_price");
        }
        if(myBundle != null && myBundle.containsKey("user_name")){
            s_user_name = myBundle.getString("user_name");
        }
        if(myBundle != null && myBundle.containsKey("user_phone")){
            s_user_phone = myBundle.getString("user_phone");
        }
    }

    //-------------------------- Save Image to Share --------------------------------------------
    private void export_img(){
        // get a reference to the linear layout and create the bitmap..
        LinearLayout l = (LinearLayout) view.findViewById(R.id.export_layout);
        // Enabling and building the drawing cache yields a bitmap of export_layout as it is
        // currently drawn; that bitmap is shared as is.
        l.setDrawingCacheEnabled(true);
        l.buildDrawingCache();
        Bitmap bitmap = l.getDrawingCache();

        // save the image and share ...
        shareItem(bitmap);
    }

    public void shareItem(Bitmap bitmap) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND with an image type lets the chooser list apps that accept a picture through
        // EXTRA_STREAM.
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
            // The file goes into the app-specific external Pictures folder. The millisecond
            // timestamp in the name gives each export its own file.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    , "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException. If writing throws IOException, bmpUri stays null
            // and null is returned to shareItem.
            bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorbelix.a3qarat.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
