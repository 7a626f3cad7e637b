package com.lorbelix.a3qarat.Datas;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

public class UserData  {
    public static final String PROVIDER_ID= "com.lorbelix.a3qarat.provider";

    /**
     * Key for the user name
     * Value of type string
     */
    public static final String USER_NAME= "user_name";
    /**
     *Key for the user phone
     *Value of type string
     */
    public static final String USER_PHONE= "user_phone";

    /**
     * Retrieve the user name that is stored in shared preferences.
     *@param context used to access shared preferences.
     * @return string of USER_NAME from shared preferences.
     *
     * */
   public static String getUserName(Context context){
       // Both getters read the private "shared" preferences file; whoever writes these keys must
       // use the same name.
       SharedPreferences preferences= context.getSharedPreferences("shared",context.MODE_PRIVATE);
         // Returns an empty string when no name has been stored.
         return preferences.getString(USER_NAME,"");
   }

    /**
     * Retrieve the user phone number that is stored in shared preferences.
     *@param context used to access shared preferences.
     * @return string of USER_PHONE from shared preferences.
     *
     * */
    public static String getUserPhone(Context context){
        SharedPreferences preferences= context.getSharedPreferences("shared",context.MODE_PRIVATE);
        return preferences.getString(USER_PHONE,"");
    }

    public static String getUid() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            // When no user is signed in, the literal "NoUID" is returned instead of null, so
            // callers must compare against that string.
            return mAuth.getUid();
        } else return "NoUID";
    }

}
