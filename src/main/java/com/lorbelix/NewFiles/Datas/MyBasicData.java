package com.lorbelix.NewFiles.Datas;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class MyBasicData {
    private static FirebaseAuth auth = FirebaseAuth.getInstance();
    private static FirebaseUser myUser = auth.getCurrentUser();
    private static String MyUID;
   /**
    * The signed-in user is read at each call, so a sign-in (or a change of user) counts at once.
    */
   public static String getMyUID(){
        myUser = auth.getCurrentUser();
        if (myUser == null)
            return "NO_UID";
        else
            MyUID = myUser.getUid();
        return MyUID;
    }

}
