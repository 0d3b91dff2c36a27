/*
 * Supplies the cluster-marker bitmaps for the maps utility library's DefaultClusterRenderer. The
 * constructor reads the screen's density and scaled density once, and makeBitmapDescriptor uses
 * them to turn dp and sp sizes into pixels. The icons array starts empty and is reached only
 * through getIcons, so subclasses fill it and read it.
 */
package com.lansavex.library.utils.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Cluster renderer whose subclasses draw the cluster icons themselves: makeBitmapDescriptor
 * draws a circle in a given colour with the bucket's text, getIcons() caches them by bucket.
 */
public class MyDefaultClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    private static final int CIRCLE_DIAMETER_DP = 40;
    private static final int BORDER_DP = 3;
    private static final int TEXT_SIZE_SP = 14;

    /**
     * Keyed by an int; it starts empty, and nothing in this class adds to it.
     */
    private final SparseArray<BitmapDescriptor> icons = new SparseArray<BitmapDescriptor>();
    private final float density;
    private final float scaledDensity;

    public MyDefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    protected SparseArray<BitmapDescriptor> getIcons() {
        return icons;
    }

    /**
     * A circle filled with color, with a white border and the bucket's text (e.g. "10+") in white.
     */
    protected BitmapDescriptor makeBitmapDescriptor(int color, int bucket) {
        // The cast truncates. At density 2.0 the bitmap is 80 px square with radius 40, and the
        // coloured disc has radius 40 - 3*2 = 34, leaving a 6 px white ring.
        int size = (int) (CIRCLE_DIAMETER_DP * density);
        float radius = size / 2f;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        // This is drawn after the full white circle, so it covers all of that circle except the
        // outer ring.
        canvas.drawCircle(radius, radius, radius - BORDER_DP * density, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Scaled density makes the label follow the user's font-size setting, while the circle
        // follows plain density.
        textPaint.setTextSize(TEXT_SIZE_SP * scaledDensity);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on the circle's centre. For example, ascent -26 and descent 7 give a baseline of
        // 40 + 9.5 = 49.5.
        float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(getClusterText(bucket), radius, baseline, textPaint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
