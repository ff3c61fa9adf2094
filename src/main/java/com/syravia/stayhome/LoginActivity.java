/*
 * Sends the two fields as typed to AppUser.Login. On success, the first returned user is written
 * as JSON to the user file, MainActivity starts and this activity finishes. On any error a fixed
 * message is shown and nothing is saved. ShowMessage is static so the other screens use it for
 * their own dialogs.
 */
package com.syravia.stayhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Code.WriteReadFile;

import java.util.ArrayList;

/**
 * Login screen: the identify number and password go to the backend; the user that comes back is
 * saved as JSON and MainActivity opens. Register leads to RegisterActivity.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText EditIdentifyNumbuer, EditPassWord;

    /**
     * Gives the anonymous listeners this activity as their Context.
     */
    public LoginActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        EditIdentifyNumbuer = findViewById(R.id.identifyNumbuer);
        EditPassWord = findViewById(R.id.password);

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are sent as they are; only the backend's answer decides success or
                // failure.
                AppUser.Login(activity, EditIdentifyNumbuer.getText().toString(), EditPassWord.getText().toString(), new AppUserListener() {
                    @Override
                    public void OnCompleteListener(ArrayList<AppUser> appUsers, int totalCount) {
                        // Index 0 is read with no size check, so a success callback is expected to
                        // carry at least one user.
                        WriteReadFile.writeToFileUser(new Gson().toJson(appUsers.get(0)), getApplicationContext());
                        startActivity(new Intent(activity, MainActivity.class));
                        // Finishing keeps login out of the back stack behind MainActivity.
                        finish();
                    }

                    @Override
                    public void OnErrorListener(String title, String message) {
                        // Every error, whatever its title and message, shows this same text.
                        ShowMessage(activity, "Sai số chứng minh nhân dân hoặc mật khẩu");
                    }
                });
            }
        });

        Button btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is not finished here, so it stays under RegisterActivity.
                startActivity(new Intent(activity, RegisterActivity.class));
            }
        });
    }

    /**
     * Shows the message with an OK button, as RegisterActivity shows its ErroString.
     */
    public static void ShowMessage(Context context, String message) {
        // The context has to be able to show a dialog, in practice an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }
}
