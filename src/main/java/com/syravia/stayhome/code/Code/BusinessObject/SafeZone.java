/*
 * Represents one user's safe zone as a point (lat, lng) with an address, a district and a creation
 * date. All values are set through SafeZoneBase setters.
 */
package com.syravia.stayhome.code.Code.BusinessObject;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.SafeZoneBase;

import java.util.Date;

    public class SafeZone extends SafeZoneBase {
        /**
         * The parameters arrive in the order latitude then longitude, and each is stored under the
         * property of the same name.
         */
        public SafeZone(int Id, int UserID,double Lat, double Lng,String Address, String District, Date CreatedDate) {
            this.setId(Id);
            this.setUserID(UserID);
            this.setAddress(Address);
            this.setDistrict(District);
            this.setLat(Lat);
            this.setLng(Lng);
            this.setCreatedDate(CreatedDate);
        }
    }
