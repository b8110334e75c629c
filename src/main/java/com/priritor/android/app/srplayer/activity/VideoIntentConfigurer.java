/*
 * Singleton one-argument function that replaces all of an Intent's flags with
 * FLAG_ACTIVITY_CLEAR_TOP and returns Unit; LaunchActivity applies it before starting VideoPlayer,
 * and an argument that is not an Intent throws ClassCastException.
 */
package com.priritor.android.app.srplayer.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;

final class VideoIntentConfigurer extends Lambda implements Function1 {

    public static final VideoIntentConfigurer INSTANCE = new VideoIntentConfigurer();

    VideoIntentConfigurer() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        applyClearTop((Intent) value);
        return Unit.INSTANCE;
    }

    public final void applyClearTop(Intent receiver) {
        receiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
