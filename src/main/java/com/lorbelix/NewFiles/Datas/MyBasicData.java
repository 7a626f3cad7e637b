package com.lorbelix.NewFiles.Datas;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class MyBasicData {
    private static FirebaseAuth auth = FirebaseAuth.getInstance();
    private static FirebaseUser myUser = auth.getCurrentUser();
    private static String MyUID;
   /**
    * The user is read once when the class loads, so a sign-in after that still yields "NO_UID"
    * until the process restarts.
    */
   public static String getMyUID(){
        if(MyUID == null)
            if (myUser == null)
                return "NO_UID";
            else
                MyUID = myUser.getUid();
        return MyUID;
    }

}
