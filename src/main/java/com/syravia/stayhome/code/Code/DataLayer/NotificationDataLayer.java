/*
 * Declares a data-layer class with no fields or methods.
 */
package com.syravia.stayhome.code.Code.DataLayer;

public class NotificationDataLayer {
}
