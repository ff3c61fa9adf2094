/*
 * Edits one text value for another screen and returns it as the activity result. onCreate reads
 * ID, TITLE, TYPE and VALUE from the launching intent. ID decides the layout, either one titled
 * box for IDs 1 to 4 or four address boxes for IDs 5 and 6, and how VALUE pre-fills them. The save
 * button puts the entered text under "Value" together with the same ID, sets RESULT_OK and
 * finishes. The toolbar arrow finishes without a result.
 */
package com.syravia.stayhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The ID read in onCreate is echoed back unchanged on save so the caller can route the value to
 * the right field.
 */
public class InputActivity extends AppCompatActivity {
    // ID : 1 là ID CMND
    // ID : 2 là ID SỐ ĐIỆN THOẠI
    // ID : 3 là ID EMAIL
    // ID : 4 là ID HỌ TÊN
    // ID : 5 là ID ĐỊA CHỈ THƯỜNG TRÚ
    // ID : 6 là ID ĐỊA CHỈ HIỆN TẠI
    public int ID,Type;
    /**
     * Shown above the single box only; the address titles keep their layout text.
     */
    public String Title;
    /**
     * The caller's current value, used only to pre-fill the boxes.
     */
    String value;
    TextView TitleTv;
    /**
     * Title and box pairs shown only for IDs 5 and 6, one pair per address part, read in order 1
     * to 4 on save.
     */
    TextView TitleTvAddress1, TitleTvAddress2, TitleTvAddress3,TitleTvAddress4;
    EditText EditValue;
    EditText EditValueAddress1, EditValueAddress2,EditValueAddress3,EditValueAddress4;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //lấy data từ màn hình chuyển qua
        Intent intent = getIntent();
        // Missing extras fall back to 0 or null. ID 0 matches no case below, so no views are
        // toggled and Save does nothing.
        ID = intent.getIntExtra("ID",0);
        Title = intent.getStringExtra("TITLE");
        Type = intent.getIntExtra("TYPE",0);
        value = intent.getStringExtra("VALUE");

        setContentView(R.layout.activity_input);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult hands the caller a null data intent, which it
                // ignores.
                finish();
            }
        });

        TitleTv = findViewById(R.id.title);
        EditValue = findViewById(R.id.value);
        //set data
        TitleTv.setText(Title);
        // TYPE 1 restricts the single box to digits; any other TYPE keeps the input type set in
        // the layout.
        if(Type == 1)
            EditValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        btnSave = findViewById(R.id.btnSave);

        TitleTvAddress1 = findViewById(R.id.titleAddress);
        EditValueAddress1 = findViewById(R.id.valueAddress);
        TitleTvAddress2 = findViewById(R.id.titleAddress2);
        EditValueAddress2 = findViewById(R.id.valueAddress2);
        TitleTvAddress3 = findViewById(R.id.titleAddress3);
        EditValueAddress3 = findViewById(R.id.valueAddress3);
        TitleTvAddress4 = findViewById(R.id.titleAddress4);
        EditValueAddress4 = findViewById(R.id.valueAddress4);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case reads only the boxes that the visibility switch below shows for the
                // same ID.
                switch (ID) {
                    case 1 :
                        // Cases 1 to 4 return the single box's text exactly as typed, which may be
                        // empty.
                        String value1 =  EditValue.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("Value",value1);
                        // The caller's onActivityResult switches on this echoed ID to choose the
                        // setter.
                        intent.putExtra("ID",ID);
                        setResult(RESULT_OK,intent);
                        // setResult comes before finish, so the result is set by the time the
                        // caller receives it.
                        finish();
                        break;
                    case 2 :
                        String value2 =  EditValue.getText().toString();
                        Intent intent2 = new Intent();
                        intent2.putExtra("Value",value2);
                        intent2.putExtra("ID",ID);
                        setResult(RESULT_OK,intent2);
                        finish();
                        break;
                    case 3 :
                        String value3 =  EditValue.getText().toString();
                        Intent intent3 = new Intent();
                        intent3.putExtra("Value",value3);
                        intent3.putExtra("ID",ID);
                        setResult(RESULT_OK,intent3);
                        finish();
                        break;
                    case 4 :
                        String value4 =  EditValue.getText().toString();
                        Intent intent4 = new Intent();
                        intent4.putExtra("Value",value4);
                        intent4.putExtra("ID",ID);
                        setResult(RESULT_OK,intent4);
                        finish();
                        break;
                    case 5 :
                        // Starts empty and grows one part at a time.
                        String value5 =  "";
                        String value5a1 =  EditValueAddress1.getText().toString();
                        String value5a2 =  EditValueAddress2.getText().toString();
                        String value5a3 =  EditValueAddress3.getText().toString();
                        String value5a4 =  EditValueAddress4.getText().toString();
                        // getText().toString() does not return null here, so the else branch never
                        // runs. The parts, even empty ones, are joined by ", ": boxes "1", "A",
                        // "B", "C" give "1, A, B, C".
                        if (value5a1 != null)
                            value5+= value5a1 +", ";
                        else
                            value5+= ", ";
                        if (value5a2 != null)
                            value5+= value5a2 + ", ";
                        else
                            value5+= ", ";
                        if (value5a3 != null)
                            value5+= value5a3 + ", ";
                        else
                            value5+= ", ";
                        if (value5a4 != null)
                            value5+= value5a4;
                        else
                            value5+= ", ";
                        Intent intent5 = new Intent();
                        intent5.putExtra("Value",value5);
                        intent5.putExtra("ID",ID);
                        setResult(RESULT_OK,intent5);
                        finish();
                        break;
                    case 6 :
                        // Same joining as case 5; the caller stores the result in a different
                        // field.
                        String value6 =  "";
                        String value6a1 =  EditValueAddress1.getText().toString();
                        String value6a2 =  EditValueAddress2.getText().toString();
                        String value6a3 =  EditValueAddress3.getText().toString();
                        String value6a4 =  EditValueAddress4.getText().toString();
                        if (value6a1 != null)
                            value6+= value6a1 +", ";
                        else
                            value6+= ", ";
                        if (value6a2 != null)
                            value6+= value6a2 + ", ";
                        else
                            value6+= ", ";
                        if (value6a3 != null)
                            value6+= value6a3 + ", ";
                        else
                            value6+= ", ";
                        if (value6a4 != null)
                            value6+= value6a4;
                        else
                            value6+= ", ";
                        Intent intent6 = new Intent();
                        intent6.putExtra("Value",value6);
                        intent6.putExtra("ID",ID);
                        setResult(RESULT_OK,intent6);
                        finish();
                        break;
                }
            }
        });

        switch (ID){
            case 1: //ID CMND
                    // The single box is shown and all four address pairs are hidden, matching case
                    // 1 of the save handler, which reads only EditValue.
                    this.TitleTv.setVisibility(View.VISIBLE);
                    this.EditValue.setVisibility(View.VISIBLE);

                    this.TitleTvAddress1.setVisibility(View.GONE);
                    this.EditValueAddress1.setVisibility(View.GONE);

                    this.TitleTvAddress2.setVisibility(View.GONE);
                    this.EditValueAddress2.setVisibility(View.GONE);

                    this.TitleTvAddress3.setVisibility(View.GONE);
                    this.EditValueAddress3.setVisibility(View.GONE);

                    this.TitleTvAddress4.setVisibility(View.GONE);
                    this.EditValueAddress4.setVisibility(View.GONE);

                    // A null or empty VALUE leaves the box with the text from the layout.
                    if (value != null && !value.equals("")) {
                        this.EditValue.setText(value);
                    }

                    break;
            case 2: //ID SỐ ĐIỆN THOẠI
                // Same layout as ID 1; TYPE 1 from the caller adds the numeric keyboard.
                this.TitleTv.setVisibility(View.VISIBLE);
                this.EditValue.setVisibility(View.VISIBLE);

                this.TitleTvAddress1.setVisibility(View.GONE);
                this.EditValueAddress1.setVisibility(View.GONE);

                this.TitleTvAddress2.setVisibility(View.GONE);
                this.EditValueAddress2.setVisibility(View.GONE);

                this.TitleTvAddress3.setVisibility(View.GONE);
                this.EditValueAddress3.setVisibility(View.GONE);

                this.TitleTvAddress4.setVisibility(View.GONE);
                this.EditValueAddress4.setVisibility(View.GONE);

                if (value != null && !value.equals("")) {
                    this.EditValue.setText(value);
                }

                break;
            case 3: //ID EMAIL
                // Same layout as IDs 1 and 2, with the keyboard left as in the layout when TYPE is
                // 2.
                this.TitleTv.setVisibility(View.VISIBLE);
                this.EditValue.setVisibility(View.VISIBLE);

                this.TitleTvAddress1.setVisibility(View.GONE);
                this.EditValueAddress1.setVisibility(View.GONE);

                this.TitleTvAddress2.setVisibility(View.GONE);
                this.EditValueAddress2.setVisibility(View.GONE);

                this.TitleTvAddress3.setVisibility(View.GONE);
                this.EditValueAddress3.setVisibility(View.GONE);

                this.TitleTvAddress4.setVisibility(View.GONE);
                this.EditValueAddress4.setVisibility(View.GONE);

                if (value != null && !value.equals("")) {
                    this.EditValue.setText(value);
                }

                break;
            case 4: //ID HỌ TÊN
                // Same single-box layout again; the returned name is upper-cased by the caller,
                // not here.
                this.TitleTv.setVisibility(View.VISIBLE);
                this.EditValue.setVisibility(View.VISIBLE);

                this.TitleTvAddress1.setVisibility(View.GONE);
                this.EditValueAddress1.setVisibility(View.GONE);

                this.TitleTvAddress2.setVisibility(View.GONE);
                this.EditValueAddress2.setVisibility(View.GONE);

                this.TitleTvAddress3.setVisibility(View.GONE);
                this.EditValueAddress3.setVisibility(View.GONE);

                this.TitleTvAddress4.setVisibility(View.GONE);
                this.EditValueAddress4.setVisibility(View.GONE);

                if (value != null && !value.equals("")) {
                    this.EditValue.setText(value);
                }

                break;

            case 5: //ID ĐỊA CHỈ THƯỜNG TRÚ
                // The single title and box are hidden and the four address pairs shown, matching
                // case 5 of the save handler.
                this.TitleTv.setVisibility(View.GONE);
                this.EditValue.setVisibility(View.GONE);

                this.TitleTvAddress1.setVisibility(View.VISIBLE);
                this.EditValueAddress1.setVisibility(View.VISIBLE);

                this.TitleTvAddress2.setVisibility(View.VISIBLE);
                this.EditValueAddress2.setVisibility(View.VISIBLE);

                this.TitleTvAddress3.setVisibility(View.VISIBLE);
                this.EditValueAddress3.setVisibility(View.VISIBLE);

                this.TitleTvAddress4.setVisibility(View.VISIBLE);
                this.EditValueAddress4.setVisibility(View.VISIBLE);
                if (value != null && !value.equals("")) {
                    // Boxes are filled in order until the parts run out; the index error is
                    // swallowed, so earlier boxes keep their text and later ones stay empty.
                    try {
                        // Splitting on the ", " that Save joins the parts with: from "1, A, B, C"
                        // the boxes get "1", "A", "B", "C".
                        String[] splitValue= value.split(", ");

                        // split drops trailing empty parts: "1, A, , " saved from boxes "1", "A",
                        // "", "" becomes two parts, so boxes 3 and 4 stay blank. A part that
                        // itself contains ", " splits further and shifts the later parts.
                        this.EditValueAddress1.setText(splitValue[0]);
                        this.EditValueAddress2.setText(splitValue[1]);
                        this.EditValueAddress3.setText(splitValue[2]);
                        this.EditValueAddress4.setText(splitValue[3]);

                    }catch (Exception ex){

                    }
                }
                break;
            case 6: //ID ĐỊA CHỈ HIỆN TẠI
                // Same visibility as case 5, so the save handler's case 6 reads the four address
                // boxes.
                this.TitleTv.setVisibility(View.GONE);
                this.EditValue.setVisibility(View.GONE);

                this.TitleTvAddress1.setVisibility(View.VISIBLE);
                this.EditValueAddress1.setVisibility(View.VISIBLE);

                this.TitleTvAddress2.setVisibility(View.VISIBLE);
                this.EditValueAddress2.setVisibility(View.VISIBLE);

                this.TitleTvAddress3.setVisibility(View.VISIBLE);
                this.EditValueAddress3.setVisibility(View.VISIBLE);

                this.TitleTvAddress4.setVisibility(View.VISIBLE);
                this.EditValueAddress4.setVisibility(View.VISIBLE);
                if (value != null && !value.equals("")) {
                    try {
                        // Same parsing as case 5, including the partial fill when fewer than four
                        // parts are present.
                        String[] splitValue= value.split(", ");

                        this.EditValueAddress1.setText(splitValue[0]);
                        this.EditValueAddress2.setText(splitValue[1]);
                        this.EditValueAddress3.setText(splitValue[2]);
                        this.EditValueAddress4.setText(splitValue[3]);

                    }catch (Exception ex){

                    }
                }
                break;
            // Any other ID toggles no views, so each view keeps the visibility set in the layout.
            default:
                break;
        }
    }
}
