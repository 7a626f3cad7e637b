/*
 * Builds the shared drawer screen. onCreate inflates activity_base, wires a drawer toggle to the
 * toolbar, and sends each drawer menu pick to its screen. The two public-post items set the static
 * AdType before starting ad_rules with an "add_tpye" extra of "offer" or "request". The notify
 * item flips the "NOTIFY_ME" flag in Settings prefs. send_to_start lets subclasses leave for the
 * sign-in screen and drop themselves from the back stack.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lorbelix.Settings;
import com.lorbelix.a3qarat.R;

/**
 * Holds the toolbar and the navigation drawer shared by the main screens. Subclasses inflate their
 * own page and add it at index 0 of drawer, so it becomes the drawer's content.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * "private_offer"/"private_request" come from the home buttons, "public_offer"/"public_request"
     * from the drawer; the two post forms read it.
     */
    public static String AdType;
    /**
     * Assigned in onCreate, so a subclass must call super.onCreate before it adds its page here,
     * or this is still null.
     */
    protected DrawerLayout drawer;
    protected Toolbar toolbar;
    public Spinner location_filter_spinner;
    protected View search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        drawer = findViewById(R.id.drawer);
        toolbar = findViewById(R.id.toolbar);
        location_filter_spinner = findViewById(R.id.location_filter_spinner);

        // The toggle draws the navigation icon on the toolbar and animates it as the drawer opens
        // and closes. syncState matches the icon to the drawer's current state, for example after
        // a restore.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed before any screen is started, so it is not left open when
                // the user comes back.
                drawer.closeDrawer(GravityCompat.START);
                int id = item.getItemId();
                if (id == R.id.nav_register) {
                    startActivity(new Intent(BaseActivity.this, RigesterActivity.class));
                } else if (id == R.id.nav_my_offers) {
                    startActivity(new Intent(BaseActivity.this, MyOffers.class));
                } else if (id == R.id.nav_my_requests) {
                    startActivity(new Intent(BaseActivity.this, MyRequsts.class));
                } else if (id == R.id.nav_favorite) {
                    startActivity(new Intent(BaseActivity.this, Favorite.class));
                } else if (id == R.id.nav_public_offer) {
                    // AdType is static, so whichever home button or drawer item ran last decides
                    // what the post form reads.
                    AdType = "public_offer";
                    startActivity(new Intent(BaseActivity.this, ad_rules.class).putExtra("add_tpye", "offer"));
                } else if (id == R.id.nav_public_request) {
                    AdType = "public_request";
                    startActivity(new Intent(BaseActivity.this, ad_rules.class).putExtra("add_tpye", "request"));
                } else if (id == R.id.nav_notify) {
                    // An unset flag reads as true, so the first tap on a fresh install turns
                    // notifications off: unset → true → negated to false, which is stored and
                    // toasted.
                    boolean notify = !Settings.getShared().getBoolean("NOTIFY_ME", true);
                    Settings.getEditor().putBoolean("NOTIFY_ME", notify).apply();
                    Toast.makeText(BaseActivity.this, notify ? "تم تفعيل الإشعارات" : "تم إيقاف الإشعارات", Toast.LENGTH_SHORT).show();
                }
                // True is returned for every id, including ones not matched above, so each tap
                // counts as handled.
                return true;
            }
        });
    }

    /**
     * Once a subclass makes the toolbar its action bar, the navigation button arrives here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the id the toolbar's navigation button reports once the toolbar is
        // the action bar.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void send_to_start() {
        // finish() removes this screen, so Back from the sign-in screen does not return to it.
        startActivity(new Intent(this, phone_vertication.class));
        finish();
    }
}
