/*
 * First step of the ad flow: shows the rules screen and, when the user agrees, passes the
 * add_tpye, user_name and user_phone extras unchanged to ad_pricing.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

public class ad_rules extends AppCompatActivity {
    String add_tpye;
    String name;
    String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_rules);
        add_tpye = getIntent().getStringExtra("add_tpye");
        name = getIntent().getStringExtra("user_name");
        phone = getIntent().getStringExtra("user_phone");
    }

    public void agree_rule(View view) {
        Intent pricing_intent = new Intent(ad_rules.this, ad_pricing.class);
        pricing_intent.putExtra("add_tpye", add_tpye);
        pricing_intent.putExtra("user_name", name);
        pricing_intent.putExtra("user_phone", phone);
        startActivity(pricing_intent);
        // Finishing after the handoff means Back from pricing or any later screen never returns to
        // the rules.
        finish();
    }
}
