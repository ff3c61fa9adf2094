/*
 * Shows the signed-in user's profile and avatar, and offers logout, profile editing and avatar
 * picking. onCreateView finds the views and wires the three click handlers. It then fills the
 * profile straight from the AppUser held by MainActivity, or, when that is null, through
 * LoadUserFromLocal, which reads the saved JSON off the UI thread and stores the parsed user back
 * in MainActivity. FillDataUser copies AppUser fields into the TextViews, so those views must be
 * found before it runs. Logout clears the stored user file before opening the login screen.
 */
package com.syravia.stayhome.ui.dashboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.syravia.stayhome.EditUserActivity;
import com.syravia.stayhome.LoginActivity;
import com.syravia.stayhome.MainActivity;
import com.syravia.stayhome.R;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.WriteReadFile;

import java.util.Calendar;

public class DashboardFragment extends Fragment {
    public ImageView imgAvatar;
    public LinearLayout btnLogOut;
    /**
     * Filled by FillDataUser; each keeps its layout text when the matching AppUser field is null.
     */
    public TextView FullName, Gender, Birthday, IdentifyNumbuer, Address, Address2, PhoneNumber, Email;
    LinearLayout changeAvatar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        btnLogOut = root.findViewById(R.id.btnLogOut);
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the user file runs on a worker thread, and the activity switch is
                // posted back to the UI thread only after the write call returns, so the login
                // screen opens after the stored user has been replaced by an empty string.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // a potentially  time consuming task
                        WriteReadFile.writeToFileUser("", getActivity().getApplicationContext());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK discards the existing task,
                                // this screen included, so Back from the login screen cannot
                                // return to the signed-out profile.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        });
                    }
                }).start();
            }
        });

        FullName = root.findViewById(R.id.fullName);
        Gender = root.findViewById(R.id.gender);
        Birthday = root.findViewById(R.id.birthday);
        IdentifyNumbuer = root.findViewById(R.id.identifyNumbuer);
        Address = root.findViewById(R.id.address);
        Address2 = root.findViewById(R.id.address2);
        PhoneNumber = root.findViewById(R.id.phoneNumber);
        Email = root.findViewById(R.id.email);

        Button btnEdit = root.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), EditUserActivity.class);
                AppUser user = ((MainActivity) getActivity()).myUser;
                // The user travels as a Gson JSON string under the "USER" extra; if myUser is
                // null, Gson writes the text "null".
                intent.putExtra("USER", new Gson().toJson(user));
                // Request code 2 marks the edit result when it comes back to this fragment.
                startActivityForResult(intent, 2);
            }
        });

        changeAvatar = root.findViewById(R.id.changeAvatar);
        changeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Sets the type as image/*. This ensures only components of type image are selected
                intent.setType("image/*");
                //We pass an extra array with the accepted mime types. This will ensure only components with these MIME types as targeted.
                String[] mimeTypes = {"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                // Launching the Intent
                startActivityForResult(intent, ((MainActivity)getActivity()).REQUEST_SELECT_IMAGE_IN_ALBUM);
            }
        });

        imgAvatar = root.findViewById(R.id.img_avatar);
        // On a null bitmap the bundled user2 drawable is shown instead.
        Bitmap bitmap = ((MainActivity) getActivity()).loadImageFromStorage();
        if (bitmap != null) {
            imgAvatar.setImageBitmap(bitmap);
        } else {
            imgAvatar.setImageResource(R.drawable.user2);
        }

        // A user already held by MainActivity is shown at once; otherwise the views keep their
        // layout text until the background read finishes.
        if (((MainActivity) getActivity()).myUser != null) {
            FillDataUser(((MainActivity) getActivity()).myUser);
        } else {
            LoadUserFromLocal();
        }

        return root;
    }



    /**
     * Reads the saved user JSON on a background thread, then parses it, hands it to MainActivity
     * and fills the views on the UI thread. An empty or missing result leaves the views as they
     * are. The activity is taken before the thread starts, as the fragment may be gone by then.
     */
    private void LoadUserFromLocal() {
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a potentially  time consuming task
                String result = WriteReadFile.readFromFileUser(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !TextUtils.isEmpty(result)) {
                            AppUser user = new Gson().fromJson(result, AppUser.class);
                            if (user != null) {
                                // Storing the parsed user on the activity makes later onCreateView
                                // calls take the direct branch and lets the edit button send this
                                // user.
                                activity.myUser = user;
                                FillDataUser(user);
                            }
                        }
                    }
                });
            }

        }).start();

    }

    public void FillDataUser(AppUser user) {
        if (user.getFullName() != null)
            FullName.setText(user.getFullName());

        if (user.getBirthday() != null) {
            // Calendar.getInstance uses the default time zone, so the day shown follows the device
            // zone; for example day 7 with MONTH 0 gives "7 Tháng 1 Năm " followed by the year.
            Calendar cal = Calendar.getInstance();
            cal.setTime(user.getBirthday());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            /* Add 1 since January counts from 0 */
            String date = String.valueOf(cal.get(Calendar.DATE)) + " Tháng " + String.valueOf(month + 1) + " Năm " + String.valueOf(year);
            Birthday.setText( date);
        }

        // Only codes 1 and 2 set text; any other value leaves the gender view unchanged.
        switch (user.getGender()) {
            case 1:
                Gender.setText("Nam");
                break;
            case 2:
                Gender.setText("Nữ");
                break;
        }
        if (user.getIdentifyNumbuer() != null)
            IdentifyNumbuer.setText(user.getIdentifyNumbuer());

        if (user.getAddress() != null)
            Address.setText(user.getAddress());

        if (user.getAddress2() != null)
            Address2.setText(user.getAddress2());
        // For Address2 and Email the literal text "null" is shown as empty; the other fields would
        // display it as is.
        if ("null".equals(user.getAddress2()))
            Address2.setText("");
        else
        if (user.getAddress2() != null)
            Address2.setText(user.getAddress2());


        if (user.getPhoneNumber() != null)
            PhoneNumber.setText(user.getPhoneNumber());

        if ("null".equals(user.getEmail()))
            Email.setText("");
        else
        if (user.getEmail() != null)
            Email.setText(user.getEmail());

    }
}
