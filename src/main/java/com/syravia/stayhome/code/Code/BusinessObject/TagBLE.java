package com.syravia.stayhome.code.Code.BusinessObject;

import android.content.Context;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.TagBLEBase;
import com.syravia.stayhome.code.Code.DataLayer.TagBLEDataLayer;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;

import java.util.Date;

public class TagBLE extends TagBLEBase {
    public TagBLE(int ID, String macAddress, String name, String department, int geofenceID, Date dateCreate) {
        this.setId(ID);
        this.setMacAddress(macAddress);
        this.setName(name);
        // The department argument is stored through setUserName.
        this.setUserName(department);
        this.setGeofenceID(geofenceID);
        this.setCreateDate(dateCreate);
    }
    /**
     * Sends this instance to the data layer; the result arrives through the listener.
     */
    public void Insert(Context context, TagBLEListener listener) {
        TagBLEDataLayer.Insert(context, listener, this);
    }

    /**
     * Despite its name, this method looks up the tag by int id.
     */
    public static void SelectByAddress(Context context, int id, TagBLEListener tagBLEListener) {
        TagBLEDataLayer.SelectByAddress(context,tagBLEListener,id);
    }
}
