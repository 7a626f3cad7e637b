/*
 * Signs a user in by phone. The button checks the name and the number. sign_in then asks Firebase
 * phone auth to verify the full "+"-prefixed number. Sign-in continues only from
 * onVerificationCompleted: the credential is used to sign in, and on success save_user stores the
 * profile, starts the two post-owner tasks, and opens the home screen.
 */
package com.lorbelix.a3qarat.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.hbb20.CountryCodePicker;
import com.lorbelix.a3qarat.Datas.UserData;
import com.lorbelix.a3qarat.R;
import com.lorbelix.a3qarat.Threads.CheckUserOffers;
import com.lorbelix.a3qarat.Threads.CheckUserRequests;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Sign-in with a name and a phone number. The name and phone are kept in prefs "shared" and under
 * users/<uid>, where the rest of the app reads them.
 */
public class phone_vertication extends AppCompatActivity {

    EditText name_ET, phone_ET;
    CountryCodePicker ccp;
    Button sign_in_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_vertication);
        name_ET = findViewById(R.id.name_ET);
        phone_ET = findViewById(R.id.phone_ET);
        ccp = findViewById(R.id.ccp);
        sign_in_btn = findViewById(R.id.sign_in_btn);
        // Linking the field to the picker makes isValidFullNumber and getFullNumberWithPlus
        // combine the chosen country code with the typed digits. For example, code 966 and
        // "501234567" become "+966501234567".
        ccp.registerCarrierNumberEditText(phone_ET);

        sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = name_ET.getText().toString();
                // Only an empty name is rejected. The text is not trimmed, so a name of spaces
                // passes.
                if (name.equals("")) {
                    Toast.makeText(phone_vertication.this, "يرجى إضافة الاسم", Toast.LENGTH_SHORT).show();
                } else if (!ccp.isValidFullNumber()) {
                    Toast.makeText(phone_vertication.this, "الرقم خاطئ", Toast.LENGTH_SHORT).show();
                } else {
                    sign_in(name, ccp.getFullNumberWithPlus());
                }
            }
        });
    }

    private void sign_in(final String name, final String phone) {
        // 60 seconds is the verification timeout. Passing this activity ties the callbacks to its
        // lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    save_user(name, phone);
                                } else {
                                    // On failure, the sign-in error's message is shown and nothing
                                    // is saved.
                                    Toast.makeText(phone_vertication.this, "" + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // The failure message is shown. The user has to tap again to retry.
                        Toast.makeText(phone_vertication.this, "" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Keeps name and phone for this device and for other users, then re-owns the posts made from
     * this phone and goes back to the home screen.
     */
    private void save_user(String name, String phone) {
        // commit() writes synchronously, so the name and phone are in the prefs before the next
        // screen starts.
        getSharedPreferences("shared", MODE_PRIVATE).edit()
                .putString(UserData.USER_NAME, name).putString(UserData.USER_PHONE, phone).commit();
        HashMap<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("phone", phone);
        user.put("uid", FirebaseAuth.getInstance().getUid());
        // updateChildren merges these three keys and leaves any other children of users/<uid> in
        // place.
        FirebaseDatabase.getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getUid()).updateChildren(user);
        new CheckUserOffers(this).execute();
        new CheckUserRequests(this).execute();
        // The home screen replaces this one, so Back does not return to sign-in.
        startActivity(new Intent(this, Main2Activity.class));
        finish();
    }
}
