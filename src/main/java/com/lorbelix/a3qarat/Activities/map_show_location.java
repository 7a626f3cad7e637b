package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

/**
 * Shows the point given as the double extras "latitude" and "longitude", and opens it in a maps
 * app on request. No map library is used.
 */
public class map_show_location extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_show_location);
        final double latitude = getIntent().getDoubleExtra("latitude", 0);
        final double longitude = getIntent().getDoubleExtra("longitude", 0);
        TextView location_TV = findViewById(R.id.location_TV);
        location_TV.setText("الموقع: " + latitude + ", " + longitude);
        findViewById(R.id.open_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com?q=" + latitude + "," + longitude)));
            }
        });
    }
}
