/*
 * Sends user-account requests to the server as HTTP GETs with every value in the query string, and
 * turns each JSON reply into a one-element list of AppUser. Each public method builds its URL from
 * Value.APIURL, logs it and attaches a success and an error callback. It then sets a timeout and
 * retry count and adds the request to the static queue, which the first call creates from its
 * Context. Replies arrive later through the AppUserListener the caller passes. Login reports
 * failures through OnErrorListener, while every other method reports them as an empty list through
 * OnCompleteListener.
 */
package com.syravia.stayhome.code.Code.DataLayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.Value;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static methods and the shared queue, so it is used without an instance; each
 * call returns at once, and its result comes only through the listener.
 */
public class AppUserDataLayer {

    /** Created on the first call and kept, so every call shares its threads. */
    public static RequestQueue queue;

    /**
     * Registers a new user, sending the birthday as three separate integers and expecting the
     * stored user back as JSON. Any failure reaches the listener as an empty list and never
     * through OnErrorListener.
     */
    public static void Insert(Context context, final AppUserListener listener , int TagID , String MacAddressTag,
                              String FullName,
                              String IdentifyNumbuer,
                              String PhoneNumber,
                              String Address,
                              String Address2,
                              int Gender,
                              int Birthday_Year,
                              int Birthday_Month,
                              int Birthday_Date,
                              String Email,
                              String LinkAvatar,
                              String PassWord,
                              int SafeZoneID  ) {

        // The queue is created only if no earlier call made one, so the Context passed here
        // matters only on the first call to any method in this class.
        if (queue == null) queue = Volley.newRequestQueue(context);
        // String values go through Uri.encode so that spaces, ampersands and colons cannot break
        // the query; for example, MacAddressTag AA:BB becomes AA%3ABB. Integers are appended as
        // plain decimal text.
        String url = Value.APIURL + "AppUserApi/InsertUser?"
                + "TagID=" + TagID
                + "&MacAddressTag=" + Uri.encode(MacAddressTag)
                + "&FullName=" + Uri.encode(FullName)
                + "&IdentifyNumbuer=" + Uri.encode(IdentifyNumbuer)
                + "&PhoneNumber=" + Uri.encode(PhoneNumber)
                + "&Address=" + Uri.encode(Address)
                + "&Address2=" + Uri.encode(Address2)
                + "&Gender=" + Gender
                + "&Birthday_Year=" + Birthday_Year
                + "&Birthday_Month=" + Birthday_Month
                + "&Birthday_Date=" + Birthday_Date
                + "&Email=" + Uri.encode(Email)
                + "&LinkAvatar=" + Uri.encode(LinkAvatar)
                + "&PassWord=" + Uri.encode(PassWord)
                + "&SafeZoneID=" + SafeZoneID;


        // the password is masked so it never reaches the log
        Log.i("url", url.replace("&PassWord=" + Uri.encode(PassWord), "&PassWord=***"));
        // Volley delivers both callbacks on the main thread, so the listener runs there.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // At most one user is ever added, so callers see either one element or
                        // none.
                        ArrayList<AppUser> results = new ArrayList<>();

                        try {

                            // id is required: if it is missing or not numeric, getInt throws
                            // JSONException and the whole reply becomes an empty list.
                            int id = response.getInt("id");
                            int tagID = 0;
                            // tagID is optional: any exception, such as a missing key or a JSON
                            // null, leaves it at 0 instead of failing the reply.
                            try{ tagID = response.getInt("tagID");}catch (Exception ex) {};
                            String macAddressTag = response.getString("macAddressTag");
                            String fullName = response.getString("fullName");
                            String identifyNumbuer = response.getString("identifyNumbuer");
                            String phoneNumber = response.getString("phoneNumber");
                            String address = response.getString("address");
                            String address2 = response.getString("address2");

                            int gender = response.getInt("gender");
                            // A new formatter is made for each reply and uses the device's default
                            // time zone. For example, 1990-05-14T00:00:00 parses to local midnight
                            // of that day, while 1990/05/14 throws ParseException and yields an
                            // empty list.
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            // DateFormat.parse may stop before the end of the text, so a trailing
                            // fraction such as .123 after the seconds is ignored rather than
                            // rejected.
                            Date birthday = simpleDate.parse(response.getString("birthday").toString());

                            String email = response.getString("email");
                            String linkAvatar = response.getString("linkAvatar");
                            String passWord = response.getString("passWord");

                            // safeZoneID falls back to 0 in the same way as tagID.
                            int safeZoneID =0 ;
                            try{ safeZoneID = response.getInt("safeZoneID");}catch (Exception ex) {};

                            AppUser result = new AppUser(id , tagID , macAddressTag , fullName , identifyNumbuer ,phoneNumber , address ,address2 , gender , birthday , email , linkAvatar , passWord ,safeZoneID);
                            results.add(result);

                            // The second argument is 0 in every call in this class.
                            listener.OnCompleteListener(results , 0);

                        } catch (JSONException e) {
                            // A missing or mistyped required key ends here, and the listener still
                            // gets a call, with an empty list.
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        } catch (ParseException e) {
                            // Birthday text that does not match the pattern ends here with the
                            // same empty-list result.
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Network failures, timeouts and non-2xx HTTP statuses arrive here and are
                // reported exactly like a bad reply, as an empty list.
                Log.i("ErrorURl", error.toString());
                listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
            }
        });

        // no retry: the server may have stored the first try, and a second would store it again
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                0,
                1.0f));
        // Adding the request to the queue starts it on Volley's own threads, so Insert returns
        // before any reply.
        queue.add(jsonObjectRequest);

    }

    /**
     * Checks an identify number and password with the server and, on success, returns the full
     * user record, so the reply must carry the same keys as in the other methods. Unlike the other
     * methods, it sends every failure to OnErrorListener.
     */
    public static void Login(Context context, final AppUserListener listener , String IdentifyNumbuer ,String PassWord  ) {

        if (queue == null) queue = Volley.newRequestQueue(context);
        String url = Value.APIURL + "AppUserApi/Login?"
                + "IdentifyNumbuer=" + Uri.encode(IdentifyNumbuer)
                + "&PassWord=" + Uri.encode(PassWord);

        // the password is masked so it never reaches the log
        Log.i("url", url.replace("&PassWord=" + Uri.encode(PassWord), "&PassWord=***"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ArrayList<AppUser> results = new ArrayList<>();
                        try {

                            // Parsing here matches Insert key for key, so a change to the reply
                            // format must be made in all five methods.
                            int id = response.getInt("id");
                            int tagID = 0;
                            try{ tagID = response.getInt("tagID");}catch (Exception ex) {};
                            String macAddressTag = response.getString("macAddressTag");
                            String fullName = response.getString("fullName");
                            String identifyNumbuer = response.getString("identifyNumbuer");
                            String phoneNumber = response.getString("phoneNumber");
                            String address = response.getString("address");
                            String address2 = response.getString("address2");

                            int gender = response.getInt("gender");
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            Date birthday = simpleDate.parse(response.getString("birthday").toString());

                            String email = response.getString("email");
                            String linkAvatar = response.getString("linkAvatar");
                            String passWord = response.getString("passWord");
                            int safeZoneID =0 ;
                            try{ safeZoneID = response.getInt("safeZoneID");}catch (Exception ex) {};

                            AppUser result = new AppUser(id , tagID , macAddressTag , fullName , identifyNumbuer ,phoneNumber , address ,address2 , gender , birthday , email , linkAvatar , passWord ,safeZoneID);
                            results.add(result);

                            listener.OnCompleteListener(results , 0);

                        } catch (JSONException e) {
                            Log.i("ErrorURl", e.toString());

                            // For a parse error, the exception text is passed as both arguments.
                            listener.OnErrorListener(e.toString(), e.toString());
                        } catch (ParseException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnErrorListener(e.toString(), e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("ErrorURl", error.toString());
                // A network error leaves the first argument empty, which lets a listener tell it
                // apart from a parse error, where both arguments are filled.
                listener.OnErrorListener("", error.toString());
            }
        });

        // The timeout is 1000 ms with one retry. With a multiplier of 1.0, Volley adds the current
        // timeout once for the retry, so the second try gets 2000 ms, about 3 s in all before the
        // error callback.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                1,
                1.0f));
        queue.add(jsonObjectRequest);

    }

    /**
     * Sends a user ID and a tag MAC address to the AddNewDevice endpoint and reads the reply as a
     * full user record, so the caller can inspect the returned macAddressTag. Failures come back
     * as an empty list.
     */
    public static void AddNewDevice(Context context, final AppUserListener listener , int UserID ,String MacAddressTag  ) {

        if (queue == null) queue = Volley.newRequestQueue(context);
        // The query key here is MacAddress, not the MacAddressTag used by Insert and Update.
        String url = Value.APIURL + "AppUserApi/AddNewDevice?"
                + "UserID=" + UserID
                + "&MacAddress=" + Uri.encode(MacAddressTag);

        Log.i("url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ArrayList<AppUser> results = new ArrayList<>();
                        try {

                            int id = response.getInt("id");
                            int tagID = 0;
                            try{ tagID = response.getInt("tagID");}catch (Exception ex) {};
                            // A distinct local name keeps the reply's MAC address apart from the
                            // MacAddressTag argument.
                            String macAddressTagValue = response.getString("macAddressTag");
                            String fullName = response.getString("fullName");
                            String identifyNumbuer = response.getString("identifyNumbuer");
                            String phoneNumber = response.getString("phoneNumber");
                            String address = response.getString("address");
                            String address2 = response.getString("address2");

                            int gender = response.getInt("gender");
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            Date birthday = simpleDate.parse(response.getString("birthday").toString());

                            String email = response.getString("email");
                            String linkAvatar = response.getString("linkAvatar");
                            String passWord = response.getString("passWord");
                            int safeZoneID =0 ;
                            try{ safeZoneID = response.getInt("safeZoneID");}catch (Exception ex) {};

                            AppUser result = new AppUser(id , tagID , macAddressTagValue , fullName , identifyNumbuer ,phoneNumber , address ,address2 , gender , birthday , email , linkAvatar , passWord ,safeZoneID);
                            results.add(result);

                            listener.OnCompleteListener(results , 0);

                        } catch (JSONException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        } catch (ParseException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("ErrorURl", error.toString());
                listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
            }
        });

        // There is one retry after a 1000 ms timeout, and the retry is given 2000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                1,
                1.0f));
        queue.add(jsonObjectRequest);

    }

    /**
     * Sends a user ID and a point to the AddSafeZone endpoint and reads the reply as a full user
     * record, like the other methods. Longitude comes before latitude in the parameters, so
     * callers must pass them in that order; swapped values still form a valid-looking query.
     */
    public static void AddSafeZone(Context context, final AppUserListener listener , int UserID, double Lng , double Lat ) {

        if (queue == null) queue = Volley.newRequestQueue(context);
        // Doubles are appended through Double.toString, which always uses a dot. For example, Lng
        // 106.7 becomes &Lng=106.7 whatever the device locale, while a magnitude as small as
        // 0.0001 appears as 1.0E-4.
        String url = Value.APIURL + "AppUserApi/AddSafeZone?"
                + "UserID=" + UserID
                + "&Lng=" + Lng
                + "&Lat=" + Lat;

        Log.i("url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ArrayList<AppUser> results = new ArrayList<>();
                        try {

                            int id = response.getInt("id");
                            int tagID = 0;
                            try{ tagID = response.getInt("tagID");}catch (Exception ex) {};
                            String macAddressTagValue = response.getString("macAddressTag");
                            String fullName = response.getString("fullName");
                            String identifyNumbuer = response.getString("identifyNumbuer");
                            String phoneNumber = response.getString("phoneNumber");
                            String address = response.getString("address");
                            String address2 = response.getString("address2");

                            int gender = response.getInt("gender");
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            Date birthday = simpleDate.parse(response.getString("birthday").toString());

                            String email = response.getString("email");
                            String linkAvatar = response.getString("linkAvatar");
                            String passWord = response.getString("passWord");
                            int safeZoneID =0 ;
                            try{ safeZoneID = response.getInt("safeZoneID");}catch (Exception ex) {};

                            AppUser result = new AppUser(id , tagID , macAddressTagValue , fullName , identifyNumbuer ,phoneNumber , address ,address2 , gender , birthday , email , linkAvatar , passWord ,safeZoneID);
                            results.add(result);

                            listener.OnCompleteListener(results , 0);

                        } catch (JSONException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        } catch (ParseException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("ErrorURl", error.toString());
                listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
            }
        });

        // no retry: the server may have stored the first try, and a second would store it again
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                0,
                1.0f));
        queue.add(jsonObjectRequest);

    }


    /**
     * Sends the user ID with the full set of fields in the same query layout as Insert, so every
     * field goes out on each call and unchanged fields need their current values. The birthday is
     * again split into year, month and day.
     */
    public static void Update(Context context, final AppUserListener listener ,
                              int ID ,
                              int TagID ,
                              String MacAddressTag,
                              String FullName,
                              String IdentifyNumbuer,
                              String PhoneNumber,
                              String Address,
                              String Address2,
                              int Gender,
                              int Birthday_Year,
                              int Birthday_Month,
                              int Birthday_Date,
                              String Email,
                              String LinkAvatar,
                              String PassWord,
                              int SafeZoneID  ) {

        if (queue == null) queue = Volley.newRequestQueue(context);
        // This uses the same parameter layout as Insert with ID added in front, and the password
        // is encoded and sent in the URL like the other strings.
        String url = Value.APIURL + "AppUserApi/UpdateUser?"
                + "ID=" + ID
                + "&TagID=" + TagID
                + "&MacAddressTag=" + Uri.encode(MacAddressTag)
                + "&FullName=" + Uri.encode(FullName)
                + "&IdentifyNumbuer=" + Uri.encode(IdentifyNumbuer)
                + "&PhoneNumber=" + Uri.encode(PhoneNumber)
                + "&Address=" + Uri.encode(Address)
                + "&Address2=" + Uri.encode(Address2)
                + "&Gender=" + Gender
                + "&Birthday_Year=" + Birthday_Year
                + "&Birthday_Month=" + Birthday_Month
                + "&Birthday_Date=" + Birthday_Date
                + "&Email=" + Uri.encode(Email)
                + "&LinkAvatar=" + Uri.encode(LinkAvatar)
                + "&PassWord=" + Uri.encode(PassWord)
                + "&SafeZoneID=" + SafeZoneID;


        // the password is masked so it never reaches the log
        Log.i("url", url.replace("&PassWord=" + Uri.encode(PassWord), "&PassWord=***"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ArrayList<AppUser> results = new ArrayList<>();

                        try {

                            int id = response.getInt("id");
                            int tagID = 0;
                            try{ tagID = response.getInt("tagID");}catch (Exception ex) {};
                            String macAddressTag = response.getString("macAddressTag");
                            String fullName = response.getString("fullName");
                            String identifyNumbuer = response.getString("identifyNumbuer");
                            String phoneNumber = response.getString("phoneNumber");
                            String address = response.getString("address");
                            String address2 = response.getString("address2");

                            int gender = response.getInt("gender");
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            Date birthday = simpleDate.parse(response.getString("birthday").toString());

                            String email = response.getString("email");
                            String linkAvatar = response.getString("linkAvatar");
                            String passWord = response.getString("passWord");

                            int safeZoneID =0 ;
                            try{ safeZoneID = response.getInt("safeZoneID");}catch (Exception ex) {};


                            // The argument order must follow the AppUser constructor: id, tagID,
                            // MAC, name, identify number, phone, both addresses, gender, birthday,
                            // email, avatar link, password and safe-zone ID.
                            AppUser result = new AppUser(id , tagID , macAddressTag , fullName , identifyNumbuer ,phoneNumber , address ,address2 , gender , birthday , email , linkAvatar , passWord ,safeZoneID);
                            results.add(result);

                            listener.OnCompleteListener(results , 0);

                        } catch (JSONException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        } catch (ParseException e) {
                            Log.i("ErrorURl", e.toString());
                            listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.i("ErrorURl", error.toString());
                listener.OnCompleteListener(new ArrayList<AppUser > (), 0);
            }
        });

        // There is one retry after a 1000 ms timeout; the multiplier of 1.0 gives the retry 2000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                1,
                1.0f));
        // As with every method here, it returns before the reply, and the listener is the only way
        // to learn the outcome.
        queue.add(jsonObjectRequest);
    }

}
