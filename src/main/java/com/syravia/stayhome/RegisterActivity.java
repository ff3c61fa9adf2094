/*
 * Collects a new user's registration details on one screen and passes them on once the required
 * ones are filled in. Each form row opens InputActivity with a numeric ID, a gender list or a date
 * picker. Every answer is written into the shared AppUser in mUser, and FillDataUser then redraws
 * the views from it. Text answers come back through onActivityResult, which routes them by that
 * ID. The register button runs CheckUserInfor: on success it sends mUser as JSON to
 * CreatePassWordActivity, otherwise it shows the message the check left in ErroString.
 */
package com.syravia.stayhome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Display-only views; their text is only ever set by FillDataUser from mUser, never read back.
     */
    public TextView EditFullName, EditGender, EditBirthday, EditIdentifyNumbuer, EditAddress, EditAddress2, EditPhoneNumber, EditEmail;

    /**
     * List labels for PickerGender: index 0 is stored as gender code 1 and index 1 as code 2, and
     * FillDataUser maps those codes back to the same labels.
     */
    public CharSequence[] Gender;

    public Button btnRegiter;

    /**
     * The single record every handler edits. It is saved as JSON under "USER" in
     * onSaveInstanceState, restored from it in onCreate, and sent under the same key on
     * registration.
     */
    public AppUser mUser;

    /**
     * Lets the anonymous listeners below reach the activity, since inside them "this" is the
     * listener.
     */
    public RegisterActivity activity;

    /**
     * Set by CheckUserInfor to the message for the first missing field and shown by the register
     * button's dialog.
     */
    public String ErroString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The toolbar's up arrow simply finishes the screen, dropping whatever was entered.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        // Text fields start as empty strings rather than null, so the null checks in FillDataUser
        // pass from the start and CheckUserInfor needs its equals("") tests to catch untouched
        // fields. After a recreation the entries kept by onSaveInstanceState come back.
        mUser = savedInstanceState != null ? new Gson().fromJson(savedInstanceState.getString("USER"), AppUser.class)
                : new AppUser(0,0,"","","","","","",0,null,"","","",0);

        List<CharSequence> temp = new ArrayList<>();
        temp.add("Nam");
        temp.add("Nữ");
        Gender = temp.toArray(new CharSequence[temp.size()]);

        activity = this;
        EditFullName = findViewById(R.id.editFullName);
        EditGender = findViewById(R.id.editGender);
        EditBirthday = findViewById(R.id.editBirthday);
        EditIdentifyNumbuer = findViewById(R.id.editIdentifyNumbuer);
        EditAddress = findViewById(R.id.editAddress);
        EditAddress2 = findViewById(R.id.editAddress2);
        EditPhoneNumber = findViewById(R.id.editPhoneNumber);
        EditEmail = findViewById(R.id.editEmail);

        // Must run after all the findViewById calls above, because FillDataUser calls setText on
        // those fields and would fail on a null view.
        FillDataUser(mUser);

        LinearLayout btnEditName = findViewById(R.id.btnEditName);
        LinearLayout editgender = findViewById(R.id.editgender);
        LinearLayout editbirthday = findViewById(R.id.editbirthday);
        LinearLayout btnEditIdentifyNumbuer = findViewById(R.id.btnEditIdentifyNumbuer);
        LinearLayout btnAddress1 = findViewById(R.id.btnAddress1);
        LinearLayout btnAddress2 = findViewById(R.id.btnAddress2);
        LinearLayout btnPhoneNumber = findViewById(R.id.btnPhoneNumber);
        LinearLayout btnEmail = findViewById(R.id.btnEmail);

        // Each InputActivity launch carries an ID that onActivityResult expects back in the result
        // data to pick the field to set; here 4 means full name. All launches share request code
        // 2.
        btnEditName.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 4);
            intent.putExtra("TITLE", "Nhập họ tên");
            intent.putExtra("TYPE", 2);
            startActivityForResult(intent, 2);
        } });

        editgender.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            PickerGender().show();
        } });

        editbirthday.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            showDatePickerDialog();
        } });

        btnEditIdentifyNumbuer.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 1);
            intent.putExtra("TITLE", "Nhập số chứng minh nhân dân / Passport");
            intent.putExtra("TYPE", 1);
            startActivityForResult(intent,2);
        } });

        btnPhoneNumber.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 2);
            intent.putExtra("TITLE", "Nhập số điện thoại");
            intent.putExtra("TYPE", 1);
            startActivityForResult(intent,2);
        } });

        btnEmail.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 3);
            intent.putExtra("TITLE", "Nhập email");
            intent.putExtra("TYPE", 2);
            startActivityForResult(intent,2);
        } });

        btnAddress1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 5);
            intent.putExtra("TITLE", "Địa chỉ thường trú");
            intent.putExtra("TYPE", 2);
            startActivityForResult(intent,2);
        } });

        btnAddress2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(activity, InputActivity.class);
            intent.putExtra("ID", 6);
            intent.putExtra("TITLE", "Nơi ở hiện tại");
            intent.putExtra("TYPE", 2);
            startActivityForResult(intent,2);
        } });




        btnRegiter =  findViewById(R.id.btnRegiter);
        btnRegiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration goes ahead only if every required field passes. The record travels
                // as JSON, so the full name arrives already upper-cased by FillDataUser.
                if(CheckUserInfor()) {
                    Intent intent = new Intent(activity, CreatePassWordActivity.class);
                    intent.putExtra("USER", new Gson().toJson(mUser));
                    startActivityForResult(intent, 2);
                }
                else{
                    // The OK button needs no action, because pressing an AlertDialog button
                    // dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(ErroString)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }

    /**
     * Neither requestCode nor resultCode is checked; any result with data is dispatched by its
     * "ID" extra. A missing ID reads as 0, matches no case and is ignored. A missing "Value"
     * stores null, which CheckUserInfor's null tests then reject for the fields it checks.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            int index = data.getIntExtra("ID", 0);
            switch (index) {
                case 1: {

                    String result = data.getStringExtra("Value");
                    mUser.setIdentifyNumbuer(result);
                    FillDataUser(mUser);
                    break;
                }
                case 2: {

                    String result = data.getStringExtra("Value");
                    mUser.setPhoneNumber(result);
                    FillDataUser(mUser);
                    break;
                }
                case 3: {

                    String result = data.getStringExtra("Value");
                    mUser.setEmail(result);
                    FillDataUser(mUser);
                    break;
                }
                case 4: {

                    String result = data.getStringExtra("Value");
                    mUser.setFullName(result);
                    FillDataUser(mUser);
                    break;
                }
                case 5: {

                    String result = data.getStringExtra("Value");
                    mUser.setAddress(result);
                    FillDataUser(mUser);
                    break;
                }
                case 6: {

                    String result = data.getStringExtra("Value");
                    mUser.setAddress2(result);
                    FillDataUser(mUser);
                    break;
                }
            }
        }
    }

    /**
     * Builds the birthday from the current moment with only year, month and day replaced, so the
     * time of day is whenever the date was picked. Picking 15 March 1990 arrives as month 2 and is
     * later shown as "15 Tháng 3 Năm 1990". The picker always opens on its fixed start date, not
     * the stored birthday.
     */
    public void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                // DatePicker months are zero-based, like Calendar.MONTH
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = cal.getTime();
                mUser.setBirthday(date);
                FillDataUser(mUser);
            }
        };

        // The date-picker month is zero-based, so 0 opens on January.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, 2019, 0, 30);
        dialog.setTitle("Ngày sinh");
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the whole in-progress record, including a picked birthday and gender, so a
        // recreated screen can restore it before FillDataUser runs.
        outState.putString("USER", new Gson().toJson(mUser));
    }

    /**
     * A new dialog is built on each call. Dismissing it without a choice leaves the stored gender
     * unchanged.
     */
    public AlertDialog PickerGender()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Giới tính")
                .setItems(Gender, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                mUser.setGender(1);
                                FillDataUser(mUser);
                                break;
                            case 1:
                                mUser.setGender(2);
                                FillDataUser(mUser);
                                break;
                        }
                    }
                });
        return  builder.create();
    }

    /**
     * Called with mUser after every change. It rewrites the model too: the full name is
     * upper-cased in place, so "nguyen van a" is stored and shown as "NGUYEN VAN A".
     */
    public void FillDataUser(AppUser User)
    {
        if(User.getFullName() != null)
        {
            User.setFullName(User.getFullName().toUpperCase());
            EditFullName.setText(User.getFullName());
        }

        // Calendar months are zero-based, hence month+1. A birthday of 5 January 2000 gives day 5,
        // month 0 and year 2000, and is displayed as "5 Tháng 1 Năm 2000".
        if(User.getBirthday() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(User.getBirthday());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            EditBirthday.setText(date + " Tháng " + String.valueOf(month+1) + " Năm " + String.valueOf(year));
        }

        // Code 0, not yet chosen, matches no case and leaves the gender view's current text as it
        // is.
        switch (User.getGender()) {
            case 1:
                EditGender.setText("Nam");
                break;
            case 2:
                EditGender.setText("Nữ");
                break;
        }

        // String fields are copied as they are, with no null test here, unlike the name and
        // birthday above.
        EditIdentifyNumbuer.setText(User.getIdentifyNumbuer());
        EditAddress.setText(User.getAddress());
        EditAddress2.setText(User.getAddress2());
        EditPhoneNumber.setText(User.getPhoneNumber());
        EditEmail.setText(User.getEmail());
    }

    /**
     * Checks name, gender, birthday, ID number, address and phone in that order and stops at the
     * first failure, so the user sees one message at a time. Email and the second address are
     * never checked. Each null test comes before its equals("") test, so the equals call is never
     * made on null.
     */
    public boolean CheckUserInfor()
    {
        if(mUser.getFullName() == null){ ErroString = "Vui lòng nhập họ tên"; return false;}
        if(mUser.getFullName().equals("")) {ErroString = "Vui lòng nhập họ tên"; return false;}

        // 0 means no choice yet, since PickerGender only ever stores 1 or 2.
        if(mUser.getGender() == 0) {ErroString = "Vui lòng nhập giới tính"; return false;}
        if(mUser.getBirthday() == null) {ErroString = "Vui lòng nhập ngày sinh"; return false;}

        if(mUser.getIdentifyNumbuer() == null){ErroString = "Vui lòng nhập số chứng minh nhân dân"; return false;}
        if(mUser.getIdentifyNumbuer().equals("")){ErroString = "Vui lòng nhập số chứng minh nhân dân"; return false;}

        if(mUser.getAddress() == null) {ErroString = "Vui lòng nhập địa chỉ của bạn"; return false;}
        if(mUser.getAddress().equals("")) {ErroString = "Vui lòng nhập địa chỉ của bạn"; return false;}

        if(mUser.getPhoneNumber() == null) {ErroString = "Vui lòng nhập số điện thoại"; return false;}
        if(mUser.getPhoneNumber().equals("")) {ErroString = "Vui lòng nhập số điện thoại"; return false;}

        // Reached only when every checked field is present and non-empty. ErroString keeps any
        // older message but is not shown on this path.
        return true;
    }

}
