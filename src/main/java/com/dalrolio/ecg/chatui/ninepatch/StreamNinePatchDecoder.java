/*
 * Decodes a drawn nine-patch image from a stream for Glide. The whole stream is read into memory
 * and decoded, and the 1-pixel border is cropped away. The top row and left column are scanned for
 * runs of opaque black to get the stretch divisions. A Res_png_9patch chunk is built from those
 * divisions, and the cropped bitmap and chunk go into a NinePatchDrawable wrapped as a Glide
 * resource.
 */
package com.dalrolio.ecg.chatui.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Glide's decoder of chat bubbles from the CDN: a nine-patch PNG as drawn (a 1-pixel border whose
 * black marks on the top and left edges say where the bubble stretches) becomes a NinePatchDrawable.
 */
public class StreamNinePatchDecoder implements ResourceDecoder<InputStream, NinePatchDrawable> {
    private final Context context;

    public StreamNinePatchDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        // Accepts every stream, so registration alone decides which loads reach this decoder.
        return true;
    }

    @Override
    public Resource<NinePatchDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads the whole stream into memory first, because the bitmap is decoded from a byte
        // array.
        for (int read; (read = source.read(buffer)) != -1; ) bytes.write(buffer, 0, read);
        Bitmap drawn = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        // With fewer than 3 pixels on a side nothing is left inside the border; null tells Glide
        // this decoder produced no resource.
        if (drawn == null || drawn.getWidth() < 3 || drawn.getHeight() < 3) return null;
        // Keeps only the content inside the border: for example, a 10x8 image gives an 8x6 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawn, 1, 1, drawn.getWidth() - 2, drawn.getHeight() - 2);
        int[] xDivs = marks(drawn, true);
        int[] yDivs = marks(drawn, false);
        // The empty Rect gives the drawable zero padding.
        NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk(xDivs, yDivs), new Rect(), null);
        return new DrawableResource<NinePatchDrawable>(drawable) {
            @Override
            public Class<NinePatchDrawable> getResourceClass() {
                return NinePatchDrawable.class;
            }

            @Override
            public int getSize() {
                // Reports the cropped bitmap's byte count as the cache size of this resource.
                return bitmap.getByteCount();
            }

            @Override
            public void recycle() {
            }
        };
    }

    /** The start and end of each run of black marks on the top row (x) or left column (y), inside the border. */
    private static int[] marks(Bitmap drawn, boolean top) {
        // Counts only pixels inside the border, so division values are offsets into the cropped
        // bitmap.
        int length = (top ? drawn.getWidth() : drawn.getHeight()) - 2;
        // One slot per pixel plus one for a closing edge covers the most toggles possible.
        int[] divs = new int[length + 1];
        int count = 0;
        boolean inside = false;
        for (int i = 0; i < length; i++) {
            int pixel = top ? drawn.getPixel(i + 1, 0) : drawn.getPixel(0, i + 1);
            // Only fully opaque pure black counts; dark grey or semi-transparent black ends a run.
            boolean black = pixel == 0xFF000000;
            // Records an index on every change between black and not black. For example, a 6-pixel
            // edge black at 2 and 3 gives {2, 4}.
            if (black != inside) {
                divs[count++] = i;
                inside = black;
            }
        }
        // A run that reaches the far edge is closed at length, so the count is always even.
        if (inside) divs[count++] = length;
        // An edge with no marks stretches over its whole length.
        if (count == 0) return new int[]{0, length};
        int[] result = new int[count];
        System.arraycopy(divs, 0, result, 0, count);
        return result;
    }

    /** The nine-patch chunk Android reads (Res_png_9patch): the stretch divisions, no padding, colours unset. */
    private static byte[] chunk(int[] xDivs, int[] yDivs) {
        // One colour slot per region: divisions {2,4} on both axes give 3 × 3 = 9.
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        // A 32-byte header followed by one int per x division, y division and colour.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
        // Header bytes: the deserialized flag, then the x, y and colour counts, each cast to a
        // byte, so each count must stay below 256.
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        // The x and y division offset fields, left 0.
        chunk.putInt(0).putInt(0);
        // The left, right, top and bottom padding, all 0.
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        // The colours offset field, left 0.
        chunk.putInt(0);
        for (int x : xDivs) chunk.putInt(x);
        for (int y : yDivs) chunk.putInt(y);
        for (int i = 0; i < colors; i++) chunk.putInt(1);
        return chunk.array();
    }
}
