package com.priritor.android.app.srplayer.util;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

@Metadata(d1 = "\0\u001c\n\0\n\u0002\u0010\u0011\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\u001a\u0019\u0010\0\u001a\b\u0012\u0004\u0012\u00020\u00020\u00012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005\u001a\u0012\u0010\u0006\u001a\u00020\u0007*\u00020\u00042\u0006\u0010\b\u001a\u00020\u0004\u00a8\u0006\t", d2 = {"splitVersion",
        "", "", "versionString", "", "(Ljava/lang/String;)[Ljava/lang/Integer;", "isLessThen", "",
        "latestVersionString", "SR_Player_Ads_Kotlin_adsRelease"})
public final class VersionKt {
    // Compares major, minor and patch parts in turn.
    public static final boolean isLessThen(String $receiver, String latestVersionString) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(latestVersionString, "latestVersionString");
        Integer[] currentVersionParts = splitVersion($receiver);
        Integer[] latestVersionParts = splitVersion(latestVersionString);
        return currentVersionParts[0] < latestVersionParts[0] || (currentVersionParts[0].intValue() == latestVersionParts[0].intValue() && currentVersionParts[1] < latestVersionParts[1]) || (currentVersionParts[0].intValue() == latestVersionParts[0].intValue() && currentVersionParts[1].intValue() == latestVersionParts[1].intValue() && currentVersionParts[2] < latestVersionParts[2]);
    }

    // Missing parts count as 0; any other number of parts gives 0.0.0.
    public static final Integer[] splitVersion(String versionString) {
        Intrinsics.checkParameterIsNotNull(versionString, "versionString");
        List parts = StringsKt.split((CharSequence)versionString, new String[]{"."}, false, 0);
        Integer[] versionParts;
        switch (parts.size()) {
            case 1:
                versionParts = new Integer[]{parsePart((String) parts.get(0)), 0, 0};
                break;
            case 2:
                versionParts = new Integer[]{parsePart((String) parts.get(0)), parsePart((String) parts.get(1)), 0};
                break;
            case 3:
                versionParts = new Integer[]{parsePart((String) parts.get(0)), parsePart((String) parts.get(1)), parsePart((String) parts.get(2))};
                break;
            default:
                versionParts = new Integer[]{0, 0, 0};
        }

        return versionParts;
    }

    // A part counts by its leading digits ("1-beta" is 1, "" is 0).
    private static Integer parsePart(String part) {
        String digits = part.replaceFirst("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
