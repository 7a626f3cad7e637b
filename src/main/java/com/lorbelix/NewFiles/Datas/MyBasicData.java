package com.lorbelix.NewFiles.Datas;

import com.lorbelix.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class MyBasicData {
    private static FirebaseAuth auth = FirebaseAuth.getInstance();
    private static FirebaseUser myUser = auth.getCurrentUser();
    private static String MyUID;
   /**
    * The user is read on each call, so a sign-in after the class loaded is seen.
    */
   public static String getMyUID(){
        myUser = auth.getCurrentUser();
            if (myUser == null)
                return Constants.NO_UID;
            else
                MyUID = myUser.getUid();
        return MyUID;
    }

}
