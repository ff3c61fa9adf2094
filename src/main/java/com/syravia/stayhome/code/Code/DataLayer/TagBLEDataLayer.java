/*
 * Sends tag requests to the REST API through one shared Volley queue and turns each JSON reply
 * into a list of TagBLE passed to a TagBLEListener. Insert registers a tag by MAC address, name
 * and user name sent as GET query values, and SelectByID fetches one tag by its numeric id. Both
 * report through OnCompleteListener with action 0, whatever the outcome: a list of one tag on
 * success and an empty list on a bad reply, a network error or a timeout. Neither calls
 * OnErrorListener.
 */
package com.syravia.stayhome.code.Code.DataLayer;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.BusinessObject.Value;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TagBLEDataLayer
{
    /** Created on the first call and kept, so every call shares its threads. */
    public static RequestQueue queue;

    /**
     * Each query value is URI-encoded, so a name such as "My tag&x" arrives as one parameter
     * instead of splitting the query string.
     */
    public static void Insert(final Context context, final TagBLEListener listener, TagBLE tag)
    {
        // The queue is built from whichever context calls first. Later calls reuse it and ignore
        // their own context.
        if (queue == null) queue = Volley.newRequestQueue(context);
        String url =Value.APIURL + "TagBLEApi/Insert?MacAddress="+Uri.encode(tag.getMacAddress())+"&Name="+Uri.encode(tag.getName())+"&UserName="+Uri.encode(tag.getUserName());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // The tag is added only after every field has been read and the date parsed, so
                // any missing key or bad date leaves this list empty for the listener.
                ArrayList<TagBLE> list = new ArrayList<TagBLE>();
                try
                {
                    int Id = response.getInt("id");
                    String MacAddress = response.getString("macAddress");
                    String Name = response.getString("name");
                    String UserName = response.getString("userName");
                    int GeofenceId = response.getInt("geofenceID");
                    // The server date must match this pattern; for example "05/03/2021 14:07:09"
                    // parses, while "2021-03-05T14:07:09" throws ParseException and yields an
                    // empty list.
                    DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                    Date creeateDate = sdf.parse(response.getString("createDate").toString());
                    list.add(new TagBLE(Id, MacAddress, Name,UserName,GeofenceId,creeateDate));
                    // Action is always 0, so callers can tell success from failure only by the
                    // list size.
                    listener.OnCompleteListener(list, 0);
                }
                catch (JSONException e)
                {
                    listener.OnCompleteListener(list, 0);
                }
                catch (ParseException e)
                {
                    listener.OnCompleteListener(list, 0);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network failures and timeouts reach the caller as an empty list, the same as an
                // unreadable reply.
                listener.OnCompleteListener(new ArrayList<TagBLE>(), 0);
            }
        });
        // 1000 ms timeout and no retry, so the server cannot be sent the tag twice; the error
        // listener runs after about one second.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, 1));
        queue.add(jsObjRequest);
    }
    /**
     * Looks the tag up by numeric id through the TagApi endpoint.
     */
    public static void SelectByID(final Context context, final TagBLEListener listener, int TagId)
    {
        if (queue == null) queue = Volley.newRequestQueue(context);
        // The id is an int, so it goes into the URL without encoding.
        String url = Value.APIURL + "TagApi/SelectTagBy?id=" + TagId;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                ArrayList<TagBLE> list = new ArrayList<TagBLE>();
                try
                {
                    int Id = response.getInt("id");
                    String MacAdress = response.getString("macAddress");
                    int GeofenceId = 0;
                    try {
                         GeofenceId = response.getInt("geofenceID");
                    }
                    catch (Exception e)
                    {
                        // geofenceID is optional; keep 0 when absent
                    }
                    // The reply's create date is not read: the tag gets the current time, and
                    // empty strings for name and user name.
                    Date dateCreate = new Date();
                    list.add(new TagBLE(Id, MacAdress, "", "", GeofenceId, dateCreate));
                    listener.OnCompleteListener(list, 0);
                }
                catch (JSONException e)
                {
                    listener.OnCompleteListener(list, 0);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                listener.OnCompleteListener(new ArrayList<TagBLE>(), 0);
            }
        });
        // One retry with backoff multiplier 1: the first try waits 1000 ms, the retry 1000 +
        // 1000×1 = 2000 ms, so the error listener runs after about 3 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1));
        queue.add(jsObjRequest);
    }
}
