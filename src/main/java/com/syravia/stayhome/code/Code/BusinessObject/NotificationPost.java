/*
 * Stores one notification: its type, the user, the message text and date, a latitude and
 * longitude, a state, the phone battery mode and the device battery level. The full constructor
 * stores these through setters, and the empty constructor leaves every value unset.
 */
package com.syravia.stayhome.code.Code.BusinessObject;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.NotificationBase;

import java.util.Date;

    public class NotificationPost extends NotificationBase {
        private int ID;
        private int NotificationTypeID;
        private int UserID;
        private String Message;
        private Date NotifyDate;
        private double Lat,Lng,DeviceBattery;
        private int State;
        private int PhoneBatteryMode;

        public NotificationPost() {
        }

        /**
         * Calls each setter once in sequence and does not validate or convert any value. The
         * constructor itself applies no range check to lat, lng or deviceBattery.
         */
        public NotificationPost(int ID, int notificationTypeID, int userID, String message, Date notifyDate, double lat, double lng, int state, int phoneBatteryMode, double deviceBattery) {
            this.setID( ID);
            this.setNotificationTypeID( notificationTypeID);
            this.setUserID( userID);
            this.setMessage( message);
            this.setNotifyDate( notifyDate);
            this.setLat( lat);
            this.setLng( lng);
            this.setState(state);
            this.setPhoneBatteryMode( phoneBatteryMode);
            this.setDeviceBattery( deviceBattery);
        }




    }
