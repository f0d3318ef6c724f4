/*
 * Abstract base for practice fragments; onCreateView is redeclared abstract, so each subclass must
 * build its own view.
 */
package com.syrovel.enny.ui.activity.practice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PracticeFragment extends Fragment{

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
}
