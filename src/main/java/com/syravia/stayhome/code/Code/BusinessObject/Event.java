/*
 * Stores one event record: its id, the user it belongs to, the linked notification, the event type
 * and its timestamp. The constructor copies these values through base-class setters.
 */
package com.syravia.stayhome.code.Code.BusinessObject;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.EventBase;

import java.util.Date;

public class Event extends EventBase {
    public Event (int id, int userID, int notificationID, int eventTypeID, Date timeStamp){
        this.setId(id);
        this.setUserID(userID);
        this.setNotificationID( notificationID);
        this.setEventTypeID(eventTypeID);
        this.setTimeStamp( timeStamp);
    }
}
