/*
 * Pricing step of the ad flow. It reads the add_tpye, user_name and user_phone extras, in the form
 * ad_rules sends them. When the user agrees, it forwards the name and phone to the form for the
 * chosen ad type.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

public class ad_pricing extends AppCompatActivity {
    String add_tpye;
    String name;
    String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_pricing);
        add_tpye = getIntent().getStringExtra("add_tpye");
        name = getIntent().getStringExtra("user_name");
        phone = getIntent().getStringExtra("user_phone");

    }

    public void agree_pricing(View view) {
        // Only the exact value "offer" opens offer_add_new, and any other value opens
        // add_new_request. equals is called on add_tpye, so the extra must be present.
        if (add_tpye.equals("offer")) {
            Intent add_intent = new Intent(ad_pricing.this, offer_add_new.class);
            add_intent.putExtra("user_name", name);
            add_intent.putExtra("user_phone", phone);
            startActivity(add_intent);

        } else {
            Intent add_new_intent = new Intent(ad_pricing.this, add_new_request.class);
            add_new_intent.putExtra("user_name", name);
            add_new_intent.putExtra("user_phone", phone);
            startActivity(add_new_intent);

        }
        // Finishing here removes the pricing screen, so Back from the new form does not return to
        // it.
        finish();

    }

    public void payment_method(View view) {
        // Payment2 opens on top without finishing this screen, so Back comes back here.
        startActivity(new Intent(ad_pricing.this, Payment2.class));
    }
}
