/*
 * Describes one tag device with these fields: its ID, MAC address, name, owning user name,
 * geofence ID, creation date, battery level, hardware and firmware version strings, and an integer
 * status. Values are stored and returned as given, so numbers start at 0 and the strings and date
 * start at null.
 */
package com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase;

import java.util.Date;

public class TagBLEBase {
    /**
     * These fields are package-private and can be reached without the accessors from this package.
     */
    int Id ;
    String MacAddress ;
    String Name ;
    String UserName ;
    int GeofenceID;
    Date CreateDate ;
    /**
     * Battery is a float, so it holds fractional levels at single precision.
     */
    float Battery ;
    String HardwareVersion ;
    String FirmwareVersion ;
    int Status ;

    public String getHardwareVersion() {
        return HardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        HardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * getBattery sits apart from its setter, which is the last method of the class.
     */
    public float getBattery() {
        return Battery;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getGeofenceID() {
        return GeofenceID;
    }

    public void setGeofenceID(int geofenceID) {
        GeofenceID = geofenceID;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public void setBattery(float battery) {
        Battery = battery;
    }
}
