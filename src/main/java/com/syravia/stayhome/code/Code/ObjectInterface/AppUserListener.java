/*
 * Callback for AppUser requests: completion gives a user list and action code; error gives action
 * and text.
 */
package com.syravia.stayhome.code.Code.ObjectInterface;

import com.syravia.stayhome.code.Code.BusinessObject.AppUser;

import java.util.ArrayList;

public interface AppUserListener
{
    public void OnCompleteListener(ArrayList<AppUser> lsAppUser, int Action);
    void OnErrorListener(String Action, String ErrorDescription);
}
