// Stand-in for com.youth.banner.loader.ImageLoaderInterface (youth banner 1.x), which no registry
// serves. Written from the app's (unused) HomeFragment: only the members it calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/** Makes a banner page's view and shows one item in it. */
public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
