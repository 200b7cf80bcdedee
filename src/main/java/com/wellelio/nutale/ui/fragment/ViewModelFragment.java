/*
 * Base fragment giving subclasses this fragment's UserViewModel and LocatorViewModel;
 * ViewModelProviders returns the same instance on repeated calls while the fragment's ViewModel
 * store lives.
 */
package com.wellelio.nutale.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;

import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;

public class ViewModelFragment extends Fragment {

    public UserViewModel getUserViewModel() {
        return ViewModelProviders.of(this).get(UserViewModel.class);
    }

    public LocatorViewModel getLocatorViewModel() {
        return ViewModelProviders.of(this).get(LocatorViewModel.class);
    }
}
