/*
 * Builds a small tappable lock panel that aligns to its parent's right edge, holds one unlock icon
 * and starts hidden; show and hide only toggle its visibility. A tap unlocks the player through
 * the activity's main view and then shows the controller with the default timeout. The constructor
 * context must be a VideoPlayer, because the cast fails otherwise and every resource and the click
 * target come from it.
 */
package com.priritor.android.app.srplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.util2.AppUtil;

public final class PlayerLockView extends RelativeLayout {
    private ImageView mLockIcon;
    private final VideoPlayer mPlayerActivity;
    
    private final void initView() {
        // Clears the children before adding the icon, so the panel holds exactly one icon.
        removeAllViews();
        addLockIcon();
        setBackgroundDrawable(mPlayerActivity.getResources().getDrawable(R.drawable.selector_ctrl_btn_bg));
        setOnClickListener();
        setVisibility(View.GONE);
    }
    
    private final void addLockIcon() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Sets this panel's own layout params, not the icon's; this is what right-aligns the panel
        // inside a RelativeLayout parent.
        setLayoutParams(params);
        this.mLockIcon = new ImageView(mPlayerActivity);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // All four margins use the same value 10, passed through AppUtil.dpToPx with the activity.
        iconParams.leftMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.rightMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.topMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        iconParams.bottomMargin = AppUtil.INSTANCE.dpToPx(mPlayerActivity, 10L);
        if (this.mLockIcon != null) {
            this.mLockIcon.setLayoutParams(iconParams);
        }
        if (this.mLockIcon != null) {
            this.mLockIcon.setImageDrawable(mPlayerActivity.getResources().getDrawable(R.drawable.ic_unlock));
        }
        addView(this.mLockIcon);
    }
    
    private final void setOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Does nothing when the main view is absent, so a tap before it exists is ignored.
                if (mPlayerActivity.getPlayerMainView() != null) {
                    mPlayerActivity.getPlayerMainView().unLockPlayer();
                    mPlayerActivity.getPlayerMainView().showController(PlayerMainView.defaultTimeout, true);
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
