package com.facebook.drawee.a.a;

/** Stand-in for the image library's entry point. */
public final class b_2
{
    /** A new controller builder. */
    public static d a()
    {
        // Needs no prior initialization here, unlike the image library's entry point.
        return new d();
    }
}
