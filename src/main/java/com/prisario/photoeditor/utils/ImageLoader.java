/*
 * Wraps Glide calls that load photos, assets, drawable resources and remote URLs into image views,
 * sticker views, collage cells and free-style canvases. Remote http addresses are wrapped in
 * UrlModel, while other strings go to Glide unchanged. Several loaders compare an integer tag
 * stored on the view with the tag passed in before setting the drawable. loadPhotoGrid caches a
 * column width in static state on first use. Size caps come from fixed pixel values or from
 * getTargetSize, which lowers the cap as greatestSize grows.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.collage.widget.JigsawModelView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;
import com.prisario.photoeditor.view.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.resid.DrawableIds;
import app.photo.editor.glide.custom.CornerRatioTransformation;
import app.photo.editor.glide.custom.CornerTransformation;
import app.photo.editor.glide.custom.UrlModel;

import java.util.concurrent.ExecutionException;

public class ImageLoader {
    public static String getGroupUri(int type, int num) {
        String dirName;
        if (type == 0) {
            dirName = "background";
        } else {
            dirName = "sticker";
        }
        return "file:///android_asset/group/" + dirName + "/" + dirName + "_group_" + num + ".webp";
    }

    /**
     * Blocks the calling thread until Glide has decoded the bitmap, so it has to run off the main
     * thread; an interruption or a failed load surfaces as the declared exceptions.
     */
    public static Bitmap loadBitmapSync(Activity activity, int greatestSize, String path, Transformation<Bitmap> transformation) throws InterruptedException, ExecutionException {
        int size = getTargetSize(greatestSize);
        return Glide.with(activity).asBitmap().load(path).transform(transformation).override(size, size).submit().get();
    }

    /**
     * Maps greatestSize to a square pixel cap: up to 9 gives 720, 10 to 12 gives 540, 13 to 15
     * gives 432, and anything above 15 gives 360; for example 11 returns 540.
     */
    public static int getTargetSize(int greatestSize) {

        if (greatestSize <= 9) {
            return 720;
        }
        if (9 < greatestSize && greatestSize <= 12) {
            return 540;
        }
        if (12 < greatestSize && greatestSize <= 15) {
            return 432;
        }
        return 360;
    }


    /**
     * 加载相册封面
     */
    public static void loadAlbumCover(Context context, Album album, ImageView imageView) {
        // The default photo drawable shows while the album's bucket path loads.
        Glide.with(context).load(album.getBucketPath()).placeholder(DrawableIds.default_photo).into(imageView);
    }

    public static void loadImageToTarget(Context context, BitmapTransformation transformation, String path,
                                         Target<Bitmap> target) {
        // Loads at most 560 by 560 pixels, applies the transformation, and hands the bitmap to the
        // caller's target.
        Glide.with(context).asBitmap().override(560, 560).transform(transformation).load(path).into(target);
    }

    /**
     * 加载图片
     */
    public static void loadSticker(Context context, String path, final StickerView stickerView) {
        // The memory cache is skipped while disk caching stays on; each finished load adds a new
        // DrawableSticker, so repeated calls stack several stickers.
        Glide.with(context).asDrawable().load(path).dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(300, 300)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        stickerView.addSticker(new DrawableSticker(resource));
                    }
                });
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void loadUrlImage(Context context, String url, ImageView view) {
        // http addresses go through UrlModel, any other string such as a file path loads as given,
        // and a failed load shows the default online image.
        Glide.with(context)
                .load(UrlUtils.isHttpUrl(url) ? new UrlModel(url) : url)
                .error(DrawableIds.default_online_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * When first is true, a custom target sets the drawable and the method returns early, skipping
     * the assetParent callback.
     */
    public static void loadCollageImage(GridCollageActivity context, int greatestSize, String path, Transformation<Bitmap> transformation, ImageView view, boolean first, boolean assetParent) {
        int targetSize = getTargetSize(greatestSize);
        if (first) {
            Glide.with(context).load(path)
                    .override(targetSize, targetSize)
                    .transform(transformation)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                            view.setImageDrawable(resource);
                        }
                    });
            return;
        }
        // Otherwise Glide binds the load to the view directly.
        Glide.with(context).load(path)
                .override(targetSize, targetSize)
                .transform(transformation)
                .into(view);
        // The callback runs right after the request is issued, not when the image arrives, and the
        // view must be a JigsawModelView or the cast throws ClassCastException.
        if (assetParent) {
            context.onModelImageLoaded((JigsawModelView) view);
        }
    }

    /**
     * 加载图片
     */
    public static void loadImageWithTag(Context context, int resId, int corner, final ImageView view, final int tagId, final int tag) {
        // The corner radius is given in dp and converted to pixels before Glide rounds the image.
        RequestOptions options = new RequestOptions()
                .transform(new CornerTransformation(DensityUtils.dp2px(context, corner)));
        Glide.with(context).load(resId).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The view must already hold an Integer under tagId, because unboxing a missing
                // tag throws NullPointerException; the drawable is set here only when the view
                // still carries the requested tag.
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                // Returning false lets Glide also deliver the result to the view target passed to
                // into().
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(view);
    }

    public static void loadResourceWithTag(Context context, int resId, final ImageView view, final int tagId, final int tag) {
        // Plain resource load with the same tag check as loadImageWithTag, without rounding.
        Glide.with(context).load(resId).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(view);
    }

    public static void loadResourceSized(Context context, int resId, int errorId,
                                         final ImageView view, final int tagId, final int tag) {
        // Same tag check as loadResourceWithTag, plus an error drawable and no crossfade.
        Glide.with(context).load(resId).error(errorId).dontAnimate().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }
        }).into(view);
    }

    public static void loadUrlSizedWithTag(Context context, String url, int errorId,
                                           final ImageView view, final int tagId, final int tag) {
        // Tag-checked URL load with the same http wrapping as loadUrlImage.
        Glide.with(context).load(UrlUtils.isHttpUrl(url) ? new UrlModel(url) : url).error(errorId).dontAnimate().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }
        }).into(view);
    }

    /**
     * Thumbnail edge in pixels for the photo grid; zero until the first loadPhotoGrid call and
     * kept afterwards.
     */
    private static int columnWidth;

    public static void loadPhotoGrid(Context context, Photo photo, ImageView view) {
        if (columnWidth == 0) {
            // 4 columns in portrait and 6 in landscape; a portrait screen 1080 pixels wide gives
            // 1080 / 4 = 270. Because the width is computed only once, a later rotation does not
            // change it.
            int numColumns = ScreenUtils.isLandscape(context) ? 6 : 4;
            columnWidth = ScreenUtils.getScreenWidth(context) / numColumns;
        }
        Glide.with(context)
                .load(photo.getPath())
                .override(columnWidth, columnWidth)
                .placeholder(DrawableIds.default_photo)
                .into(view);
    }

    /**
     * 加载图片
     */
    public static void loadPhoto(Context context, Photo photo, ImageView view) {
        // Loads at full size with no override, unlike loadPhotoGrid.
        Glide.with(context)
                .load(photo.getPath())
                .placeholder(DrawableIds.default_photo)
                .into(view);
    }

    public static void loadResourceWithTransform(Context context, int resId, int corner, final ImageView view) {
        RequestOptions options = new RequestOptions()
                .transform(new CornerTransformation(DensityUtils.dp2px(context, corner)));
        Glide.with(context).load(resId).dontAnimate().apply(options).into(view);
    }

    public static void loadUrlWithTransform(Context context, String url, int errorId, int corner, final ImageView view) {
        RequestOptions options = new RequestOptions()
                .transform(new CornerTransformation(DensityUtils.dp2px(context, corner)));
        Glide.with(context).load(UrlUtils.isHttpUrl(url) ? new UrlModel(url) : url).error(errorId).dontAnimate().apply(options).into(view);
    }

    /**
     * radius goes to CornerRatioTransformation unconverted while margin is converted from dp; the
     * image is capped at size by size pixels and set only while the tag still matches.
     */
    public static void loadUrlRounded(Context context, String url, int errorId, float radius, int margin, int size,
                                      final ImageView view, final int tagId, final int tag) {
        RequestOptions options = new RequestOptions()
                .transform(new CornerRatioTransformation(radius, DensityUtils.dp2px(context, margin)));
        Glide.with(context).load(UrlUtils.isHttpUrl(url) ? new UrlModel(url) : url).override(size, size).error(errorId).dontAnimate().apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(view);
    }

    /**
     * Combines the dp corner rounding of loadUrlWithTransform with the tag check of the other
     * tagged loaders.
     */
    public static void loadUrlTransformTagged(Context context, String url, int errorId, int corner, final ImageView view, final int tagId, final int tag) {
        RequestOptions options = new RequestOptions()
                .transform(new CornerTransformation(DensityUtils.dp2px(context, corner)));
        Glide.with(context).load(UrlUtils.isHttpUrl(url) ? new UrlModel(url) : url).error(errorId).dontAnimate().apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int viewTag = (int) view.getTag(tagId);
                if (tag == viewTag) {
                    view.setImageDrawable(resource);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(view);
    }

    // 自由拼图

    public static void loadFreeStylePhoto(final FreeStyleActivity activity, final FreeStyleView view, final Photo photo) {
        // Each loaded photo, capped at 640 by 640 pixels, becomes a new PhotoSticker added to the
        // free-style view.
        Glide.with(activity)
                .load(photo.getPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(640, 640)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        PhotoSticker sticker = new PhotoSticker(activity, resource, photo);
                        view.addSticker(sticker);
                    }
                });
    }

    //加载贴纸图层并且继承状态
    public static void loadFreeStyleLayer(final FreeStyleActivity activity, final Photo photo,
                                          final String path, final FreeStyleView view, final boolean inheritedState) {
        RequestBuilder<Drawable> builder = Glide.with(activity).load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(640, 640);
        // With inheritedState, the current sticker's state is applied as a Glide transform;
        // without a current sticker the image loads untransformed.
        if (inheritedState) {
            PhotoSticker current = view.getCurrentSticker();
            if (current != null) {
                builder.transform(current.getState());
            }
        }
        builder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                PhotoSticker sticker = new PhotoSticker(activity, resource, photo);
                sticker.setPath(path);
                // The sticker is replaced first and the activity is told afterwards, so
                // onStickerReplaced sees the new sticker in place.
                view.replaceSticker(sticker, true, inheritedState);
                activity.onStickerReplaced();
            }
        });
    }
}
