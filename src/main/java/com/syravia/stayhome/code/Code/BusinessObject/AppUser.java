/*
 * Holds one user's profile and forwards the user's remote operations to AppUserDataLayer. The
 * constructor only copies its arguments into the base class through its setters. The static
 * methods create no AppUser; each passes the Context, its arguments and an AppUserListener
 * straight to the matching AppUserDataLayer call. Any result reaches the caller through that
 * listener rather than a return value. Insert and Update take the birth date as separate year,
 * month and day ints, while the constructor takes a ready-made Date.
 */
package com.syravia.stayhome.code.Code.BusinessObject;

import android.content.Context;

import com.syravia.stayhome.code.Code.BusinessObject.BusinessObjectBase.AppUserBase;
import com.syravia.stayhome.code.Code.DataLayer.AppUserDataLayer;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;

import java.util.Date;

    public class AppUser extends AppUserBase {

        /**
         * Maps the arguments onto base-class properties whose names differ from the parameters:
         * tagAddress becomes the tag MAC address, userName the full name, and homeAddress the
         * second address. The values are stored as given, with no checks for null or range.
         */
        public AppUser(int ID, int tagID, String tagAddress, String userName, String identifyNumber, String phoneNumber, String address, String homeAddress, int gender, java.util.Date date, String email, String avatar, String password, int safezoneID) {
            this.setId(ID);
            this.setTagID(tagID);
            this.setMacAddressTag(tagAddress);
            this.setFullName(userName);
            this.setIdentifyNumbuer(identifyNumber);
            this.setPhoneNumber(phoneNumber);
            this.setAddress(address);
            this.setAddress2(homeAddress);
            this.setGender(gender);
            this.setBirthday(date);
            this.setEmail(email);
            this.setLinkAvatar(avatar);
            this.setPassWord(password);
            this.setSafeZoneID(safezoneID);
        }


        /**
         * Needs no existing AppUser: it takes every profile value as a separate argument and hands
         * them to AppUserDataLayer.Insert with the listener moved to second place. No database id
         * is passed, so the new row's id is not supplied from here.
         */
        public static void Insert(Context context,
                                  int tagID,
                                  String tagAddress,
                                  String userName,
                                  String identifyNumber,
                                  String phoneNumber,
                                  String address,
                                  String homeAddress,
                                  int gender, int birthYear, int birthmonth, int birthDay,
                                  String email,
                                  String avatar,
                                  String password,
                                  int safeZoneID, AppUserListener listener) {
            AppUserDataLayer.Insert(context, listener, tagID, tagAddress, userName, identifyNumber, phoneNumber, address, homeAddress, gender, birthYear, birthmonth, birthDay, email, avatar, password, safeZoneID);
        }

        /**
         * Takes the same arguments as Insert plus the id of the user to change. All of them are
         * forwarded unchanged to AppUserDataLayer.Update, so the caller must supply every field,
         * not only the ones that change.
         */
        public static void Update(Context context, int id,
                                  int tagID,
                                  String tagAddress,
                                  String userName,
                                  String identifyNumber,
                                  String phoneNumber,
                                  String address,
                                  String homeAddress,
                                  int gender, int birthYear, int birthmonth, int birthDay,
                                  String email,
                                  String avatar,
                                  String password,
                                  int safeZoneID, AppUserListener listener) {
            AppUserDataLayer.Update(context, listener, id, tagID, tagAddress, userName, identifyNumber, phoneNumber, address, homeAddress, gender, birthYear, birthmonth, birthDay, email, avatar, password, safeZoneID);
        }

        /**
         * Logs in with the identify number together with the password.
         */
        public static void Login(Context context, String identifyNumber, String password, AppUserListener listener) {
            AppUserDataLayer.Login(context, listener, identifyNumber, password);
        }

        /**
         * Forwards the user id and device MAC address to AppUserDataLayer, with the listener
         * placed before them.
         */
        public static void AddNewDevice(Context context, int userID, String macAddress, AppUserListener listener) {
            AppUserDataLayer.AddNewDevice(context, listener, userID, macAddress);
        }

        public static void AddSafeZone(Context context, int userID, double lat, double lng, AppUserListener listener) {
            AppUserDataLayer.AddSafeZone(context, listener, userID, lng, lat);
        }

    }
