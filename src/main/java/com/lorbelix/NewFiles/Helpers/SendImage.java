/*
 * Lets the user send a photo in the chat, taken with the camera or picked from the gallery.
 * ShowImageChooser opens a dialog that starts one of two activities for a result. The host
 * activity has to pass its onActivityResult to the static activityResult, which decodes the image,
 * corrects its rotation and sends it through ChatHelper.sendImageMessage. After sending, the chat
 * list scrolls to its last item. The other user's UID is static, so the most recently built
 * instance decides who receives the image.
 */
package com.lorbelix.NewFiles.Helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.NewFiles.Utils.Rotation;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.Utils.RotateImage2;

import java.io.File;

public class SendImage {
    /**
     * These request codes are what activityResult uses to tell a camera result from a gallery
     * result.
     */
    public static final int CAMERA_REQUEST = 0;
    public static final int GALLERY_PICTURE = 1;
    Activity activity;
    /**
     * This is static and reset at the start of every result.
     */
    private static Bitmap bitmap;
    private static String otherUserUID;

    public SendImage(Activity activity , String otherUserUID) {
        this.activity = activity;
        this.otherUserUID = otherUserUID;
    }

    public static void activityResult(int requestCode, int resultCode, Intent data, final Activity activity, final RecyclerView chat_RV) {
        bitmap = null;
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            File imgFile = new File(Environment.getExternalStorageDirectory().toString());
            // Looks for the temp.jpg that the camera intent was told to write in the storage root.
            for (File temp : imgFile.listFiles()) {
                if (temp.getName().equals("temp.jpg")) {
                    imgFile = temp;
                    break;
                }
            }
            if (!imgFile.exists()) {
                Toast.makeText(activity, "Error while capturing image",
                        Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Rotation is fixed on the file itself before it is decoded into a bitmap.
                Rotation.FixRotation(imgFile);
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ChatHelper.sendImageMessage(activity, MyBasicData.getMyUID(), otherUserUID, bitmap, new ChatHelper.sendMsgI() {
                    @Override
                    public void sendmessage(boolean sendMsg) {
                        // The list scrolls to the last item whatever value the callback reports.
                        chat_RV.scrollToPosition(chat_RV.getAdapter().getItemCount() - 1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_PICTURE) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // The rotated bitmap is built from the content URI, not from the queried file
                // path.
                bitmap = RotateImage2.Rotated(selectedImage, activity);
                double height = bitmap.getHeight();
                double width = bitmap.getWidth();
                // Scales to a width of 512 px and keeps the aspect ratio. For example, 1024x768
                // becomes 512x384, and a 256-pixel-wide image is enlarged.
                height = height * (512.0f / width);
                width = 512;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
                ChatHelper.sendImageMessage(activity, MyBasicData.getMyUID(), otherUserUID, bitmap, new ChatHelper.sendMsgI() {
                    @Override
                    public void sendmessage(boolean sendMsg) {
                        chat_RV.scrollToPosition(chat_RV.getAdapter().getItemCount() - 1);
                    }
                });
            } else
                Toast.makeText(activity, "تم الإلغاء", Toast.LENGTH_SHORT).show();
        }

    }


    public void ShowImageChooser() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // The dialog asks the user to take a photo or choose one from the gallery. The positive
        // button opens the gallery and the negative button opens the camera.
        alertDialog.setTitle("إرسال صورة");
        alertDialog.setMessage("التقط صورة، أو اختر واحدة من الاستوديو");
        alertDialog.setPositiveButton("الاستوديو", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StudioIntent();
            }
        });
        alertDialog.setNegativeButton("الكاميرا", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CameraIntent();
            }
        });
        alertDialog.show();
    }

    private void CameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write temp.jpg in the storage root, the same file activityResult
        // searches for.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
        activity.startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void StudioIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, GALLERY_PICTURE);
    }
}
