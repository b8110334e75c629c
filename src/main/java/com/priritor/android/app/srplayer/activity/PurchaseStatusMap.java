/*
 * Maps each IAPController.PurchaseStatus constant, by its ordinal, to a fixed index from 1 to 5.
 * Code can then branch on a status with plain integers that stay the same even if the enum's
 * declaration order changes.
 */
package com.priritor.android.app.srplayer.activity;

import kotlin.Metadata;

import com.priritor.android.app.srplayer.ads.remove.IAPController;

@Metadata
public final class PurchaseStatusMap {
   /**
    * Sized by the enum's constant count; any constant not assigned below keeps the default value
    * 0.
    */
   public static final int[] $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus = new int[IAPController.PurchaseStatus.values().length];

   static {
      // Example: ERROR reads back as 5 whatever its ordinal, so a lookup by ordinal gives the same
      // index every time.
      $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus[IAPController.PurchaseStatus.ALREADY_PURCHASED.ordinal()] = 1;
      $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus[IAPController.PurchaseStatus.NOT_PURCHASED.ordinal()] = 2;
      $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus[IAPController.PurchaseStatus.PURCHASE_SUCCESSFUL.ordinal()] = 3;
      $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus[IAPController.PurchaseStatus.NOT_SUPPORTED.ordinal()] = 4;
      $SwitchMap$com$priritor$android$app$srplayer$ads$billing$BillingManager$PurchaseStatus[IAPController.PurchaseStatus.ERROR.ordinal()] = 5;
   }
}
