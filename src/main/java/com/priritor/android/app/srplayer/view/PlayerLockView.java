package com.priritor.android.app.srplayer.view;

import kotlin.Metadata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.util2.AppUtil;

@Metadata(d1 = {"\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\t\u001a\u00020\nH\u0002J\u0006\u0010\u000b\u001a\u00020\nJ\b\u0010\f\u001a\u00020\nH\u0002J\b\u0010\r\u001a\u00020\nH\u0002J\u0006\u0010\u000e\u001a\u00020\nR\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f"}, d2 = {"Lcom/priritor/android/app/srplayer/view/PlayerLockView;", "Landroid/widget/RelativeLayout;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "mLockIcon", "Landroid/widget/ImageView;", "mPlayerActivity", "Lcom/priritor/android/app/srplayer/player/VideoPlayer;", "addLockIcon", "", "hide", "initView", "setOnClickListener", "show", "SR_Player_Ads_Kotlin_adsRelease"})
public final class PlayerLockView extends RelativeLayout {
    private ImageView mLockIcon;
    private final VideoPlayer mPlayerActivity;
    
    private final void initView() {
        removeAllViews();
        addLockIcon();
        setBackgroundDrawable(mPlayerActivity.getResources().getDrawable(R.drawable.selector_ctrl_btn_bg));
        setOnClickListener();
        setVisibility(View.GONE);
    }
    
    private final void addLockIcon() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        this.mLockIcon = new ImageView(mPlayerActivity);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.leftMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.rightMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.topMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.bottomMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        ImageView lockIcon = this.mLockIcon;
        if (lockIcon != null) {
            lockIcon.setLayoutParams(iconParams);
        }
        ImageView lockIcon1 = this.mLockIcon;
        if (lockIcon1 != null) {
            lockIcon1.setImageDrawable(mPlayerActivity.getResources().getDrawable(R.drawable.ic_unlock));
        }
        addView(this.mLockIcon);
    }
    
    private final void setOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (mPlayerActivity.getPlayerMainView() != null) {
                    PlayerMainView controllerView = mPlayerActivity.getPlayerMainView();
                    if (controllerView != null) {
                        controllerView.unLockPlayer();
                    }
                    PlayerMainView controllerView1 = mPlayerActivity.getPlayerMainView();
                    if (controllerView1 != null) {
                        controllerView1.showController(PlayerMainView.defaultTimeout, true);
                    }
                }
            }
        });
    }
    
    public final void show() {
        setVisibility(View.VISIBLE);
    }
    
    public final void hide() {
        setVisibility(View.GONE);
    }
    
    public PlayerLockView(Context context) {
        super(context);
        mPlayerActivity = (VideoPlayer) context;
        initView();
    }
}
