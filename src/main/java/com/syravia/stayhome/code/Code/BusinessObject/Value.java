package com.syravia.stayhome.code.Code.BusinessObject;

/**
 * Static, mutable settings shared by the whole process; any code can reassign them at runtime.
 */
public class Value {
    public static int USER_ID = 1;
    public static int MAP_ID = 1;
    /**
     * Utils builds each request URL by adding a path such as "EventApi/SelectNewest" directly to
     * this value, so it must end with a slash.
     */
    public static String APIURL = "https://backend.example/";

}
