package com.priritor.android.app.srplayer.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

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
        List parts = StringsKt.split(versionString, new String[]{"."}, false, 0);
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
