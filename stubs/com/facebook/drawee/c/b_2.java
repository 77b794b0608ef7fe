package com.facebook.drawee.c;

/** Stand-in for the image library's controller builder base. */
public abstract class b_2
{
    /** Whether a tap loads a failed image again; images here load at once, so it changes nothing. */
    public boolean d_3 = true;
}
