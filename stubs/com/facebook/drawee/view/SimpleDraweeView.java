package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.function.Consumer;

/** Stand-in for the image library's image view: shows the image that its controller names. */
public class SimpleDraweeView extends ImageView
{
    private Consumer<ImageView> controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Consumer<ImageView> getController()
    {
        return controller;
    }

    public void setController(Consumer<ImageView> controller)
    {
        this.controller = controller;
        // Null throws here; the image library accepts a null controller.
        controller.accept(this);
    }
}
