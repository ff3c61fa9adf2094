/*
 * Holds one app user's account and profile as plain mutable fields, each with a getter and setter,
 * and does no checks or conversion of its own. The fourteen fields run in the same order as the
 * values AppUserDataLayer reads from each JSON reply and passes to the AppUser constructor.
 * Numeric fields start at 0 and object fields at null until a setter runs.
 */
package com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase;

import java.util.Date;

public class AppUserBase {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly and skip the accessors.
     */
    int Id ;
    int TagID ;
    String MacAddressTag ;
    String FullName;
    String IdentifyNumbuer;
    String PhoneNumber;
    String Address;
    String Address2;
    /**
     * Gender is kept as the raw integer it is given, with no range enforced here.
     */
    int Gender;
    /**
     * The Date carries no format or time zone of its own and is kept exactly as set.
     */
    Date Birthday;
    String Email;
    String LinkAvatar;
    String PassWord;
    int SafeZoneID;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getTagID() {
        return TagID;
    }

    public void setTagID(int tagID) {
        TagID = tagID;
    }

    public String getMacAddressTag() {
        return MacAddressTag;
    }

    public void setMacAddressTag(String macAddressTag) {
        MacAddressTag = macAddressTag;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getIdentifyNumbuer() {
        return IdentifyNumbuer;
    }

    public void setIdentifyNumbuer(String identifyNumbuer) {
        IdentifyNumbuer = identifyNumbuer;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public Date getBirthday() {
        return Birthday;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so later changes to that object
     * show through getBirthday.
     */
    public void setBirthday(Date birthday) {
        Birthday = birthday;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getLinkAvatar() {
        return LinkAvatar;
    }

    public void setLinkAvatar(String linkAvatar) {
        LinkAvatar = linkAvatar;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public int getSafeZoneID() {
        return SafeZoneID;
    }

    public void setSafeZoneID(int safeZoneID) {
        SafeZoneID = safeZoneID;
    }
}
