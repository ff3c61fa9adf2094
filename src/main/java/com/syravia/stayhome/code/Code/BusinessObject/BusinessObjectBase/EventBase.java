/*
 * Carries one event record: its own ID, the integer IDs of the user and notification it points to,
 * an event type ID and a timestamp. It only stores and returns these through private fields, so
 * the IDs read 0 and the timestamp reads null until they are set.
 */
package com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase;

import java.util.Date;

public class EventBase {

    private int Id;
    private int UserID;
    private int NotificationID;
    private int EventTypeID;
    private Date TimeStamp;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getNotificationID() {
        return NotificationID;
    }

    public void setNotificationID(int notificationID) {
        NotificationID = notificationID;
    }

    public int getEventTypeID() {
        return EventTypeID;
    }

    public void setEventTypeID(int eventTypeID) {
        EventTypeID = eventTypeID;
    }

    public Date getTimeStamp() {
        return TimeStamp;
    }

    /**
     * Keeps the given Date reference as it is.
     */
    public void setTimeStamp(Date timeStamp) {
        TimeStamp = timeStamp;
    }
}
