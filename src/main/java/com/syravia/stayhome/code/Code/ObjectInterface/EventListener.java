/*
 * Callback for Event requests: completion gives an event list and action code; error gives action
 * and description.
 */
package com.syravia.stayhome.code.Code.ObjectInterface;

import com.syravia.stayhome.code.Code.BusinessObject.Event;

import java.util.ArrayList;

public interface EventListener
{
    public void OnCompleteListener(ArrayList<Event> lsevent, int Action);
    void OnErrorListener(String Action, String ErrorDescription);
}
