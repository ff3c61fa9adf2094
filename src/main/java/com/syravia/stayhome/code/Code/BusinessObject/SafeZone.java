package com.syravia.stayhome.code.Code.BusinessObject;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.SafeZoneBase;

import java.util.Date;

    public class SafeZone extends SafeZoneBase {
        /**
         * The ContactName parameter is stored as the district; callers pass the district string
         * here.
         */
        public SafeZone(int Id, int UserID,double Lat, double Lng,String Address, String ContactName, Date CreatedDate) {
            this.setId(Id);
            this.setUserID(UserID);
            this.setAddress(Address);
            this.setDistrict(ContactName);
            this.setLat(Lat);
            this.setLng(Lng);
            this.setCreatedDate(CreatedDate);
        }
    }
