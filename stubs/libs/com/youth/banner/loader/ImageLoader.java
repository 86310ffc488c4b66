// Stand-in for com.youth.banner.loader.ImageLoader (youth banner 1.x), which no registry serves.
// Written from the app's (unused) HomeFragment: only the members it calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** A banner page is an ImageView; subclasses show an item in it. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
