/*
 * Gives each purchase status a fixed case number from 1 to 5, stored at the status's ordinal, so
 * code can switch on a plain int looked up here instead of on the enum. The table is filled once,
 * in the static block, when the class loads.
 */
package com.priritor.android.app.srplayer.player;

import kotlin.Metadata;

import com.priritor.android.app.srplayer.ads.remove.IAPController;

// Maps purchase result ordinals to switch case numbers
@Metadata
public final class PurchaseStatusMap {
    /**
     * One slot per status; a status not assigned below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult = new int[IAPController.PurchaseStatus.values().length];

    static {
        $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult[IAPController.PurchaseStatus.ALREADY_PURCHASED.ordinal()] = 1;
        $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult[IAPController.PurchaseStatus.NOT_PURCHASED.ordinal()] = 2;
        $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult[IAPController.PurchaseStatus.PURCHASE_SUCCESSFUL.ordinal()] = 3;
        $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult[IAPController.PurchaseStatus.NOT_SUPPORTED.ordinal()] = 4;
        $SwitchMap$com$priritor$android$app$srplayer$billing$helper$BillingHelper$PurchaseResult[IAPController.PurchaseStatus.ERROR.ordinal()] = 5;
    }
}
