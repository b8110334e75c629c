package com.priritor.android.app.srplayer.view;

import kotlin.Metadata;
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

@Metadata(d1 = {"\u00002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0012\n\u0002\u0018\u0002\n\u0002\b\u000b\n\u0002\u0010\u0002\n\u0002\b\f\u0018\0 42\u00020\u0001:\u00014B\u000f\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004B\u0017\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007B\u001f\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\b\u001a\u00020\u0006\u0012\u0006\u0010\t\u001a\u00020\n\u00a2\u0006\u0002\u0010\u000bJ\u0006\u0010(\u001a\u00020)J\u0006\u0010*\u001a\u00020)J\u0018\u0010+\u001a\u00020)2\u0006\u0010,\u001a\u00020\n2\u0006\u0010-\u001a\u00020\nH\u0014J\u0018\u0010.\u001a\u00020\n2\u0006\u0010/\u001a\u00020\n2\u0006\u00100\u001a\u00020\nH\u0002J\u0016\u00101\u001a\u00020)2\u0006\u00102\u001a\u00020\n2\u0006\u00103\u001a\u00020\nR\u001a\u0010\f\u001a\u00020\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\r\u0010\u000e\"\u0004\b\u000f\u0010\u0010R\u001a\u0010\u0011\u001a\u00020\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0012\u0010\u000e\"\u0004\b\u0013\u0010\u0010R\u001a\u0010\u0014\u001a\u00020\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0015\u0010\u000e\"\u0004\b\u0016\u0010\u0010R\u001a\u0010\u0017\u001a\u00020\nX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0018\u0010\u000e\"\u0004\b\u0019\u0010\u0010R\u000e\u0010\u001a\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001b\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u001c\u001a\u0004\u0018\u00010\u001dX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001e\u001a\u00020\nX\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u001f\u001a\u00020\nX\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010 \u001a\u00020\nX\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010!\u001a\u00020\nX\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\"\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010#\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010$\u001a\u00020\n8BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b%\u0010\u000eR\u0014\u0010&\u001a\u00020\n8BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b'\u0010\u000e\u00a8\u00065"}, d2 = {"Lcom/priritor/android/app/srplayer/view/CustomSurfaceView;", "Landroid/view/SurfaceView;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "attr", "Landroid/util/AttributeSet;", "(Landroid/content/Context;Landroid/util/AttributeSet;)V", "attrs", "defStyleAttr", "", "(Landroid/content/Context;Landroid/util/AttributeSet;I)V", "displayHeight", "getDisplayHeight", "()I", "setDisplayHeight", "(I)V", "displayWidth", "getDisplayWidth", "setDisplayWidth", "drawLeft", "getDrawLeft", "setDrawLeft", "drawTop", "getDrawTop", "setDrawTop", "mDisplayHeight", "mDisplayWidth", "mPlayerActivity", "Lcom/priritor/android/app/srplayer/player/VideoPlayer;", "mStatus", "mVideoCurrentFrame", "mVideoDuration", "mVideoFR", "mVideoHeight", "mVideoWidth", "videoHeight", "getVideoHeight", "videoWidth", "getVideoWidth", "calVideoScaling", "", "initVideoView", "onMeasure", "widthMeasureSpec", "heightMeasureSpec", "resolveAdjustedSize", "desiredSize", "measureSpec", "setVideoDim", "width", "height", "Companion", "SR_Player_Ads_Kotlin_adsRelease"})
public final class CustomSurfaceView extends SurfaceView {
    public static final CustomSurfaceView.Companion companion = new CustomSurfaceView.Companion(null);
    private static String TAG = "CustomSurfaceView";
    private int defaultVideoWidth;
    private int defaultVideoHeight;
    private int drawTop;
    private int drawLeft;
    private int drawWidth;
    private int drawHeight;
    private int displayWidth = 1;
    private int displayHeight = 1;
    private VideoPlayer playerActivity;
    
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
    
    @Metadata(d1 = {"\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u001a\u0010\u0003\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\b\u00a8\u0006\t"}, d2 = {"Lcom/priritor/android/app/srplayer/view/CustomSurfaceView$Companion;", "", "()V", "TAG", "", "getTAG", "()Ljava/lang/String;", "setTAG", "(Ljava/lang/String;)V", "SR_Player_Ads_Kotlin_adsRelease"})
    public static final class Companion {
        
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
