/*
 * Represents one BLE tag, identified by its MAC address and linked to a user name and a geofence
 * id. Persistence goes through TagBLEDataLayer, and any result comes back through a
 * TagBLEListener.
 */
package com.syravia.stayhome.code.Code.BusinessObject;

import android.content.Context;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.TagBLEBase;
import com.syravia.stayhome.code.Code.DataLayer.TagBLEDataLayer;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;

import java.util.Date;

public class TagBLE extends TagBLEBase {
    public TagBLE(int ID, String macAddress, String name, String userName, int geofenceID, Date dateCreate) {
        this.setId(ID);
        this.setMacAddress(macAddress);
        this.setName(name);
        this.setUserName(userName);
        this.setGeofenceID(geofenceID);
        this.setCreateDate(dateCreate);
    }
    /**
     * Instance method that passes this whole object to TagBLEDataLayer.Insert, so every field must
     * be set beforehand.
     */
    public void Insert(Context context, TagBLEListener listener) {
        TagBLEDataLayer.Insert(context, listener, this);
    }

    /**
     * Looks up the tag by its int id.
     */
    public static void SelectByID(Context context, int id, TagBLEListener tagBLEListener) {
        TagBLEDataLayer.SelectByID(context,tagBLEListener,id);
    }
}
