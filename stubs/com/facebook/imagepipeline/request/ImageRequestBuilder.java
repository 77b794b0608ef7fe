package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image library's request builder: a request is the image's address. */
public final class ImageRequestBuilder
{
    private final Uri source;

    private ImageRequestBuilder(Uri source)
    {
        this.source = source;
    }

    public static ImageRequestBuilder a(Uri source)
    {
        return new ImageRequestBuilder(source);
    }

    /** The request. */
    public Uri a()
    {
        return source;
    }
}
