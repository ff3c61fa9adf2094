/*
 * Shows one AppUser and lets each field be edited. onCreate decodes the JSON user, either from the
 * launching intent or from saved state, fills the form through FillDataUser, and attaches a
 * handler to each row. Text fields open InputActivity with request code 2 and an ID from 1 to 6,
 * and onActivityResult uses that ID to pick the matching setter. Gender and birthday are chosen in
 * dialogs on this screen instead. Every path writes into the shared mUser and then calls
 * FillDataUser, so the form is redrawn after each change; onSaveInstanceState and onBackPressed
 * both serialise mUser with Gson under "USER".
 */
package com.syravia.stayhome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * Screen showing one AppUser received as JSON in the "USER" extra; every edit changes mUser in
 * place, kept across a recreation, and the toolbar arrow or system back returns the whole object.
 */
public class EditUserActivity extends AppCompatActivity {
    /**
     * The single user instance that all click handlers, dialogs and results change in place, and
     * the object serialised on save and on back.
     */
    public AppUser mUser;

    /**
     * Display views, one per field, written only by FillDataUser.
     */
    public TextView EditFullName,EditGender,EditBirthday,EditIdentifyNumbuer,EditAddress,EditAddress2,EditPhoneNumber,EditEmail;
    /**
     * Labels for the gender dialog; their positions 0 and 1 are mapped to gender codes 1 and 2 in
     * PickerGender.
     */
    public CharSequence[] Gender ;
    /**
     * Holds this activity so the anonymous listeners can pass it as the Intent context.
     */
    public EditUserActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //lấy data dạng json đưa xuống, or the edited user kept by onSaveInstanceState
        final String tokenJson  = savedInstanceState != null ? savedInstanceState.getString("USER") : getIntent().getStringExtra("USER");
        // The user must be decoded before FillDataUser and the click handlers read it, which is
        // why this runs before any view setup.
        this.mUser = new Gson().fromJson(tokenJson, AppUser.class);
        setContentView(R.layout.activity_edit_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The arrow goes through onBackPressed, so the result intent carrying the edited user is
        // set before the screen closes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //trả data về màn hình trước
                onBackPressed();
            }
        });
        List<CharSequence> list = new ArrayList<>();
        list.add("Nam");
        list.add("Nữ");
        // setItems takes a CharSequence array, so the list is copied into one; the order of the
        // two labels fixes the index-to-code mapping in PickerGender.
        Gender =  list.toArray(new CharSequence[list.size()]);
        this.activity = this;
        // All eight display views are looked up before FillDataUser runs, since it writes into
        // each of them.
        this.EditFullName = findViewById(R.id.editFullName);
        this.EditGender = findViewById(R.id.editGender);
        this.EditBirthday = findViewById(R.id.editBirthday);
        this.EditIdentifyNumbuer = findViewById(R.id.editIdentifyNumbuer);
        this.EditAddress = findViewById(R.id.editAddress);
        this.EditAddress2 = findViewById(R.id.editAddress2);
        this.EditPhoneNumber = findViewById(R.id.editPhoneNumber);
        this.EditEmail = findViewById(R.id.editEmail);
        //đổ dữ liệu vào form
        FillDataUser(mUser);
        LinearLayout btnEditName = findViewById(R.id.btnEditName);
        LinearLayout editgender = findViewById(R.id.editgender);
        LinearLayout editbirthday = findViewById(R.id.editbirthday);
        LinearLayout btnEditIdentifyNumbuer = findViewById(R.id.btnEditIdentifyNumbuer);
        LinearLayout btnAddress1 = findViewById(R.id.btnAddress1);
        LinearLayout btnAddress2 = findViewById(R.id.btnAddress2);
        LinearLayout btnPhoneNumber = findViewById(R.id.btnPhoneNumber);
        LinearLayout btnEmail = findViewById(R.id.btnEmail);

        //Bắt sự kiện nhấn

        btnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 4 is echoed back by InputActivity and selects setFullName in
                // onActivityResult; TYPE 2 keeps the layout's own keyboard, and VALUE pre-fills
                // the box.
                intent.putExtra("ID", 4);
                intent.putExtra("TITLE", "Nhập họ tên");
                intent.putExtra("TYPE", 2);
                intent.putExtra("VALUE", mUser.getFullName());
                // All six editors share request code 2, so the returned ID, not the request code,
                // tells the results apart.
                startActivityForResult(intent,2);
            }
        });

        editgender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap.
                PickerGender().show();
            }
        });

        editbirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog chọn ngày sinh
                showDatePickerDialog();
            }
        });

        btnEditIdentifyNumbuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 1 with TYPE 1 opens one box with a numeric keyboard; the entered text comes
                // back through setIdentifyNumbuer.
                intent.putExtra("ID", 1);
                intent.putExtra("TITLE", "Nhập số chứng minh nhân dân / Passport");
                intent.putExtra("TYPE", 1);
                intent.putExtra("VALUE", mUser.getIdentifyNumbuer());
                startActivityForResult(intent,2);
            }
        });

        btnPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 2 with TYPE 1, so the phone number is also typed on a numeric keyboard and is
                // stored with setPhoneNumber.
                intent.putExtra("ID", 2);
                intent.putExtra("TITLE", "Nhập số điện thoại");
                intent.putExtra("TYPE", 1);
                intent.putExtra("VALUE", mUser.getPhoneNumber());
                startActivityForResult(intent,2);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 3 with TYPE 2; the returned text lands in setEmail.
                intent.putExtra("ID", 3);
                intent.putExtra("TITLE", "Nhập email");
                intent.putExtra("TYPE", 2);
                intent.putExtra("VALUE", mUser.getEmail());
                startActivityForResult(intent,2);
            }
        });

        btnAddress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 5 switches InputActivity to four address boxes; the current address is split
                // on ", " to pre-fill them and joined again with ", " on save.
                intent.putExtra("ID", 5);
                intent.putExtra("TITLE", "Địa chỉ thường trú");
                intent.putExtra("TYPE", 2);
                intent.putExtra("VALUE", mUser.getAddress());
                startActivityForResult(intent,2);
            }
        });

        btnAddress2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate qua activity khác và đưa data lên
                Intent intent = new Intent(activity,InputActivity.class);
                // ID 6 uses the same four-box layout as ID 5, but the result is stored with
                // setAddress2.
                intent.putExtra("ID", 6);
                intent.putExtra("TITLE", "Nơi ở hiện tại");
                intent.putExtra("TYPE", 2);
                intent.putExtra("VALUE", mUser.getAddress2());
                startActivityForResult(intent,2);
            }
        });
    }

    //nhận data từ màn hình chuyển qua
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when InputActivity closes through its toolbar arrow, which finishes without
        // a result, so mUser is left unchanged then. Only the ID extra chooses the field;
        // requestCode and resultCode are not read.
        if (data != null) {
            // A missing ID gives 0, which matches no case and leaves mUser as it was.
            int id = data.getIntExtra("ID",0);
            switch (id) {
                case 1 :
                    String value1 = data.getStringExtra("Value");
                    mUser.setIdentifyNumbuer(value1);
                    FillDataUser(mUser);
                    break;
                case 2 :
                    String value2 = data.getStringExtra("Value");
                    mUser.setPhoneNumber(value2);
                    FillDataUser(mUser);
                    break;
                case 3 :
                    String value3 = data.getStringExtra("Value");
                    mUser.setEmail(value3);
                    FillDataUser(mUser);
                    break;
                case 4 :
                    String value4 = data.getStringExtra("Value");
                    // The following FillDataUser call upper-cases this name inside mUser, so "an
                    // le" is stored and shown as "AN LE".
                    mUser.setFullName(value4);
                    FillDataUser(mUser);
                    break;
                case 5 :
                    String value5 = data.getStringExtra("Value");
                    mUser.setAddress(value5);
                    FillDataUser(mUser);
                    break;
                case 6 :
                    String value6 = data.getStringExtra("Value");
                    mUser.setAddress2(value6);
                    FillDataUser(mUser);
                    break;
            }

        }
    }

    // Hiển thị dialog chọn ngày
    public void showDatePickerDialog() {
        // Runs only when the user confirms a date in the dialog.
        final DatePickerDialog.OnDateSetListener dpd = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // getInstance starts from the current moment and only year, month and day are
                // replaced, so the stored Date keeps the time of day at which it was picked.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                // The picker's 0-based month uses the same numbering as Calendar.MONTH, so it is
                // set without adjustment.
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = c.getTime();
                mUser.setBirthday(date);
                FillDataUser(mUser);
            }
        };

        // The picker always opens on a fixed date rather than on the current birthday; month is
        // 0-based, so 0 is January.
        DatePickerDialog dialog = new DatePickerDialog(EditUserActivity.this, dpd, 2019, 0, 30);
        dialog.setTitle("Ngày sinh");
        dialog.show();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the edited user lets onCreate restore unsaved edits instead of reading the
        // original intent extra again.
        outState.putString("USER", new Gson().toJson(mUser));
    }

    /**
     * Both the toolbar arrow and system back come here: the whole user, edited or not, is sent
     * back as JSON under "USER" together with ResultCode 3, so the caller has to read both keys.
     */
    @Override
    public void onBackPressed() {
        String userJson = new Gson().toJson(mUser);
        Intent intent = new Intent();
        intent.putExtra("USER", userJson);
        intent.putExtra("ResultCode",3);
        setResult(RESULT_OK, intent);
        // super.onBackPressed runs after setResult, so the result is already in place when the
        // activity finishes.
        super.onBackPressed();
    }

    // Hiển thị dialog chọn giới tính

    public AlertDialog PickerGender(){
        // The items come from Gender; tapping one dismisses the dialog and passes its position to
        // the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Giới tính")
                .setItems(Gender, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            // Position 0 is stored as gender code 1 and position 1 as code 2, the
                            // codes FillDataUser turns back into labels.
                            case 0:
                                mUser.setGender(1);
                                FillDataUser(mUser);
                                break;
                            case 1:
                                mUser.setGender(2);
                                FillDataUser(mUser);
                                break;
                            default:
                                break;
                        }
                    }
                });

        return builder.create();
    }

    //đổ dữ liệu ra view
    public void FillDataUser(AppUser mUser){
        // Besides drawing, this upper-cases the name inside the passed user, so mUser itself
        // changes and the upper-case form is what gets serialised.
        if(mUser.getFullName() != null){
            mUser.setFullName(mUser.getFullName().toUpperCase());
            this.EditFullName.setText(mUser.getFullName());
        }

        // A null birthday leaves the view as it was. For 30 January 2019 the Calendar gives day
        // 30, MONTH 0 and year 2019, shown as "30 Tháng 1 Năm 2019" after adding 1 to the 0-based
        // month.
        if (mUser.getBirthday() != null) {
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(mUser.getBirthday());
            int year = birthday.get(Calendar.YEAR);
            int month = birthday.get(Calendar.MONTH);
            String date = String.valueOf(birthday.get(Calendar.DAY_OF_MONTH)) +
                    " Tháng " + String.valueOf(month+1) +
                    " Năm " + String.valueOf(year);
            EditBirthday.setText(date);
        }

        // Codes other than 1 and 2 leave the gender view with whatever text it already had.
        switch (mUser.getGender()) {
            case 1:
                EditGender.setText("Nam");
                break;
            case 2:
                EditGender.setText("Nữ");
                break;
        }

        EditIdentifyNumbuer.setText(mUser.getIdentifyNumbuer());
        EditAddress.setText(mUser.getAddress());
            // The literal text "null" is treated like a real null and shown as empty.
            if(mUser.getAddress2() == null || mUser.getAddress2().equals("null")){
                EditAddress2.setText("");
            }
            else
                EditAddress2.setText(mUser.getAddress2());
        EditPhoneNumber.setText(mUser.getPhoneNumber());
        if(mUser.getEmail() == null || mUser.getEmail().equals("null"))
            EditEmail.setText("");
        else
            EditEmail.setText(mUser.getEmail());
    }

}
