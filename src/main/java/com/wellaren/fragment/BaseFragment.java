package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's fragments' base. */
public class BaseFragment extends Fragment
{
}
