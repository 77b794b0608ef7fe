package com.facebook.drawee.a.a;

import android.net.Uri;
import android.widget.ImageView;

import java.util.function.Consumer;

/**
 * Stand-in for the image library's controller builder. The controller it builds shows the
 * requested image in a view: a res:/id resource, or an address that ImageView reads itself
 * (content, file, android.resource; this stand-in fetches nothing from the network).
 */
public final class d
{
    /** Whether a tap loads a failed image again; images here load at once, so it changes nothing. */
    public boolean d_3 = true;
    private Uri request;
    private Consumer<ImageView> oldController;

    /** The image to show. */
    public d a(Uri request)
    {
        this.request = request;
        return this;
    }

    /** The view's controller so far, built again when no image is requested. */
    public d a(Consumer<ImageView> oldController)
    {
        this.oldController = oldController;
        return this;
    }

    public Consumer<ImageView> c()
    {
        if (request == null)
        {
            return oldController;
        }
        final Uri image = request;
        return new Consumer<ImageView>()
        {
            @Override
            public void accept(ImageView view)
            {
                if ("res".equals(image.getScheme()))
                {
                    view.setImageResource(Integer.parseInt(image.getLastPathSegment()));
                }
                else
                {
                    view.setImageURI(image);
                }
            }
        };
    }
}
