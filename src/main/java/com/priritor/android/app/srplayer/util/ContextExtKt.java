package com.priritor.android.app.srplayer.util;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

@Metadata(d1 = "\0d\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\b\u001a\u000e\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003\u001a!\u0010\u0004\u001a\u00020\u00052\u0019\b\u0002\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\t\u001a5\u0010\n\u001a\u0002H\u000b\"\n\b\0\u0010\u000b\u0018\u0001*\u00020\f2\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u00a2\u0006\u0002\u0010\r\u001aD\u0010\u000e\u001a\u00020\b\"\n\b\0\u0010\u000f\u0018\u0001*\u00020\u0010*\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00152\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u001a\u0016\u0010\u0016\u001a\u00020\u0015*\u00020\u00112\b\b\u0001\u0010\u0017\u001a\u00020\u0015H\u0007\u001a\n\u0010\u0018\u001a\u00020\u0015*\u00020\u0011\u001a\n\u0010\u0019\u001a\u00020\b*\u00020\u001a\u001aQ\u0010\u001b\u001a\u00020\b\"\n\b\0\u0010\u001c\u0018\u0001*\u00020\u001a*\u00020\u00112\n\b\u0002\u0010\u0014\u001a\u0004\u0018\u00010\u00152\n\b\u0002\u0010\u001d\u001a\u0004\u0018\u00010\u00052\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u00a2\u0006\u0002\u0010\u001e\u001aH\u0010\u001f\u001a\u00020\b\"\n\b\0\u0010\u001c\u0018\u0001*\u00020\u001a*\u00020\u001a2\u0006\u0010 \u001a\u00020\u00152\n\b\u0002\u0010\u001d\u001a\u0004\u0018\u00010\u00052\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u001a4\u0010!\u001a\u00020\u0001\"\n\b\0\u0010\"\u0018\u0001*\u00020\u0011*\u00020\u00112\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u001a\n\u0010#\u001a\u00020$*\u00020%\u001a\n\u0010&\u001a\u00020'*\u00020%\u001a\f\u0010(\u001a\u0004\u0018\u00010)*\u00020%\u001a4\u0010*\u001a\u00020\b\"\n\b\0\u0010\u000f\u0018\u0001*\u00020\u0010*\u00020\u00112\u0019\b\n\u0010\u0006\u001a\u0013\u0012\u0004\u0012\u00020\u0001\u0012\u0004\u0012\u00020\b0\u0007\u00a2\u0006\u0002\b\tH\u0086\b\u001a\u0012\u0010+\u001a\u00020\b*\u00020%2\u0006\u0010,\u001a\u00020$\u001a\u0012\u0010-\u001a\u00020\b*\u00020%2\u0006\u0010.\u001a\u00020'\u001a\u0014\u0010/\u001a\u00020\b*\u00020%2\b\u00100\u001a\u0004\u0018\u00010)\u00a8\u00061", d2 = {"intentFromUrl",
        "Landroid/content/Intent;", "url", "", "newBundle", "Landroid/os/Bundle;", "init", "Lkotlin/Function1;", "",
        "Lkotlin/ExtensionFunctionType;", "newFragment", "F", "Landroid/support/v4/app/Fragment;",
        "(Lkotlin/jvm/functions/Function1;)Landroid/support/v4/app/Fragment;", "bind", "S", "Landroid/app/Service;",
        "Landroid/content/Context;", "connection", "Landroid/content/ServiceConnection;", "flags", "", "getColorCompat",
        "resId", "getStatusBarHeight", "goToPlayStore", "Landroid/app/Activity;", "launch", "A", "bundle",
        "(Landroid/content/Context;Ljava/lang/Integer;Landroid/os/Bundle;Lkotlin/jvm/functions/Function1;)V",
        "launchForResult", "requestCode", "newIntent", "C", "readBigDecimal", "Ljava/math/BigDecimal;",
        "Landroid/os/Parcel;", "readBoolean", "", "readDate", "Ljava/util/Date;", "start", "writeBigDecimal",
        "bigDecimal", "writeBoolean", "boolean", "writeDate", "date", "SR_Player_Ads_Kotlin_adsRelease"})
public final class ContextExtKt {
    public static final Bundle newBundle(Function1<? super Bundle, Unit> init) {
        Intrinsics.checkParameterIsNotNull(init, "init");
        Bundle b = new Bundle();
        init.invoke(b);
        return b;
    }
}
