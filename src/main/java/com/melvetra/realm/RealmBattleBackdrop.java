/*
 * Full-size background view that shows a still image from assets, then fades in a muted, looping
 * video over it once the first frame renders. Both layers are scaled to cover the view and centred
 * horizontally, with the top fifth of the source cut off when cropTitle is set. Playback needs
 * resume() to have been called and the TextureView surface to exist, and whichever comes second
 * starts it. Pausing, surface destruction, playback errors and detaching all release the player
 * and hide the video again, so the still shows through.
 */
package com.melvetra.realm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public final class RealmBattleBackdrop extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView video;
    private final boolean cropTitle;
    private Surface surface;
    private MediaPlayer player;
    /**
     * Fallback video size used for scaling until the player reports the real one.
     */
    private int vw = 720;
    private int vh = 1280;
    /**
     * Set by resume() and cleared by pause(). start() and the prepared callback both check it.
     */
    private boolean active;

    public RealmBattleBackdrop(Context context, boolean cropTitle) {
        super(context);
        this.cropTitle = cropTitle;
        setBackgroundColor(0xFF100C0D);
        // The still recomputes its matrix whenever its size changes, because the cover scale
        // depends on the view size.
        ImageView still = new ImageView(context) {
            @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                Drawable drawable = getDrawable();
                if (drawable != null)
                    setImageMatrix(transform(width, height, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            }
        };
        still.setScaleType(ImageView.ScaleType.MATRIX);
        try (InputStream image = context.getAssets().open("realm/doom-cok-startup.png")) {
            still.setImageDrawable(Drawable.createFromStream(image, null));
        } catch (Exception ignored) { }
        addView(still, new LayoutParams(-1, -1));

        video = new TextureView(context);
        video.setOpaque(false);
        // Stays transparent until the first video frame renders, so no blank or black frame covers
        // the still.
        video.setAlpha(0f);
        video.setSurfaceTextureListener(this);
        addView(video, new LayoutParams(-1, -1));
        // Both layers are decorative, so they and their children are hidden from accessibility
        // services.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Scales to cover the view after removing the crop band, centres horizontally and shifts up
     * past the band. Example: a 1080×1920 view and 720×1280 image give crop 256, scale max(1.5,
     * 1.875) = 1.875, x offset (1080−1350)/2 = −135 and y offset −480.
     */
    private Matrix transform(int viewW, int viewH, int imageW, int imageH) {
        float crop = cropTitle ? imageH * 0.2f : 0f;
        float scale = Math.max((float) viewW / imageW, (float) viewH / (imageH - crop));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(
                (viewW - imageW * scale) / 2f,
                -crop * scale);
        return matrix;
    }

    private void resize() {
        int viewW = video.getWidth();
        int viewH = video.getHeight();
        // Before layout the view has zero size, which would divide by zero below.
        if (viewW == 0 || viewH == 0) return;
        float crop = cropTitle ? vh * 0.2f : 0f;
        float scale = Math.max((float) viewW / vw, (float) viewH / (vh - crop));
        Matrix matrix = new Matrix();
        // TextureView already stretches the frame to fill the view, so the scale is given relative
        // to the view size. With the same numbers as above, both factors are 1350/1080 = 1.25.
        matrix.setScale(vw * scale / viewW, vh * scale / viewH);
        matrix.postTranslate(
                (viewW - vw * scale) / 2f,
                -crop * scale);
        video.setTransform(matrix);
    }

    public void resume() { active = true; start(); }

    public void pause() { active = false; release(); }

    private void release() {
        video.setAlpha(0f);
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.release();
            player = null;
        }
    }

    private void start() {
        // Runs only when active, with a surface and no existing player, so repeated calls never
        // create a second player.
        if (!active || surface == null || player != null) return;
        try (AssetFileDescriptor source = getContext().getAssets().openFd("realm/doom-cok-battle.mp4")) {
            MediaPlayer created = new MediaPlayer();
            // Assigned before setup, so release() in the catch block frees a partly built player.
            player = created;
            created.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            created.setSurface(surface);
            created.setVolume(0f, 0f);
            created.setLooping(true);
            created.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                vw = width;
                vh = height;
                resize();
            });
            created.setOnPreparedListener(mediaPlayer -> {
                // Ignores a prepared callback that arrives after a pause, or after this player was
                // replaced.
                if (!active || player != mediaPlayer) return;
                resize();
                mediaPlayer.start();
            });
            created.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    video.setAlpha(1f);
                    Log.i("DoomMedia", "VIDEO_STARTED");
                }
                // Returning false leaves other info events to default handling.
                return false;
            });
            created.setOnErrorListener((mediaPlayer, what, extra) -> {
                release();
                Log.w("DoomMedia", "VIDEO_FALLBACK");
                // Returning true marks the error as handled, so MediaPlayer does not also report
                // completion.
                return true;
            });
            created.prepareAsync();
        } catch (Exception failed) {
            release();
            Log.w("DoomMedia", "VIDEO_FALLBACK");
        }
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface wraps the texture and is released again when the texture is destroyed.
        surface = new Surface(texture);
        resize();
        start();
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) { resize(); }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) { }

    @Override protected void onDetachedFromWindow() {
        // Frees the player when the view leaves the window, even if the owner never called
        // pause().
        pause();
        super.onDetachedFromWindow();
    }
}
