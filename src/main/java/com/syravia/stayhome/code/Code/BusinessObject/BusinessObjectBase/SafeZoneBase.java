/*
 * Holds one safe zone as a point owned by a user: the user ID, a latitude and longitude, a street
 * address and district, and a creation date. It provides only get and set pairs, with no checks.
 */
package com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase;

import java.util.Date;

public class SafeZoneBase {

    /**
     * These fields are package-private, like those of AppUserBase, so code in the same package can
     * bypass the accessors.
     */
    int Id;
    int UserID ;
    double Lat;
    double Lng ;
    String Address;
    String District;
    Date CreatedDate;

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

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }
}
