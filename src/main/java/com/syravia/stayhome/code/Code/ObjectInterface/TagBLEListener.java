/*
 * Callback for tag requests. TagBLEDataLayer calls only OnCompleteListener, always with action 0.
 */
package com.syravia.stayhome.code.Code.ObjectInterface;

import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;

import java.util.ArrayList;

public interface TagBLEListener
{
    public void OnCompleteListener(ArrayList<TagBLE> lstag, int Action);

    void OnErrorListener(String Action, String ErrorDescription);
}
