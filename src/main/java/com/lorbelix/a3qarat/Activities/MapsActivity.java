/*
 * Returns a location typed as two numbers, and returns it only when both fields parse as doubles.
 * An empty or non-numeric field shows a toast and keeps the screen open. No range is checked, so
 * any parsed pair, even 500 and -900, is sent back.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

/**
 * Location picker: the user sets a point, which goes back to the caller as the String extras
 * "latitude" and "longitude" with RESULT_OK. No map library is used.
 */
public class MapsActivity extends AppCompatActivity {

    EditText latitude_ET, longitude_ET;
    Button save_location_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        latitude_ET = findViewById(R.id.latitude_ET);
        longitude_ET = findViewById(R.id.longitude_ET);
        save_location_btn = findViewById(R.id.save_location_btn);
        save_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    double latitude = Double.parseDouble(latitude_ET.getText().toString());
                    double longitude = Double.parseDouble(longitude_ET.getText().toString());
                    Intent data = new Intent();
                    // The values are sent as Strings. String.valueOf re-renders the parsed double,
                    // so a typed " 24.70" comes back as "24.7".
                    data.putExtra("latitude", String.valueOf(latitude));
                    data.putExtra("longitude", String.valueOf(longitude));
                    setResult(RESULT_OK, data);
                    finish();
                } catch (NumberFormatException e) {
                    // No result is set on this path, so the caller only hears back after a save
                    // that parses.
                    Toast.makeText(MapsActivity.this, "الرجاء تحديد الموقع", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
