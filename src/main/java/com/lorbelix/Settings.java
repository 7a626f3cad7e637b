/*
 * Static access to the app's private SharedPreferences file named by Constants.SHARED, using the
 * context taken once from App when the class loads. Currency rates are stored as strings under
 * keys such as YER.
 */
package com.lorbelix;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbelix.a3qarat.App;

public class Settings {
    private static Context context = App.getContext();

    public static SharedPreferences getShared() {
        return context.getSharedPreferences(Constants.SHARED, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getShared().edit();
    }

    public static double getCurrencyVal(String CurrencyType) {
        // An absent key reads as 1.0; a stored string that is not a number throws
        // NumberFormatException.
        return Double.parseDouble(getShared().getString(CurrencyType, "1.0"));
    }

    public static void setCurrencyVal(String CurrencyType, double value) {
        // For example, 250.0 is stored as "250.0", and apply writes it asynchronously.
        String doubleString = String.valueOf(value);
        getEditor().putString(CurrencyType, doubleString).apply();
    }

}
