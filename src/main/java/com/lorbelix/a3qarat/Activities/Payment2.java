/*
 * Lets the user contact one of two fixed numbers by WhatsApp, the phone dialer or SMS, through
 * click handlers wired in the layout. Each handler stores the first number in user_phone when the
 * clicked view has its matching id (whatsApp, call or sms) and the second number for any other
 * view, then builds its intent.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

public class Payment2 extends AppCompatActivity {
    String user_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment2);
    }

    public void Whats(View view) {

        if (view.getId() == R.id.whatsApp){
            user_phone = "+967700000001";
        }else {
            user_phone = "+967700000002";
        }
        try {
            // The WhatsApp send link takes the number without its plus sign. An exception from
            // starting the activity is only printed.
            String number = user_phone.replace("+", "");
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            String url = "http://api.whatsapp.com/send?phone=" + number + "&text=السلام عليكم ورحمة الله وبركاته";
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CallUser(View view) {

        if (view.getId() == R.id.call){
            user_phone = "+967700000001";
        }else {
            user_phone = "+967700000002";
        }

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent call_intent = new Intent(Intent.ACTION_DIAL);
        call_intent.setData(Uri.fromParts("tel", user_phone, null));
        startActivity(call_intent);
    }
    public void sendSMS(View view) {

        if (view.getId() == R.id.sms){
            user_phone = "+967700000001";
        }else {
            user_phone = "+967700000002";
        }

        // Viewing an sms: URI opens a messaging app addressed to the chosen number.
        startActivity(new Intent(

                Intent.ACTION_VIEW,
                Uri.fromParts("sms", user_phone, null)));
    }
}
