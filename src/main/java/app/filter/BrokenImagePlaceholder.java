/*
 * Draws a fixed 320×200 placeholder picture on each call: a fence of three pointed posts and two
 * rails in round-capped strokes on a solid background. It returns the PNG-encoded bytes as a byte
 * array. A new bitmap is made for every call and recycled once encoded.
 */
package app.filter;

import functions.Callback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;

/**
 * Draws the placeholder image and returns it as PNG bytes.
 */
public final class BrokenImagePlaceholder implements Callback {
  @Override
  public Object invoke() {
    final int width = 320, height = 200;
    final var resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final var canvas = new Canvas(resultBitmap);
    canvas.drawColor(BACKGROUND_COLOR);
    final var paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(GLYPH_COLOR);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(STROKE_WIDTH);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // Moves the origin so the glyph, which spans about x 4–42 and y 7–38, lands near the middle of
    // the bitmap.
    canvas.translate(138f, 78f);

    // Three pointed posts, joined by the two rails below.
    for (final var x : new float[]{8f, 20f, 32f}) {
      final var path = new Path();
      // Each post rises from y 38 to 12, peaks 4 to the right at y 7, then returns down the other
      // side.
      path.moveTo(x, 38f);
      path.lineTo(x, 12f);
      path.lineTo(x + 4f, 7f);
      path.lineTo(x + 8f, 12f);
      path.lineTo(x + 8f, 38f);
      canvas.drawPath(path, paint);
    }

    canvas.drawLine(4f, 18f, 42f, 18f, paint);
    canvas.drawLine(4f, 30f, 42f, 30f, paint);

    final var byteStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value has no effect.
    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
    // Safe to recycle here because the encoded bytes already sit in the stream.
    resultBitmap.recycle();
    return byteStream.toByteArray();
  }

  private static final int BACKGROUND_COLOR = 0xFFE3EEE9, GLYPH_COLOR = 0xFF0B5C4F;
  private static final float STROKE_WIDTH = 2.6f;
}
