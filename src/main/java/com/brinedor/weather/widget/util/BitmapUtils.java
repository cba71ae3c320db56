/*
 * Bitmap helpers for the widget's drawing: decode a file, box-blur a bitmap into a new ARGB_8888
 * copy, and render text into a tightly sized bitmap.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {
    /**
     * Null when the file can't be read or decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A box-blurred copy: each channel of each pixel becomes the mean over the square of the given
     * radius around it, clipped at the edges.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        // The cost grows with w·h·(2r+1)², so a large radius on a large bitmap is slow. The radius
        // must be at least 0; otherwise the window is empty and count stays 0 for the division
        // below.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long[] sum = new long[4];
                int count = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int p = in[yy * w + xx];
                        // c steps through the four bytes of the packed colour from the low byte
                        // up: blue, green, red, then alpha.
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (p >>> (c * 8)) & 0xFF;
                        }
                        count++;
                    }
                }
                int p = 0;
                for (int c = 0; c < 4; c++) {
                    // Integer division truncates. For example, with radius 1 at corner (0,0) the
                    // window is 2×2, so alphas 255, 255, 0 and 0 average to 127.
                    p |= (int) (sum[c] / count) << (c * 8);
                }
                out[y * w + x] = p;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Draws the text into a bitmap just big enough for it.
     */
    public static Bitmap drawText(Context context, String text, Typeface typeface, int sizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // A bitmap of zero size can't be created, so empty text still gets a 1-pixel bitmap.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The ascent is negative, so a baseline at -ascent puts the tallest glyph at the top edge.
        // For example, ascent -38 and descent 10 give a height of 48 and a baseline at 38.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
