/*
 * Callback for notification requests: completion gives a NotificationPost list and action code;
 * error gives action and description text.
 */
package com.syravia.stayhome.code.Code.ObjectInterface;

import com.syravia.stayhome.code.Code.BusinessObject.NotificationPost;

import java.util.ArrayList;

public interface NotificationListener
{
    public void OnCompleteListener(ArrayList<NotificationPost> lstNoti, int Action);

    void OnErrorListener(String Action, String ErrorDescription);
}
