/*
 * Loads images through Glide into caller-supplied targets, with Options turning a size limit, a
 * crop flag, a style and a disk-cache choice into Glide RequestOptions. Each load takes a
 * RequestManager from the owner given at construction, so the request follows that owner's
 * lifecycle. A style other than none becomes a bitmap transformation whose style id also keys
 * Glide's caches, so differently styled results of the same source are cached apart.
 */
package company.km.syncdji.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import company.km.syncdji.android.dji_service.blobs.styles.IBlobStyle;
import company.km.syncdji.android.image_styles.StylesUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide wrapper bound to the lifecycle of its owner (activity, fragment or context). The Glide
 * request manager is taken on each load, so constructing a binder does no work.
 */
public class ImageBinder {
    /**
     * Exactly one of _context and _fragment is set, depending on the constructor used; manager()
     * relies on that to pick the owner.
     */
    private final Context _context;
    private final Fragment _fragment;

    public ImageBinder(Context context) {
        _context = context;
        _fragment = null;
    }

    public ImageBinder(Activity activity) {
        // The cast selects the Context constructor; without it this(activity) would resolve to
        // this same Activity constructor and call itself.
        this((Context) activity);
    }

    public ImageBinder(Fragment fragment) {
        _context = null;
        _fragment = fragment;
    }

    private RequestManager manager() {
        // A fragment owner wins when present; otherwise the request is tied to the context given.
        return _fragment != null ? Glide.with(_fragment) : Glide.with(_context);
    }

    /**
     * The bitmap is delivered to target asynchronously; options decide size, crop, style and disk
     * caching.
     */
    public void asBitmap(Target<Bitmap> target, File file, ImageBinder.Options options) {
        manager().asBitmap().load(file).apply(options.toRequestOptions()).into(target);
    }

    /**
     * Same pipeline as asBitmap, but the source is a Uri instead of a file.
     */
    public void asBitmapInternal(Target<Bitmap> target, Uri uri, ImageBinder.Options options) {
        manager().asBitmap().load(uri).apply(options.toRequestOptions()).into(target);
    }

    /**
     * How an image is loaded: size limit (0 = the target's size), centre crop, style, caching.
     */
    public static class Options {
        /** Remote ads/carousel content: fitted into the view, cached on disk. */
        public static final Options ADS_CONTENT = new Options(0, false, null, true);
        /** List thumbnails: cropped to the view. */
        public static final Options THUMB = new Options(0, true, null, false);

        private static final int PANO_MAX_SIZE = 4096;

        /**
         * Zero or less means no override, so Glide sizes the decode to the target.
         */
        private final int _maxSize;
        private final boolean _crop;
        private final IBlobStyle _style;
        private final boolean _cacheOnDisk;

        private Options(int maxSize, boolean crop, @Nullable IBlobStyle style, boolean cacheOnDisk) {
            _maxSize = maxSize;
            _crop = crop;
            _style = style;
            _cacheOnDisk = cacheOnDisk;
        }

        /**
         * A large panorama preview: up to PANO_MAX_SIZE px, no crop, with the style applied.
         */
        public static Options panoPreview(@Nullable IBlobStyle style) {
            return new Options(PANO_MAX_SIZE, false, style, false);
        }

        RequestOptions toRequestOptions() {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(_cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
            // Example: panoPreview sets 4096, so an 8192x4096 panorama is decoded to fit inside
            // 4096x4096 with its aspect ratio kept, giving 4096x2048; CENTER_INSIDE does not
            // enlarge smaller images.
            if (_maxSize > 0) {
                options = options.override(_maxSize).downsample(DownsampleStrategy.CENTER_INSIDE);
            }
            if (_crop) {
                options = options.centerCrop();
            }
            // isNone is true for a null style, so ADS_CONTENT and THUMB never add a style
            // transformation.
            if (!StylesUtil.isNone(_style)) {
                options = options.transform(new StyleTransformation(_style));
            }
            return options;
        }
    }

    /**
     * Applies an image style to the loaded bitmap.
     */
    private static class StyleTransformation extends BitmapTransformation {
        private final IBlobStyle _style;

        StyleTransformation(IBlobStyle style) {
            _style = style;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored, so sizing comes only from the earlier options; a
            // style that is not a StylesUtil.Style returns the source unchanged.
            return StylesUtil.apply(_style, toTransform);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Glide builds its disk-cache key from these bytes, so each style id must give
            // different bytes or styled results would overwrite one another.
            messageDigest.update(("style:" + _style.getId()).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on the style id alone, matching the disk key, so two transformations
            // for the same id count as the same request.
            return o instanceof StyleTransformation && String.valueOf(_style.getId()).equals(((StyleTransformation) o)._style.getId());
        }

        @Override
        public int hashCode() {
            // Built from the same text as the disk key, so it agrees with equals.
            return ("style:" + _style.getId()).hashCode();
        }
    }
}
