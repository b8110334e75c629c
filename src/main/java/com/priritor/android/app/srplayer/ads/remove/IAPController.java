package com.priritor.android.app.srplayer.ads.remove;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;

import com.priritor.android.app.srplayer.application.SRPlayerApplication;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

@Metadata(d1 = "\0>\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\n\u0018\0 \u00182\u00020\u0001:\u0005\u0018\u0019\u001a\u001b\u001cB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0007\u001a\u00020\b2\b\b\u0002\u0010\t\u001a\u00020\nJ\u000e\u0010\u000b\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\rJ \u0010\u000e\u001a\u00020\b2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00102\b\u0010\u0012\u001a\u0004\u0018\u00010\u0013J\u000e\u0010\u0014\u001a\u00020\b2\u0006\u0010\u0015\u001a\u00020\u0006J\u0006\u0010\u0016\u001a\u00020\bJ\u0006\u0010\u0017\u001a\u00020\bR\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001d", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController;",
        "", "()V", "mCheckout", "Lorg/solovyev/android/checkout/ActivityCheckout;", "purchaseStatusListener",
        "Lcom/priritor/android/app/srplayer/ads/remove/IAPController$IAPStatusListener;", "buyUpgrade", "",
        "shouldClosePlayer", "", "init", "activity", "Landroid/app/Activity;", "onActivityResult", "requestCode", "",
        "resultCode", "data", "Landroid/content/Intent;", "setPurchaseStatusListener", "listener",
        "startAndLoadInventory", "stop", "Companion", "IAPStatusListener", "InventoryCallback", "PurchaseListener",
        "PurchaseStatus", "SR_Player_Ads_Kotlin_adsRelease"})
public final class IAPController {
    public static final IAPController.Companion Companion = new IAPController.Companion((DefaultConstructorMarker)null);
    private static String adFreeSku = "ad_free";
    private ActivityCheckout checkout;
    private IAPController.IAPStatusListener purchaseStatusListener;

    public static void buyUpgrade$default(IAPController controller, boolean shouldClosePlayer, int mask, Object handler) {
        // Bit 0 of the mask means shouldClosePlayer was left at its default.
        if ((mask & 1) != 0) {
            shouldClosePlayer = false;
        }

        controller.buyUpgrade(shouldClosePlayer);
    }

    public static final String access$getAdFreeSku$cp() {
        return adFreeSku;
    }

    public final void startAndLoadInventory() {
        ActivityCheckout checkout = this.checkout;
        if (checkout != null) {
            checkout.start();
        }

        checkout = this.checkout;
        if (checkout != null) {
            checkout.loadInventory(Inventory.Request.create().loadAllPurchases(), (Inventory.Callback)(new IAPController.InventoryCallback()));
        }

    }

    public final void stop() {
        if (this.checkout != null) {
            this.checkout.stop();
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityCheckout checkout = this.checkout;
        if (checkout != null) {
            checkout.onActivityResult(requestCode, resultCode, data);
        }

    }

    public final void init(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ActivityCheckout mCheckout = Checkout.forActivity(activity, SRPlayerApplication.Companion.get(activity).getBilling());
        this.checkout = mCheckout;
    }

    public final void setPurchaseStatusListener(IAPController.IAPStatusListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.purchaseStatusListener = listener;
    }

    public final void buyUpgrade(boolean shouldClosePlayer) {
        ActivityCheckout checkout = this.checkout;
        if (checkout != null) {
            checkout.startPurchaseFlow("inapp", IAPController.Companion.getPRODUCT_AD_FREE(), null, (RequestListener)(new IAPController.PurchaseListener(shouldClosePlayer)));
        }

    }

    public static final IAPController.IAPStatusListener access$getPurchaseStatusListener$p(IAPController $this) {
        return $this.purchaseStatusListener;
    }

    @Metadata(d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0006\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0082\u0004\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u0018\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\u0010\u0010\u0010\u001a\u00020\u000b2\u0006\u0010\u0011\u001a\u00020\u0002H\u0016R\u001a\u0010\u0003\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\t\u00a8\u0006\u0012", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController$PurchaseListener;",
            "Lorg/solovyev/android/checkout/EmptyRequestListener;", "Lorg/solovyev/android/checkout/Purchase;",
            "shouldClosePlayer", "", "(Lcom/priritor/android/app/srplayer/ads/remove/IAPController;Z)V",
            "getShouldClosePlayer", "()Z", "setShouldClosePlayer", "(Z)V", "onError", "", "response", "", "e",
            "Ljava/lang/Exception;", "onSuccess", "purchase", "SR_Player_Ads_Kotlin_adsRelease"})
    private final class PurchaseListener extends EmptyRequestListener<Purchase> {
        private boolean shouldClosePlayer;

        public PurchaseListener(boolean shouldClosePlayer) {
            this.shouldClosePlayer = shouldClosePlayer;
        }

        @Override
        public void onError(int response, Exception e) {
            Intrinsics.checkParameterIsNotNull(e, "e");
            super.onError(response, e);
            IAPController.IAPStatusListener listener = IAPController.access$getPurchaseStatusListener$p(IAPController.this);
            if (listener != null) {
                listener.onPurchaseStatus(IAPController.PurchaseStatus.ERROR, this.shouldClosePlayer);
            }

        }

        @Override
        public void onSuccess(Purchase purchase) {
            Intrinsics.checkParameterIsNotNull(purchase, "purchase");
            IAPController.IAPStatusListener listener = IAPController.access$getPurchaseStatusListener$p(IAPController.this);
            if (listener != null) {
                listener.onPurchaseStatus(IAPController.PurchaseStatus.PURCHASE_SUCCESSFUL, this.shouldClosePlayer);
            }

        }
    }

    @Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0082\u0004\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController$InventoryCallback;",
            "Lorg/solovyev/android/checkout/Inventory$Callback;",
            "(Lcom/priritor/android/app/srplayer/ads/remove/IAPController;)V", "onLoaded", "", "products",
            "Lorg/solovyev/android/checkout/Inventory$Products;", "SR_Player_Ads_Kotlin_adsRelease"})
    private final class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
            Intrinsics.checkParameterIsNotNull(products, "products");
            Inventory.Product product = products.get("inapp");
            if (!product.supported) {
                IAPController.IAPStatusListener listener = IAPController.access$getPurchaseStatusListener$p(IAPController.this);
                if (listener != null) {
                    IAPController.IAPStatusListener.DefaultImpls.onPurchaseStatus$default(listener, IAPController.PurchaseStatus.NOT_SUPPORTED, false, 2, null);
                }
            } else {
                IAPController.IAPStatusListener listener = IAPController.access$getPurchaseStatusListener$p(IAPController.this);
                if (listener != null) {
                    IAPController.IAPStatusListener.DefaultImpls.onPurchaseStatus$default(listener, product.isPurchased(IAPController.Companion.getPRODUCT_AD_FREE()) ? IAPController.PurchaseStatus.ALREADY_PURCHASED : IAPController.PurchaseStatus.NOT_PURCHASED, false, 2, null);
                }
            }

        }
    }

    @Metadata(d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\bf\u0018\u00002\u00020\u0001J\u001a\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\b\b\u0002\u0010\u0006\u001a\u00020\u0007H&\u00a8\u0006\b", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController$IAPStatusListener;",
            "", "onPurchaseStatus", "", "purchaseStatus",
            "Lcom/priritor/android/app/srplayer/ads/remove/IAPController$PurchaseStatus;", "shouldClosePlayer", "",
            "SR_Player_Ads_Kotlin_adsRelease"})
    public interface IAPStatusListener {
        void onPurchaseStatus(IAPController.PurchaseStatus purchaseStatus, boolean shouldClosePlayer);

        @Metadata
        public static final class DefaultImpls {
            public static void onPurchaseStatus$default(IAPController.IAPStatusListener listener, IAPController.PurchaseStatus purchaseStatus, boolean shouldClosePlayer, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onPurchaseStatus");
                } else {
                    // Bit 1 of the mask means shouldClosePlayer was left at its default.
                    if ((mask & 2) != 0) {
                        shouldClosePlayer = false;
                    }

                    listener.onPurchaseStatus(purchaseStatus, shouldClosePlayer);
                }
            }
        }
    }

    @Metadata(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController$Companion;",
            "", "()V", "PRODUCT_AD_FREE", "", "getPRODUCT_AD_FREE", "()Ljava/lang/String;",
            "SR_Player_Ads_Kotlin_adsRelease"})
    public static final class Companion {
        private Companion() {
        }

        public final String getPRODUCT_AD_FREE() {
            return IAPController.access$getAdFreeSku$cp();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u0007\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005j\u0002\b\u0006j\u0002\b\u0007\u00a8\u0006\b", d2 = {"Lcom/priritor/android/app/srplayer/ads/remove/IAPController$PurchaseStatus;",
            "", "(Ljava/lang/String;I)V", "ALREADY_PURCHASED", "NOT_PURCHASED", "PURCHASE_SUCCESSFUL", "NOT_SUPPORTED",
            "ERROR", "SR_Player_Ads_Kotlin_adsRelease"})
    public static enum PurchaseStatus {
        ALREADY_PURCHASED,
        NOT_PURCHASED,
        PURCHASE_SUCCESSFUL,
        NOT_SUPPORTED,
        ERROR;

        private PurchaseStatus() {
        }
    }
}
