/*
 * Fragment base that runs onPageInit once, when the view is first created or the fragment is first
 * shown, whichever comes first. It tracks visibility in isVisible through attach, detach and
 * visibility hints.
 */
package com.sollenex.android.foundation.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment {
    public boolean isVisible = false;
    protected boolean hasInit = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!hasInit){
            onPageInit();
            hasInit = true;
        }
        // Unlike onPageInit, this runs on every view creation.
        onShow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasInit) {
            onPageInit();
            hasInit = true;
        }
        if(isVisibleToUser){
            onVisible();
        }else {
            onInvisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onInvisible();
    }

    protected void onPageInit() {

    }

    protected void onShow(){

    }

    /**
     * Subclasses that override this or onInvisible must call super to keep isVisible correct.
     */
    protected void onVisible() {
        isVisible = true;
    }

    protected void onInvisible() {
        isVisible = false;
    }

    protected void toast(String text){
        // Null once the fragment is detached, in which case no toast is shown.
        Context context = getContext();
        if(context!=null) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
