/*
 * Stores one notification as private fields. These are IDs for the notification, its type and its
 * user, a message and date, a latitude/longitude pair, integer state and phone battery mode codes,
 * and a device battery reading. The accessors pass values straight through with no validation, so
 * an unset position reads 0.0, 0.0 and an unset date reads null.
 */
package com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase;

import java.util.Date;

public class NotificationBase  {
    private int ID ;
    private int NotificationTypeID ;
    private int UserID ;
    private String Message ;
    private Date NotifyDate ;
    /**
     * Lat and Lng are separate doubles with no range check, so any value is kept as given.
     */
    private double Lat ;
    private double Lng ;
    private int State ;
    private int PhoneBatteryMode ;
    /**
     * DeviceBattery is a double, unlike the integer PhoneBatteryMode, so fractional readings are
     * kept.
     */
    private double DeviceBattery ;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getNotificationTypeID() {
        return NotificationTypeID;
    }

    public void setNotificationTypeID(int notificationTypeID) {
        NotificationTypeID = notificationTypeID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Date getNotifyDate() {
        return NotifyDate;
    }

    public void setNotifyDate(Date notifyDate) {
        NotifyDate = notifyDate;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public int getPhoneBatteryMode() {
        return PhoneBatteryMode;
    }

    public void setPhoneBatteryMode(int phoneBatteryMode) {
        PhoneBatteryMode = phoneBatteryMode;
    }

    public double getDeviceBattery() {
        return DeviceBattery;
    }

    public void setDeviceBattery(double deviceBattery) {
        DeviceBattery = deviceBattery;
    }
}
