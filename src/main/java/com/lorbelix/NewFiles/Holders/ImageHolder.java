/*
 * Binds one chat image row. It shows the container and spinner, loads the thumbnail and then the
 * full image into the same view through ChatHelper. It sizes the frame to 400 by 360 px, aligned
 * right for the current user's messages and left for others. Finally it hands the full-image value
 * to ChatHelper.ShowImage.
 */
package com.lorbelix.NewFiles.Holders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Datas.MyBasicData;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.Helpers.ChatHelper;
import com.lorbelix.a3qarat.R;

public class ImageHolder extends RecyclerView.ViewHolder {
    ImageView chat_Img;
    ProgressBar PB;
    RelativeLayout img_layout;
    public ImageHolder(View itemView) {
        super(itemView);
        initViews();

    }
    private void initViews() {
        img_layout=itemView.findViewById(R.id.img_layout);
        chat_Img=itemView.findViewById(R.id.chat_Img);
        PB=itemView.findViewById(R.id.PB);
    }
    public void setData(ChatClass cc){
        setImage(cc.getThumb_image(),cc.getImage(),itemView.getContext(),cc.getUid());
    }
    void setImage(String imgURl,String img,Context context,String uid){

        img_layout.setVisibility(View.VISIBLE);
        PB.setVisibility(View.VISIBLE);

        // The thumbnail is requested first and the full image, when present, is requested next
        // into the same ImageView and spinner.
        ChatHelper.setImage(imgURl,context,chat_Img,PB);
        if (img!=null){
            ChatHelper.setImage(img,context,chat_Img,PB);
        }
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(400,360);
        params.setMargins(20,10,20,10);
        // A uid that matches the current user gets right alignment and the rectangle_image
        // background; any other uid gets left alignment and the rectangle background.
        if (uid.equals(MyBasicData.getMyUID())){
            params.gravity=Gravity.RIGHT;
            chat_Img.setBackgroundResource(R.drawable.rectangle_image);
        }
        else {
            params.gravity=Gravity.LEFT;
            chat_Img.setBackgroundResource(R.drawable.rectangle);
        }
        img_layout.setLayoutParams(params);
        // The cast needs the row's context to be a FragmentActivity, or it throws
        // ClassCastException.
        ChatHelper.ShowImage(chat_Img,img, (FragmentActivity) context);
    }
}
