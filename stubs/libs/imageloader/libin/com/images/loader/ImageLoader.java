// Stand-in for imageloader.libin.com.images.loader.ImageLoader (libin's image loader), which no
// registry serves. Written from the app's callers (BaseApp, ImageLoaderUtils): only the members they
// call. The loading itself is handed to Glide 3.
package imageloader.libin.com.images.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an image (a URL, a resource, a file, a raw resource or an asset) into an ImageView, with a
 * placeholder while it loads and an error image if it fails.
 */
public class ImageLoader {
    /** The scale mode the app passes: the image fits inside the view, whole. */
    private static final int SCALE_FIT_CENTER = 2;

    /** Sets up Glide once, from Application.onCreate. */
    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** One load; every setting returns the builder, and into() starts it. */
    public static class Builder {
        private final Context context;
        private String url;
        private int resId;
        private File file;
        private String rawName;
        private String assetName;
        private int placeHolder;
        private int error;
        private int scaleMode;
        private DiskCacheStrategy diskCacheStrategy;
        private int roundCornerDp;
        private boolean circle;
        private int blurRadius;

        Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder res(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        /** A file of res/raw, by name. */
        public Builder raw(String rawName) {
            this.rawName = rawName;
            return this;
        }

        /** A file of assets/, by name. */
        public Builder asserts(String assetName) {
            this.assetName = assetName;
            return this;
        }

        public Builder placeHolder(int resId) {
            this.placeHolder = resId;
            return this;
        }

        public Builder error(int resId) {
            this.error = resId;
            return this;
        }

        public Builder scale(int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        public Builder diskCacheStrategy(DiskCacheStrategy strategy) {
            this.diskCacheStrategy = strategy;
            return this;
        }

        /** Rounds the image's corners, radius in dp. */
        public Builder rectRoundCorner(int radiusDp) {
            this.roundCornerDp = radiusDp;
            return this;
        }

        /** Crops the image to a circle. */
        public Builder asCircle() {
            this.circle = true;
            return this;
        }

        /** Blurs the image, radius in pixels. */
        public Builder blur(int radius) {
            this.blurRadius = radius;
            return this;
        }

        /** Starts the load; with no image given, the view just shows the placeholder. */
        public void into(ImageView target) {
            RequestManager glide = Glide.with(context);
            DrawableRequestBuilder<?> request;
            if (url != null) {
                request = glide.load(url);
            } else if (resId != 0) {
                request = glide.load(resId);
            } else if (file != null) {
                request = glide.load(file);
            } else if (rawName != null) {
                request = glide.load(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + rawName));
            } else if (assetName != null) {
                request = glide.load(Uri.parse("file:///android_asset/" + assetName));
            } else {
                Glide.clear(target);
                target.setImageResource(placeHolder);
                return;
            }
            if (placeHolder != 0) {
                request = request.placeholder(placeHolder);
            }
            if (error != 0) {
                request = request.error(error);
            }
            if (diskCacheStrategy != null) {
                request = request.diskCacheStrategy(diskCacheStrategy);
            }
            List<BitmapTransformation> transformations = new ArrayList<>();
            if (circle) {
                transformations.add(new CenterCrop(context));
                transformations.add(new CircleCrop(context));
            } else if (scaleMode == SCALE_FIT_CENTER) {
                transformations.add(new FitCenter(context));
            }
            if (roundCornerDp > 0) {
                transformations.add(new RoundCorners(context, roundCornerDp * context.getResources().getDisplayMetrics().density));
            }
            if (blurRadius > 0) {
                transformations.add(new Blur(context, blurRadius));
            }
            if (!transformations.isEmpty()) {
                request = request.transform(transformations.toArray(new BitmapTransformation[0]));
            }
            request.into(target);
        }
    }

    /** Draws the bitmap through a shader into the shape that {@link #draw} paints. */
    private abstract static class ShapeTransformation extends BitmapTransformation {
        ShapeTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            draw(new Canvas(result), paint, source.getWidth(), source.getHeight());
            return result;
        }

        abstract void draw(Canvas canvas, Paint paint, int width, int height);
    }

    private static class CircleCrop extends ShapeTransformation {
        CircleCrop(Context context) {
            super(context);
        }

        @Override
        void draw(Canvas canvas, Paint paint, int width, int height) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        }

        @Override
        public String getId() {
            return "imageloader.circle";
        }
    }

    private static class RoundCorners extends ShapeTransformation {
        private final float radius;

        RoundCorners(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        void draw(Canvas canvas, Paint paint, int width, int height) {
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        }

        @Override
        public String getId() {
            return "imageloader.round." + radius;
        }
    }

    /** A box blur: each pixel becomes the mean of the square of side 2 * radius + 1 around it. */
    private static class Blur extends BitmapTransformation {
        private final int radius;

        Blur(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] pass = new int[w * h];
            blur(pixels, pass, w, h, 1, w);
            blur(pass, pixels, h, w, w, 1);
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }

        /** Blurs each line of {@code length} pixels (stepping {@code step}); lines start {@code lineStep} apart. */
        private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
            for (int line = 0; line < lines; line++) {
                int start = line * lineStep;
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                        int p = in[start + k * step];
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        n++;
                    }
                    out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
        }

        @Override
        public String getId() {
            return "imageloader.blur." + radius;
        }
    }
}
