/*
 * Starts a follow-up screen from the extras of the intent that launched the given activity,
 * matching the extras MyFirebaseMessagingService puts on its notifications. The constructor
 * captures that intent and its extras once. CheckAll runs CheckNew, which handles ID and Type
 * extras, and then CheckOld, which handles body and sender extras. An intent matching both starts
 * two activities.
 */
package com.lorbelix.a3qarat.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbelix.NewFiles.Activities.ChatActivity;
import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.Activities.userMa3red;
import com.lorbelix.a3qarat.Activities.view_request;
import com.google.firebase.auth.FirebaseAuth;

public class NotificationReceiveHelper {

    private  String ID;
    private Activity activity;
    private Intent intent;
    private Bundle bundle;
    public NotificationReceiveHelper(Activity activity)
    {
            this.intent=activity.getIntent();
            if (intent != null) {
                this.bundle = intent.getExtras();
        }
            this.activity=activity;
    }
    public void CheckAll()
    {
        CheckNew();
        CheckOld();
    }
public void CheckOld()
{

    // Tested before from_user_id, so a chat extra set whose body contains this literal opens
    // userMa3red for the signed-in user instead of ChatActivity.
    if (bundle!=null&&bundle.containsKey("body")&&bundle.get("body").toString().contains("عرض")) {
       Intent i=new Intent(activity, userMa3red.class);
       i.putExtra("uid", FirebaseAuth.getInstance().getUid());
        activity.startActivity(i);
    } else if (bundle!=null&&bundle.containsKey("from_user_id")) {
        Intent i = new Intent(activity, ChatActivity.class);
        i.putExtra("uid", bundle.getString("from_user_id"));
        activity.startActivity(i);

    }
}
    public void CheckNew()
    {
        if (intent != null && bundle!=null&&bundle.containsKey("ID")) {
            ID=bundle.getString("ID");
            ViewAd(bundle.getString("Type"));
            return;
        }
        Log.d("TAG", "CheckIntents: OGG");
    }

    private void ViewAd(String type)
    {

        if(type!=null){
        // Only the exact type "offer" opens offer_view; any other non-null type opens
        // view_request, and a null type opens nothing.
        Intent i=type.equals("offer")?getOfrIntent():getReqIntent();
        i.setAction("FromNotifications");
        i.putExtra("ID",ID);
            activity.startActivity(i);}
    }

    private Intent getOfrIntent()
    {
        return new Intent(activity, offer_view.class);
    }
    private Intent getReqIntent()
    {
        return new Intent(activity, view_request.class);
    }
    private void ViewOfr(){

    }


}
