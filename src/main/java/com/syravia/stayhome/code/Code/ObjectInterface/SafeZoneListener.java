package com.syravia.stayhome.code.Code.ObjectInterface;

import com.syravia.stayhome.code.Code.BusinessObject.SafeZone;

import java.util.ArrayList;

/**
 * Callbacks for SafeZone queries; Action identifies which request completed.
 */
public interface SafeZoneListener
{
    public void OnCompleteListener(ArrayList<SafeZone> lsSafeZone, int Action);

    void OnErrorListener(String Action, String ErrorDescription);
}
