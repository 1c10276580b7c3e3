package com.apps.ondemand.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads remote images with Glide, resized to the size the row shows.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(Context context, ImageView imageView, String url, int sizePx) {
        Glide.with(context).load(url).override(sizePx).into(imageView);
    }

    /**
     * The placeholder, a drawable or colour resource, is shown while loading and when the URL
     * cannot be loaded.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes,
                                 int widthPx, int heightPx) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                .override(widthPx, heightPx).into(imageView);
    }
}
