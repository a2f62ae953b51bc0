/*
 * Clips drawing to the largest circle centred in the view, and loads images from a URL. onDraw
 * rebuilds the clip from the current size on every draw. setUrl decodes the downloaded stream,
 * then posts the bitmap to the view's UI thread.
 */
package com.pelvevo.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvevo.sdk.utils.Http;

import java.io.InputStream;

// An ImageView drawn clipped to a circle.
public class RoundImageView extends ImageView {
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side; a 200-by-120 view clips to a circle at (100, 60)
        // with radius 60.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing, so later drawing on the
        // canvas is not cut.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }

    // Called on a worker thread; a failed download leaves the view as it was.
    public void setUrl(String url) {
        try {
            InputStream in = Http.getInputStreamFromURL(url);
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data that is not an image, and then the view is left
            // unchanged.
            if (bitmap != null) {
                // Views may only be changed on the UI thread, so setImageBitmap is posted there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
