/*
 * Static helpers for the app's location and backend work. They keep the location-updates flag in
 * default SharedPreferences and turn a Location into address text with a Geocoder. They also send
 * Volley GET requests to the Value.APIURL backend and parse the JSON replies into Event and
 * SafeZone objects for listeners. Each request kind uses its own static queue, built on first use
 * from whatever Context that first call passes. In most failure paths the listener still gets
 * OnCompleteListener with an empty list and count 0, so the caller sees the same result for a
 * failure as for no data.
 */
package com.syravia.stayhome.code;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syravia.stayhome.R;
import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.BusinessObject.SafeZone;
import com.syravia.stayhome.code.Code.BusinessObject.Value;
import com.syravia.stayhome.code.Code.ObjectInterface.EventListener;
import com.syravia.stayhome.code.Code.ObjectInterface.NotificationListener;
import com.syravia.stayhome.code.Code.ObjectInterface.SafeZoneListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static Geocoder geocoder;
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Returns false when the key has never been written.
     */
    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {

        try {
            // apply() writes the change to disk in the background, and any exception is dropped,
            // so the flag may silently stay unchanged.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                    .apply();
        } catch (Exception e) {
        }

    }
    /**
     * Result format is "<first address line>::(lat, lng)", for example "Main St::(10.5, 106.7)".
     * When the Geocoder finds nothing, the text before "::" is empty. When geocoding throws, the
     * exception text followed by "::" is returned instead of coordinates.
     */
    public static String getLocationText(Context context,Location location) {
        if (location == null) {
            return "location=null::";
        }
        try {
            // The Geocoder is created once, with the first Context and default Locale, and then
            // reused for every later call.
            if (geocoder == null) {
                 geocoder = new Geocoder(context, Locale.getDefault());
            }
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.size() > 0)
                return location == null ? "" : addresses.get(0).getAddressLine(0) + "::(" + location.getLatitude() + ", " + location.getLongitude() + ")";
            else
                return location == null ? "" : "" + "::(" + location.getLatitude() + ", " + location.getLongitude() + ")";

        } catch (Exception ex) {
            return ex.toString() + "::";
        }

    }

    /**
     * Unlike getLocationText, this method builds a new Geocoder on every call and ignores the
     * geocoder argument. It returns only the first address line, or an empty string when lookup
     * finds nothing or throws IOException.
     */
    public static String getLocationTextNotify(Location location, Context context, Geocoder geocoder) {
        String myLocationText = "";
        geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = new ArrayList<Address>();
        // An IOException leaves the empty list in place, so the method falls through to the
        // empty-string result.
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
        }
        if (addresses.size() == 0) {
            return location == null ? " " : myLocationText;
        } else {
            // Only the street line is returned.
            String streetName = addresses.get(0).getAddressLine(0);
            return location == null ? "" : streetName;
        }
    }

    /**
     * Separate static queues let each request kind start its queue on its own, and they stay alive
     * for the whole process.
     */
    public static RequestQueue requestQueue;
    public static RequestQueue requestQueueTop20;
    public static RequestQueue requestQueueSelectNewest;
    public static RequestQueue requestSafeZone;
    public static String getLocationTitle(Context context) {
        return context.getString(R.string.title_Notify);
    }

    /**
     * Sends the notification as query parameters on a GET request. Only the message is
     * URL-encoded, and numbers use Java's default formatting, so a lat of 10.5 is sent as
     * "lat=10.5". The reply body is never read: on success the listener gets (null, 0), and on
     * error it gets (null, null).
     */
    public static void Insert(Context context, String notificationMessage, int notificationTypeID, int userID, double lat, double lng, int messageStatus, int phoneBatteryMode, double deviceBattery, NotificationListener notificationListener) {
        if (requestQueue == null)requestQueue=Volley.newRequestQueue(context);
        String url = Value.APIURL + "NotificationApi/InsertNotification?notificationTypeID=" + notificationTypeID + "&userID=" + userID + "&message=" + Uri.encode(notificationMessage)
                + "&lat=" + lat + "&lng=" + lng + "&state=" + messageStatus + "&phoneBatteryMode=" + phoneBatteryMode + "&deviceBattery=" + deviceBattery;
        Log.i("url", url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                notificationListener.OnCompleteListener(null, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ErrorURl", error.toString());
                notificationListener.OnErrorListener(null, null);
            }
        });
        // Timeout of 1000 ms and no retry, so a slow server is not sent the same notification
        // twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                0,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Turns a JSON array of events into Event objects and reports them with their count. The
     * timeout is 1000 ms with one retry; with a multiplier of 1.0, Volley doubles the timeout to
     * 2000 ms for that retry.
     */
    public static void SelectNewestTop20Event(Context context, int userID, EventListener eventListener) {

        if(requestQueueTop20==null)requestQueueTop20= Volley.newRequestQueue(context);
        String url = Value.APIURL + "EventApi/SelectNewestTop20?userID=" + userID;
        Log.i("url", url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new JSONArray(), new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                ArrayList<Event> events = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    Event e = null;

                    try {
                        int id = response.getJSONObject(i).getInt("id");
                        int notificationID = 0;
                        // notificationID may be missing or null in the reply; it then stays 0
                        // instead of rejecting the event.
                        try{ notificationID = response.getJSONObject(i).getInt("notificationID");}catch (Exception ex){}
                        int eventTypeID = response.getJSONObject(i).getInt("eventTypeID");
                        int userID = response.getJSONObject(i).getInt("userID");
                       // The pattern has no zone, so the time is read in the device's default time
                       // zone.
                       Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(response.getJSONObject(i).getString("timeStamp").toString());
                        // shift the parsed timestamp forward by 7 hours
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(d);
                        // For example, a timeStamp of 20:30:00 becomes 03:30:00 on the following
                        // day.
                        cal.add(Calendar.HOUR, 7);
                        Date date = cal.getTime();
                        e=new Event(id,userID,notificationID,eventTypeID,date);

                    } catch (JSONException ex) {
                        // A single element with a missing required field discards the events
                        // already parsed and reports an empty list.
                        eventListener.OnCompleteListener(new ArrayList<>(), 0);
                        return;
                    } catch (ParseException e1) {

                    }
                    // An element whose timestamp fails to parse leaves e null and is skipped,
                    // while the loop continues.
                    if (e != null) events.add(e);
                }
                eventListener.OnCompleteListener(events, events.size());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                eventListener.OnCompleteListener(new ArrayList<>(), 0);
            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                1,
                1.0f));
        requestQueueTop20.add(jsonArrayRequest);
    }

    /**
     * Reads only the first element of the reply. An empty array makes getJSONObject(0) throw
     * JSONException, which reports an empty list. Unlike the top-20 call, the timestamp is not
     * shifted by 7 hours. The count passed on success is 0, not 1, so callers should use the list
     * size.
     */
    public static void SelectNewestEvent(Context context, int userID, EventListener eventListener) {

        if(requestQueueSelectNewest==null)requestQueueSelectNewest= Volley.newRequestQueue(context);
        String url = Value.APIURL + "EventApi/SelectNewest?userID=" + userID;
        Log.i("url", url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new JSONArray(), new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                ArrayList<Event> events = new ArrayList<>();
                Event e = null;
                try {
                    int id = response.getJSONObject(0).getInt("id");
                    int notificationID = 0;
                    try{ notificationID = response.getJSONObject(0).getInt("notificationID");}catch (Exception ex){}
                    int eventTypeID = response.getJSONObject(0).getInt("eventTypeID");
                    int userID = response.getJSONObject(0).getInt("userID");

                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(response.getJSONObject(0).getString("timeStamp").toString());
                 e=new Event(id,userID,notificationID,eventTypeID,date);
                    events.add(e);
                    eventListener.OnCompleteListener(events, 0);
                } catch (JSONException ex) {
                    eventListener.OnCompleteListener(new ArrayList<>(), 0);
                    return;
                } catch (ParseException e1) {
                    eventListener.OnCompleteListener(new ArrayList<>(), 0);
                    return;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                eventListener.OnCompleteListener(new ArrayList<>(), 0);
            }
        });
        // Waits up to 10000 ms and retries once, allowing far longer than the 1000 ms used for the
        // top-20 request.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestQueueSelectNewest.add(jsonArrayRequest);
    }
    /**
     * Expects a single JSON object, not an array, and wraps it as a one-element list. A missing
     * id, userID, lat, lng, address or district field produces an empty list. The count argument
     * is 0 in every path.
     */
    public static void SelectSafeZoneByUserID(Context context, int userID, SafeZoneListener safeZoneListener) {

        if(requestSafeZone==null)requestSafeZone= Volley.newRequestQueue(context);
        String url = Value.APIURL + "SafezoneApi/GetSafeZoneByUserID?id=" + userID;
        Log.i("url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                ArrayList<SafeZone> safeZones = new ArrayList<>();
                try {
                    int id =  response.getInt("id");
                    int zoneUserID = response.getInt("userID");
                    double lat = response.getDouble("lat");
                    double lng = response.getDouble("lng");
                    String address =  response.getString("address");
                    String district =  response.getString("district");
                    // The reply's creation date is not read; the zone gets the time of parsing
                    // instead.
                    SafeZone safeZone = new SafeZone(id,zoneUserID, lat, lng,address,district,new Date());
                    safeZones.add(safeZone);
                    safeZoneListener.OnCompleteListener(safeZones, 0);

                    } catch (JSONException ex) {
                        safeZoneListener.OnCompleteListener(new ArrayList<>(), 0);
                        return;
                    }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    safeZoneListener.OnCompleteListener(new ArrayList<>(), 0);
                }});
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestSafeZone.add(jsonObjectRequest);
    }
}
