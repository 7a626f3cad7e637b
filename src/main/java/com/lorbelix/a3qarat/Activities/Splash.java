/*
 * Shows a splash image and closes itself after SPLASH_DISPLAY_LENGTH milliseconds (1000), or
 * sooner when go_to_main runs from a view click.
 */
package com.lorbelix.a3qarat.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelix.a3qarat.R;

public class Splash extends AppCompatActivity {
    private ImageView splash_image;
    private int SPLASH_DISPLAY_LENGTH = 1000;
boolean finished = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash_image = (ImageView) findViewById(R.id.splash_image);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // go_to_main sets finished, so after an early close the delayed runnable does not
                // call finish a second time.
                if (!finished) {
                    Splash.this.finish();}
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    public void go_to_main(View view) {
        // The flag is set before finish so the pending runnable sees it.
        finished = true;
        finish();
    }

}
