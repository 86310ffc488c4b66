/*
 * Loads images into ImageView targets through two libraries. Most methods use the ImageLoader
 * builder: with(context), then a source (url, res, file, raw or asserts), then options, then
 * into(target). loadCache_2 and loadImg use Glide directly instead. Every ImageLoader chain sets
 * scale(2); the placeholder, error image, disk cache strategy and shape or blur transform differ
 * from method to method. Some methods skip or replace the request when the URL is blank, while
 * others pass the URL on unchecked.
 */
package com.evletor.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import imageloader.libin.com.images.loader.ImageLoader;

import java.io.File;

public class ImageLoaderUtils {

    public static void loadUrl(Context context,String url,ImageView target){
        // When StringUtil.isBlank reports the url as blank, no request is made and the view keeps
        // whatever it showed before.
        if (!StringUtil.isBlank(url)) {
            ImageLoader.with(context).url(url).scale(2).into(target);
        }
    }

    public static void loadUrl(Context context,String url,int errorResId,int loadingResId,ImageView target){
        if (!StringUtil.isBlank(url)) {
            ImageLoader.with(context).url(url).placeHolder(loadingResId).error(errorResId).scale(2).into(target);
        }
    }

    /**
     * DiskCacheStrategy.SOURCE keeps the original downloaded data in the disk cache rather than
     * the resized result.
     */
    public static void loadUrl(Context context,String url,int resId,ImageView target){
        if (!StringUtil.isBlank(url)) {
            ImageLoader.with(context).url(url).error(resId).scale(2).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
        }else {
            // For a blank url, no source is set and resId is given as both placeholder and error,
            // so the view shows that drawable.
            ImageLoader.with(context).placeHolder(resId).error(resId).diskCacheStrategy(DiskCacheStrategy.SOURCE).scale(2).into(target);
        }
    }

    /**
     * Unlike loadUrl, this method does no blank check; url goes to the builder exactly as passed.
     */
    public static void loadCache(Context context,String url,int errorResId,int loadingResId,ImageView target){

            ImageLoader.with(context).url(url).placeHolder(loadingResId).error(errorResId).diskCacheStrategy(DiskCacheStrategy.SOURCE).scale(2).into(target);

    }
    public static void loadCache(Context context,String url,ImageView target){

            ImageLoader.with(context).url(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).scale(2).into(target);

    }
	
	
	 public static void loadCache_2(Context context, String url, ImageView target, int resId) {

        // TextUtils.isEmpty is true for null or "" but not for whitespace. In the empty case,
        // loadRes shows resId as both the image and the placeholder.
        if (TextUtils.isEmpty(url)){
            loadRes(context,resId,resId,target);
        }else {
            // Glide receives resId as placeholder and error; dontAnimate shows the loaded image
            // without a transition.
            Glide.with(context)
                    .load(url)
                    .placeholder(resId)
                    .error(resId)
                    .dontAnimate()
                    .into(target);

        }
    }
    /**
     * This is the same Glide chain as loadCache_2, but without the empty-url branch.
     */
    public static void loadImg(Context context, String url, ImageView target, int resId) {

            Glide.with(context)
                    .load(url)
                    .placeholder(resId)
                    .error(resId)
                    .dontAnimate()
                    .into(target);
    }

    public static void loadRes(Context context,int resId,int placeHolder,ImageView target){
        ImageLoader.with(context).res(resId).placeHolder(placeHolder).scale(2).into(target);
    }
    public static void loadFile(Context context,File file,int placeHolder,ImageView target){
        ImageLoader.with(context).file(file).placeHolder(placeHolder).scale(2).into(target);
    }

    public static void loadRaw(Context context,String rawName,int placeHolder,ImageView target){
        ImageLoader.with(context).raw(rawName).placeHolder(placeHolder).scale(2).into(target);
    }
    public static void loadAsserts(Context context,String assertsName,int placeHolder,ImageView target){
        ImageLoader.with(context).asserts(assertsName).placeHolder(placeHolder).scale(2).into(target);
    }
    public static void loadRectRoundCorner(Context context,String url,int errorResId,int loadingResId,int rectRoundCorner,ImageView target){
        // rectRoundCorner goes straight to the builder with no range check.
        ImageLoader.with(context).url(url).placeHolder(loadingResId).error(errorResId).scale(2).rectRoundCorner(rectRoundCorner)
                .into(target);
    }

    public static void loadRound(Context context,String url,int errorResId,int loadingResId,ImageView target){
        ImageLoader.with(context).url(url).placeHolder(loadingResId).error(errorResId).scale(2).asCircle().into(
                target);
    }
    /**
     * blurRadio is passed to blur() unchanged.
     */
    public static void loadBlur(Context context,String url,int errorResId,int loadingResId,int blurRadio,ImageView target){
        ImageLoader.with(context).url(url).placeHolder(loadingResId).error(errorResId).scale(2).blur(blurRadio).into(
                target);
    }

    /**
     * This overload sets no placeholder or error image, so while loading or on failure the view
     * shows only what the library's defaults provide.
     */
    public static void loadRectRoundCorner(Context context,String url,int rectRoundCorner,ImageView target){
        ImageLoader.with(context).url(url).scale(2).rectRoundCorner(rectRoundCorner)
                .into(target);
    }
}
