/*
 * Callback through which a fragment hands a View to its host.
 */
package com.syravia.stayhome.code.Code.ObjectInterface;

import android.view.View;

public interface OnFragmentInteractionListener
{
    public void onHomepageFragmentInteraction(View v);
}
