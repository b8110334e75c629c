/*
 * Sizes and places a video surface inside its parent according to the player's scale mode. The
 * video size comes from the owning VideoPlayer, taken from the constructor context, and from the
 * resolution held by AppUtil. onMeasure turns that size into displayWidth and displayHeight, while
 * calVideoScaling separately works out a letterboxed drawing rectangle. setDefaultVideoSize
 * supplies the fallback size used when no resolution is selected or applied. The display and draw
 * values persist between calls and can be overwritten through their setters.
 */
package com.priritor.android.app.srplayer.view;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.player.VideoResolution;
import com.priritor.android.app.srplayer.util2.AppUtil;

public final class CustomSurfaceView extends SurfaceView {
    public static final CustomSurfaceView.Companion companion = new CustomSurfaceView.Companion(null);
    private static String TAG = "CustomSurfaceView";
    /**
     * Fallback video size returned by the size getters when no resolution is selected or applied;
     * zero until setDefaultVideoSize runs.
     */
    private int defaultVideoWidth;
    private int defaultVideoHeight;
    /**
     * Offset and size of the drawing area; the sizes are written only by calVideoScaling, the
     * offsets also by their setters.
     */
    private int drawTop;
    private int drawLeft;
    private int drawWidth;
    private int drawHeight;
    /**
     * Start at 1 so a measure pass with no usable video size yields a 1x1 view rather than 0x0.
     */
    private int displayWidth = 1;
    private int displayHeight = 1;
    private VideoPlayer playerActivity;
    
    /**
     * Applies the parent's constraint to a wanted size: AT_MOST caps it, EXACTLY replaces it, and
     * UNSPECIFIED keeps it. For example, 1280 under AT_MOST 1080 gives 1080.
     */
    private final int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case View.MeasureSpec.AT_MOST:
                desiredSize = Math.min(desiredSize, size);
                break;
            case View.MeasureSpec.EXACTLY:
                desiredSize = size;
                break;
            default:
                break;
        }
        return desiredSize;
    }
    
    /**
     * Throws if there is no player. Returns the default height unless a resolution is selected or
     * applied; in that case it reads the shared resolution at AppUtil's height index, or returns 1
     * when no resolution is set.
     */
    private final int getVideoHeight() {
        VideoPlayer player = this.playerActivity;
        if (player == null) {
            Intrinsics.throwNpe();
        }
        if (!AppUtil.INSTANCE.isResolutionSelected(player)) {
            VideoPlayer player1 = this.playerActivity;
            if (player1 == null) {
                Intrinsics.throwNpe();
            }
            if (!AppUtil.INSTANCE.isResolutionApplied(player1)) {
                return defaultVideoHeight;
            }
        }
        int height;
        if (AppUtil.INSTANCE.getVideoResolution() != null) {
            VideoResolution resolution = AppUtil.INSTANCE.getVideoResolution();
            int[] dimensions = resolution != null ? resolution.getDimensions() : null;
            if (dimensions == null) {
                Intrinsics.throwNpe();
            }
            height = dimensions[AppUtil.INSTANCE.getHeightIndex()];
        } else {
            height = 1;
        }
        return height;
    }
    
    /**
     * Same rules as getVideoHeight, reading the width index instead.
     */
    private final int getVideoWidth() {
        VideoPlayer player = this.playerActivity;
        if (player == null) {
            Intrinsics.throwNpe();
        }
        if (!AppUtil.INSTANCE.isResolutionSelected(player)) {
            VideoPlayer player1 = this.playerActivity;
            if (player1 == null) {
                Intrinsics.throwNpe();
            }
            if (!AppUtil.INSTANCE.isResolutionApplied(player1)) {
                return defaultVideoWidth;
            }
        }
        int width;
        if (AppUtil.INSTANCE.getVideoResolution() != null) {
            VideoResolution resolution = AppUtil.INSTANCE.getVideoResolution();
            int[] dimensions = resolution != null ? resolution.getDimensions() : null;
            if (dimensions == null) {
                Intrinsics.throwNpe();
            }
            width = dimensions[AppUtil.INSTANCE.getWidthIndex()];
        } else {
            width = 1;
        }
        return width;
    }
    
    /**
     * Fills the parent and centers in it; every constructor calls it.
     */
    public final void initVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        requestLayout();
    }
    
    public final void setDefaultVideoSize(int width, int height) {
        this.defaultVideoWidth = width;
        this.defaultVideoHeight = height;
    }
    
    /**
     * Fits the shared resolution inside the current view size while keeping its aspect ratio,
     * using dimensions[0] as width and dimensions[1] as height; it throws if no resolution is set.
     * The larger of the two size ratios becomes the scale and the other axis is centered. A
     * 1280x720 video in a 640x640 view gives scale 2.0, drawLeft 0, drawTop (640-360)/2 = 140,
     * drawWidth 640 and drawHeight 352.
     */
    public final void calVideoScaling() {
        VideoResolution resolution = AppUtil.INSTANCE.getVideoResolution();
        int[] dimensions = resolution != null ? resolution.getDimensions() : null;
        int width = getWidth();
        int height = getHeight();
        if (dimensions == null) {
            Intrinsics.throwNpe();
        }
        float scale;
        if ((float) dimensions[0] / width > (float) dimensions[1] / height) {
            scale = (float) dimensions[0] / width;
            drawLeft = 0;
            drawTop = (height - (int) (dimensions[1] / scale)) / 2;
        } else {
            scale = (float) dimensions[1] / height;
            drawLeft = (width - (int) (dimensions[0] / scale)) / 2;
            drawTop = 0;
        }
        // scaled size rounded down to a multiple of 16
        drawWidth = (int) (dimensions[0] / scale) / 16 * 16;
        drawHeight = (int) (dimensions[1] / scale) / 16 * 16;
    }
    
    public final int getDisplayHeight() {
        return displayHeight;
    }
    
    public final int getDisplayWidth() {
        return displayWidth;
    }
    
    public final int getDrawLeft() {
        return drawLeft;
    }
    
    public final int getDrawTop() {
        return drawTop;
    }
    
    /**
     * Video sizes come from the getters, so a missing player throws here. The previous display
     * size is kept only when both sizes are not positive. Otherwise each size is first resolved
     * against its measure spec, then adjusted by the scale mode; a null player or an unmatched
     * mode keeps the resolved sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        if (videoWidth <= 0 && videoHeight <= 0) {
            setMeasuredDimension(displayWidth, displayHeight);
        } else {
            displayWidth = resolveAdjustedSize(videoWidth, widthMeasureSpec);
            displayHeight = resolveAdjustedSize(videoHeight, heightMeasureSpec);
            VideoPlayer player = this.playerActivity;
            Integer scaleMode = player != null ? player.getScaleMode() : null;
            // Original size: a video that fits inside the resolved box is shown at its own size;
            // otherwise it is shrunk to fit, keeping its aspect ratio.
            if (scaleMode != null && scaleMode.intValue() == VideoPlayer.Companion.getScaleOriginal()) {
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth <= displayWidth && videoHeight <= displayHeight) {
                        displayWidth = videoWidth;
                        displayHeight = videoHeight;
                    } else if (displayHeight * videoWidth >= displayWidth * videoHeight) {
                        displayHeight = displayWidth * videoHeight / videoWidth;
                    } else {
                        displayWidth = displayHeight * videoWidth / videoHeight;
                    }
                }
            } else if (scaleMode != null && scaleMode.intValue() == VideoPlayer.Companion.getScaleFit()) {
                if (videoWidth > 0 && videoHeight > 0) {
                    if (displayHeight * videoWidth >= displayWidth * videoHeight) {
                        displayHeight = displayWidth * videoHeight / videoWidth;
                    } else {
                        displayWidth = displayHeight * videoWidth / videoHeight;
                    }
                }
            } else if (scaleMode != null && scaleMode.intValue() == VideoPlayer.Companion.getScaleStretch()
                    && videoWidth > 0 && videoHeight > 0) {
                // Stretch repeats the first resolution, so the box is filled without keeping the
                // aspect ratio.
                displayWidth = resolveAdjustedSize(videoWidth, widthMeasureSpec);
                displayHeight = resolveAdjustedSize(videoHeight, heightMeasureSpec);
            }
            setMeasuredDimension(displayWidth, displayHeight);
        }
    }
    
    public final void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }
    
    public final void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }
    
    public final void setDrawLeft(int drawLeft) {
        this.drawLeft = drawLeft;
    }
    
    public final void setDrawTop(int drawTop) {
        this.drawTop = drawTop;
    }
    
    /**
     * The context must be a VideoPlayer; any other context fails the cast with ClassCastException.
     */
    public CustomSurfaceView(Context context) {
        super(context);
        playerActivity = (VideoPlayer) context;
        initVideoView();
    }
    
    public CustomSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        playerActivity = (VideoPlayer) context;
        initVideoView();
    }
    
    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerActivity = (VideoPlayer) context;
        initVideoView();
    }
    
    public static final class Companion {
        
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
