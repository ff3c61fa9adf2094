/*
 * Checks the two password fields before anything is sent: if the first is empty or the two differ,
 * a dialog is shown and nothing happens. When they match, the user's birthday is split into year,
 * month and day. Those parts go to AppUser.Insert with the other fields and the password. Its
 * listener saves the first returned user to the user file and starts MainActivity as the root of a
 * new task.
 */
package com.syravia.stayhome;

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
import java.util.Calendar;

/**
 * Last step of registration: the user from RegisterActivity arrives as JSON in "USER"; the
 * password typed twice completes it, the backend stores it, and the saved user opens MainActivity.
 */
public class CreatePassWordActivity extends AppCompatActivity {

    public AppUser mUser;

    public EditText EditPassWord, EditPassWord2;

    /**
     * Lets the anonymous listeners below use this activity as their Context.
     */
    public CreatePassWordActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry "USER" as AppUser JSON with a birthday set, since the click
        // handler reads that birthday.
        mUser = new Gson().fromJson(getIntent().getStringExtra("USER"), AppUser.class);
        setContentView(R.layout.activity_create_password);
        activity = this;
        EditPassWord = findViewById(R.id.password);
        EditPassWord2 = findViewById(R.id.password2);

        Button btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = EditPassWord.getText().toString();
                // Only the first field is tested for empty; an empty second field fails the match
                // check below instead.
                if (password.equals("")) {
                    LoginActivity.ShowMessage(activity, "Vui lòng nhập mật khẩu");
                    return;
                }
                if (!password.equals(EditPassWord2.getText().toString())) {
                    LoginActivity.ShowMessage(activity, "Mật khẩu nhập lại không khớp");
                    return;
                }
                // The data layer reads these three as Birthday_Year, Birthday_Month (1-12) and
                // Birthday_Date, as MainActivity.ResultEditUser passes them.
                Calendar myCal = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so a December birthday gives 11 and is sent as 11
                // + 1 = 12.
                myCal.setTime(mUser.getBirthday());
                AppUser.Insert(activity, mUser.getTagID(), mUser.getMacAddressTag(), mUser.getFullName(), mUser.getIdentifyNumbuer(), mUser.getPhoneNumber(), mUser.getAddress(), mUser.getAddress2(), mUser.getGender(), myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH) + 1, myCal.get(Calendar.DAY_OF_MONTH), mUser.getEmail(), mUser.getLinkAvatar(), password, mUser.getSafeZoneID(), new AppUserListener() {
                    @Override
                    public void OnCompleteListener(ArrayList<AppUser> appUsers, int totalCount) {
                        // An empty list means nothing was stored: a message is shown, the file is
                        // left alone and the screen stays open for another try.
                        if (appUsers.size() == 0) {
                            LoginActivity.ShowMessage(activity, "Đăng ký không thành công");
                            return;
                        }
                        WriteReadFile.writeToFileUser(new Gson().toJson(appUsers.get(0)), getApplicationContext());
                        Intent i = new Intent(activity, MainActivity.class);
                        // Clearing the task removes login, registration and this screen, so Back
                        // from MainActivity leaves the app instead of returning here.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }

                    @Override
                    public void OnErrorListener(String title, String message) {
                    }
                });
            }
        });
    }
}
