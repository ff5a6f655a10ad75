/*
 * Static helpers for the content code: they turn colour strings into ints, read asset files as
 * bitmaps or UTF-8 text, and get the display size on old and new platforms. The asset readers
 * close their stream in every case and pass IOException on to the caller.
 */
package com.elvafen.factbook.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;

import com.elvafen.factbook.pojo.structures.DummyPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class Util {

    /**
     * A colour given as hex digits, with or without '#': "064841" is opaque 0xFF064841, eight
     * digits carry their own alpha. No colour (null) is black.
     */
    public static int hex2Rgb(String hex) {
        if (hex == null)
            return Color.BLACK;
        // Color.parseColor takes six or eight hex digits after '#' and throws
        // IllegalArgumentException for anything else, such as "12345".
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }

    public static Bitmap getBitmapFromLocation(String location, AssetManager assetManager) throws IOException {
        InputStream in = assetManager.open(location);
        try {
            // decodeStream returns null for data it can't decode rather than throwing.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Also registers the bitmap with the page, which recycles it when it is destroyed.
     */
    public static Bitmap getBitmapFromLocation(String location, AssetManager assetManager, DummyPage page) throws IOException {
        Bitmap bitmap = getBitmapFromLocation(location, assetManager);
        // Registering before returning means every bitmap handed out by this overload is released
        // when its page is destroyed.
        page.addBitmap(bitmap);
        return bitmap;
    }

    public static String getStringFromAsset(Context context, String location) throws IOException {
        InputStream in = context.getAssets().open(location);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // Decoding once at the end keeps intact a multi-byte character that straddles two
            // 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Fills outSize with the display's size: through Display.getSize where the platform has it
     * (API 13) and the call succeeds, else from getWidth and getHeight.
     */
    public static void overrideGetSize(Display display, Point outSize) throws IllegalArgumentException,
            ClassNotFoundException, IllegalAccessException, InvocationTargetException {
        try {
            // Reflection lets this run on platforms without getSize; there the lookup throws and
            // the older getters are used.
            Class.forName("android.view.Display").getMethod("getSize", Point.class).invoke(display, outSize);
        } catch (ReflectiveOperationException e) {
            outSize.set(display.getWidth(), display.getHeight());
        }
    }
}
