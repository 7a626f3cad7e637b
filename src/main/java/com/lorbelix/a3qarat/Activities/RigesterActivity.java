/*
 * Creates an email and password account with Firebase Auth, writes a starter profile under
 * users/<uid>, then opens Main2Activity as the only screen in its task. The button handler copies
 * the three TextInputLayout values into fields, checks only that none is empty, shows a progress
 * dialog and calls register_user. register_user chains two asynchronous steps: creating the
 * account, then writing the profile. A failure at either step hides the dialog and shows the same
 * toast.
 */
package com.lorbelix.a3qarat.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorbelix.a3qarat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class RigesterActivity extends AppCompatActivity {
    TextInputLayout mdisplay_name_et , memail_et, mpassword_et;
    Button mcreate_account_btn;

    private Toolbar mtoolbar;
   private ProgressDialog mreg_progerss;
    private FirebaseAuth mAuth;
    String display_name_s,email_s,password_s;
    private DatabaseReference mDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rigester);

        mdisplay_name_et = (TextInputLayout) findViewById(R.id.reg_display_name);
        memail_et = (TextInputLayout) findViewById(R.id.reg_email);
        mpassword_et = (TextInputLayout) findViewById(R.id.reg_password);
        mcreate_account_btn = (Button) findViewById(R.id.create_account_btn);
        // One dialog is created here and reused. It is hidden on failure so a later attempt can
        // show it again, and dismissed on success.
        mreg_progerss = new ProgressDialog(this);

        mtoolbar = (Toolbar)findViewById(R.id.rigester_toolbar);
        setSupportActionBar(mtoolbar);
        // getSupportActionBar returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setTitle("إنشاء حساب");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAuth = FirebaseAuth.getInstance();


        mcreate_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                display_name_s = mdisplay_name_et.getEditText().getText().toString();
                email_s = memail_et.getEditText().getText().toString();
                password_s = mpassword_et.getEditText().getText().toString();

                // Only emptiness is checked. A malformed email or a password Firebase rejects
                // still reaches register_user and ends in its outer failure branch.
                if (!TextUtils.isEmpty(display_name_s) && !TextUtils.isEmpty(email_s) && !TextUtils.isEmpty(password_s)) {
                    mreg_progerss.setTitle("Registering  User");
                    mreg_progerss.setMessage("plaese wait while creating your account !");
                    // Ignoring taps outside the dialog keeps it open while the account and profile
                    // requests are still running.
                    mreg_progerss.setCanceledOnTouchOutside(false);
                    mreg_progerss.show();
                    register_user(display_name_s,email_s,password_s);

                }else
                {Toast.makeText(RigesterActivity.this,"You have some errors",Toast.LENGTH_SHORT).show();}
            }
        });
    }

    /**
     * The display_name_s parameter shadows the field of the same name, so the profile map uses the
     * value passed in.
     */
    private void register_user(String display_name_s, String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // A successful createUserWithEmailAndPassword leaves the new account signed
                    // in, so getCurrentUser returns it and its uid keys the profile node.
                    FirebaseUser current_user = FirebaseAuth.getInstance().getCurrentUser();
                    String uid = current_user.getUid();
                    mDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
                    HashMap<String, String> userMap = new HashMap<>();
                    userMap.put("name", display_name_s);
                    // image and thumb_image both start as the literal "default" for a new account.
                    userMap.put("image", "default");
                    userMap.put("thumb_image", "default");
                    // Main2Activity opens only after the profile write succeeds; a failed write
                    // closes the progress dialog and says so.
                    mDatabase.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                mreg_progerss.dismiss();
                                Intent mainIntent = new Intent(RigesterActivity.this, Main2Activity.class);
                                // NEW_TASK together with CLEAR_TASK removes every earlier activity
                                // from the task, so Back from Main2Activity cannot return to
                                // registration.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent);
                                finish();
                            } else {
                                mreg_progerss.hide();
                                Toast.makeText(RigesterActivity.this, "Cannot sign up, please check the form connection and try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    // Account creation failed, so no profile is written. The dialog is hidden
                    // rather than dismissed, so the next attempt can show it again.
                    mreg_progerss.hide();
                    Toast.makeText(RigesterActivity.this, "Cannot sign up, please check the form connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
