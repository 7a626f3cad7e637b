/*
 * Lets a signed-in user post a comment (an offer) on a request. The comment is built from three
 * text fields, a description, an optional map location and an optional picture, and is written to
 * the Firebase Realtime Database under requests/<request_id>/comments/<new push key>. The picture
 * and location arrive through onActivityResult and are kept in fields. When publish is pressed,
 * the current field values are copied into the map, so a picture whose upload has not finished
 * goes in as null. For a picture, the gallery is opened only once read permission is held.
 * upload_image then stores the full file and records its URL, and uplod_thumb_image stores a
 * 200x200 copy, records its URL and closes the upload dialog. The "more details" button and
 * get_frm_my_ma3red lead to other ways of making the offer: another activity, or a fragment shown
 * in place of the form.
 */
package com.lorbelix.a3qarat.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.lorbelix.a3qarat.Fragments.getFromMa3red;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class requests_add_comment extends AppCompatActivity
        implements getFromMa3red.OnFragmentInteractionListener2 {


    public static final String COMMENT = "comment";
    /**
     * Request code that onActivityResult uses to recognise the result coming back from
     * MapsActivity.
     */
    public static final int LOCATION_REQUST_CODE = 963;
    DatabaseReference mDatabase;
    String latitude, longitude;
    Button new_comment_more_details, new_comment_publish_comment, new_comment_map_location, new_comment_add_pic;
    TextInputLayout new_comment_title_ET, new_comment_price_ET, new_comment_location_ET;
    EditText new_comment_discription_ET;
    /**
     * Built fresh on each publish click and then filled further by publish_comment, which needs it
     * to be non-null; only the click listener creates it.
     */
    HashMap<String, String> hashMap;
    /**
     * Request code that onActivityResult uses to recognise the result of the gallery pick.
     */
    public static final int GET_FROM_GALLERY = 3;
    /**
     * Permission request code, used both for the direct request and for the request made from
     * showDialog, so every result lands in the same case of onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Shown when a gallery image comes back, and dismissed only once the thumbnail's download URL
     * has arrived.
     */
    ProgressDialog mimg_upload_progerss;
    /**
     * The request this comment belongs to; used as a path segment in the database and passed on to
     * the other screens.
     */
    String request_id;
    /**
     * Owner of the request, who receives the notification. Read from the "uid" extra, and stays
     * null when that extra is absent.
     */
    String user_id;
    // firebase
    FirebaseStorage storage;
    StorageReference storageReference;
    Uri selectedImage;
    /**
     * Download URLs, filled asynchronously by the two upload methods; null until those callbacks
     * run.
     */
    String normal_image, thumb_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_requests_add);

        // storage ..
        mimg_upload_progerss = new ProgressDialog(this);
        storage=FirebaseStorage.getInstance();
        storageReference=storage.getReference();

        // Must run before the listener setters below, because they call methods on the button
        // fields that DefineVariables assigns.
        DefineVariables();
        get_intent();
        new_comment_publish_comment_onclick();
        new_comment_add_pic_onclick();
        new_comment_map_location_onclick();
        moreDetailsOnclick();
    }

    void get_intent(){
        // With no extras at all, b is null and this check is skipped; the next step then throws
        // and is caught.
        Bundle b=getIntent().getExtras();
        if(b != null && b.containsKey("uid")){
            user_id=b.getString("uid");
        }

        try {
            // getString returns "" when the key is missing. When there are no extras, the
            // NullPointerException is caught and request_id stays null.
            request_id = getIntent().getExtras().getString("request_id", "");

        }catch (NullPointerException e){
            Toast.makeText(this, "حدث خطأ الرجاءالمحاولة لاحقا", Toast.LENGTH_SHORT).show();
        }

    }
    public void new_comment_publish_comment_onclick() {
        new_comment_publish_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String requests_title = new_comment_title_ET.getEditText().getText().toString();
                String price = new_comment_price_ET.getEditText().getText().toString();
                String location = new_comment_location_ET.getEditText().getText().toString();
                String discription = new_comment_discription_ET.getText().toString();

                // A new map per click, so keys from an earlier attempt are not carried over.
                hashMap=new HashMap<>();
                hashMap.put("offer_3qar_type", requests_title);
                hashMap.put("offer_sell_price", price);
                hashMap.put("offer_location", location);
                hashMap.put("dicription", discription);
                // Still null if no location has been picked yet; publish_comment puts the same two
                // keys again with the same field values.
                hashMap.put("latitude", latitude);
                hashMap.put("longitude", longitude);
                // These key names are what the database stores, including the capital S in
                // thumb_image_S; readers of the node must use the same spelling.
                hashMap.put("normal_image_s",normal_image);
                hashMap.put("thumb_image_S",thumb_image);




                publish_comment();

            }
        });
    }

    private void new_comment_add_pic_onclick() {
        new_comment_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // True only when the permission is already usable. Otherwise a request is started
                // and the gallery is opened later, from onRequestPermissionsResult.
                if(checkPermissionREAD_EXTERNAL_STORAGE(requests_add_comment.this)){
                    Intent galleryIntent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent,GET_FROM_GALLERY);
                }

        }
        });
    }

    private void new_comment_map_location_onclick() {
        new_comment_map_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MapsActivity is expected to return "latitude" and "longitude" string extras,
                // which onActivityResult reads.
                Intent i = new Intent(requests_add_comment.this, MapsActivity.class);
                startActivityForResult(i, LOCATION_REQUST_CODE);

            }
        });


    }

    /**
     * Shows a wait dialog, creates a new child key under the request's comments, adds author, time
     * and key metadata to hashMap, and writes the whole map. On success it notifies the request
     * owner and closes the screen; on failure it leaves the screen open so the user can try again.
     */
    public void publish_comment() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("الرجاء الانتظار قليلا");
        progressDialog.show();

        // push() creates a unique key on the client, so it can be read below and stored inside the
        // record as offer_id before the write happens.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("requests").child(request_id).child("comments").push();
        final String push_id = mDatabase.getKey();
        // Display name is read from local preferences and falls back to "user" if none is saved.
        SharedPreferences shared = getSharedPreferences("shared", MODE_PRIVATE);
        String user_name = shared.getString("user_name", "user");
        // onStart sends users who are not signed in away, so uid is normally set by the time
        // publish is pressed.
        final String uid = FirebaseAuth.getInstance().getUid();
        // Time is stored as milliseconds since the epoch, written as a decimal string.
        String date = String.valueOf(new Date().getTime());


        hashMap.put("uid", uid);
        hashMap.put("user_name", user_name);
        hashMap.put("date", date);
        hashMap.put("latitude", latitude);
        hashMap.put("longitude", longitude);
        hashMap.put("offer_id", push_id);
        // setValue replaces the whole node at the new key with the map; the completion callback
        // dismisses the dialog on both branches.
        mDatabase.setValue(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    // Notifies the request owner (user_id) from the current user (uid).
                    ChatHelper.sendNotificaton(requests_add_comment.this,uid, user_id, "لديك عرض جديد من ");
                    Toast.makeText(requests_add_comment.this, "تمت لإضافة التعليق", Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    Toast.makeText(requests_add_comment.this, "" + task.getException().getLocalizedMessage().toString(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        });



    }

    /**
     * findViewById only works after setContentView, so this must follow it in onCreate.
     */
    void DefineVariables() {

        new_comment_title_ET = findViewById(R.id.new_comment_title_ET);
        new_comment_price_ET = findViewById(R.id.new_comment_price_ET);
        new_comment_location_ET = findViewById(R.id.new_comment_location_ET);
        new_comment_discription_ET = findViewById(R.id.new_comment_discription_ET);

        new_comment_map_location = findViewById(R.id.new_comment_map_location);
        new_comment_more_details = findViewById(R.id.new_comment_more_details);
        new_comment_publish_comment = findViewById(R.id.new_comment_publish_comment);
        new_comment_add_pic=findViewById(R.id.new_comment_add_pic);

    }

     void moreDetailsOnclick() {
        new_comment_more_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the owner under the key "user_id", while this screen itself received it
                // as "uid".
                Intent i = new Intent(requests_add_comment.this, offer_add_new.class);
                if (user_id != null) {
                    i.putExtra("user_id", user_id);
                }
                i.putExtra("request_id", request_id);
                startActivity(i);


            }
        });
    }

    // get from gallery or map..
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
            // Content URI of the picked image; both upload methods read it from this field.
            selectedImage = data.getData();
            mimg_upload_progerss.setTitle("جاري تحميل الصورة");
            mimg_upload_progerss.setMessage("الرجاء انتظر قليلا");
            mimg_upload_progerss.setCanceledOnTouchOutside(false);
            mimg_upload_progerss.show();
            // Starts the chain of full upload, then URL, then thumbnail; the dialog shown above is
            // closed at the end of that chain.
            upload_image();
        }

        if (requestCode == LOCATION_REQUST_CODE && resultCode == RESULT_OK) {
            // Values are kept as strings and go into the map unchanged when publish is pressed.
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");

            Toast.makeText(this, "تم تحديد الموقع", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "" + latitude + " - " + longitude, Toast.LENGTH_LONG).show();

        }

    }

    // get permissions ..
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request code is handled here; any other code goes to the superclass.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same gallery intent as the add-picture button, so a grant continues straight
                    // into picking a picture.
                    Intent galleryIntent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent,GET_FROM_GALLERY);

                } else {
                    // On denial or a cancelled request (empty arrays), only a toast appears and no
                    // gallery is opened.
                    Toast.makeText(this, "GET_ACCOUNTS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // Shows why the permission is needed, then requests it.
    public void showDialog(final String msg, final Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context, new String[] {permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    // upload a 200x200 thumbnail to firebase storage
    public void uplod_thumb_image() {
        try{
            // Same file name as the full image but a separate thumb_image folder, so the two
            // uploads do not overwrite each other.
            final StorageReference thumb_filepath = storageReference.child("comment_image").child("thumb_image")
                    .child(selectedImage.getLastPathSegment() + ".jpg");
            Bitmap original_image = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

            Bitmap thumb_bmp = Bitmap.createScaledBitmap(original_image, 200, 200, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb_bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] user_thumb_image_data = baos.toByteArray();
            final UploadTask uploadTask = thumb_filepath.putBytes(user_thumb_image_data);

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    Toast.makeText(requests_add_comment.this, "failed uploading thumb_image", Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The URL is fetched only after the upload succeeds, because the object must
                    // exist before its download URL can be resolved.
                    thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri thumb_uri) {
                            thumb_image=thumb_uri.toString();
                            mimg_upload_progerss.dismiss();
                        }
                    });
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Uploads the picked file unchanged to comment_image/<last URI segment>.jpg. The thumbnail
     * upload is started only from the URL callback, so normal_image is always set before the
     * thumbnail is made.
     */
    public void upload_image() {
        final StorageReference filepath = storageReference.child("comment_image")
                .child(selectedImage.getLastPathSegment() + ".jpg");

        filepath.putFile(selectedImage).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // after save the image ..get its url
                filepath.getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri uri) {

                                normal_image=uri.toString();
                                uplod_thumb_image();


                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Handle any errors
                                Toast.makeText(requests_add_comment.this, "an error occured", Toast.LENGTH_SHORT).show();
                                Log.d("download_error", exception.getMessage());

                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("erorr", e.getMessage());
            }
        });
    }
    /**
     * Returns true on devices below API 23, where permissions are granted at install, or when the
     * permission is already granted. Otherwise it shows the explanation dialog or requests the
     * permission directly, and returns false.
     */
    public  boolean checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
        boolean flag;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // if not granted ...
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // if disallwed..
                    showDialog("External storage", context, Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    //request permission..
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                flag = false;
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }
    /**
     * Runs each time the activity becomes visible, so a sign-out while it is in the background is
     * also caught.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Send the user to sign in if not signed in.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            send_to_start();
        }
    }

    private void send_to_start() {
        Intent start = new Intent(requests_add_comment.this, phone_vertication.class);
        startActivity(start);
        finish();

    }// get from ma3red
    /**
     * Replaces the get_ma3red_frag container with a getFromMa3red fragment, passing request_id as
     * both arguments. It then hides the comment form and shows the container in its place.
     */
    public void get_frm_my_ma3red(View view){
        LinearLayout frag=findViewById(R.id.get_ma3red_frag);
        LinearLayout addNewOffer =findViewById(R.id.add_comment_layout);

        getFromMa3red fragment=getFromMa3red.newInstance(request_id,request_id);
        FragmentManager manager=getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.get_ma3red_frag,fragment).commit();
        addNewOffer.setVisibility(View.GONE);
        frag.setVisibility(View.VISIBLE);
    }
    /**
     * Required by the fragment's listener interface; nothing is done with the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
