/*
 * Holds string constants that name select operations, each equal to its field name.
 */
package com.syravia.stayhome.code.Code.Helper;

public class ListenerHelper
{

    public static String SelectDynamicWhere = "SelectDynamicWhere";
    public static String SelectByPrimaryKey = "SelectByPrimaryKey";
    public static String SelectAll = "SelectAll";
}
