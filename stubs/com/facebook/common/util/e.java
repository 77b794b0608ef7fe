package com.facebook.common.util;

import android.net.Uri;

/** Stand-in for the image library's address helper. */
public final class e
{
    /** The address of an image resource: res:/id. */
    public static Uri a(int resourceId)
    {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
