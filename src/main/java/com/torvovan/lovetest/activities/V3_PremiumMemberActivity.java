/*
 * Shows the premium status screen and loads localised prices for one in-app product and one
 * subscription through the billing library. LoveTestApp.premiumUser picks the card: 0 shows the
 * lifetime card, 1 shows the subscription card with a manage button, and any other value opens the
 * subscription screen. Purchases reported to purchasesListener are turned into EventBus events.
 * This activity handles those events while started: a proceeded event sets up a syncing dialog,
 * and a synced event dismisses it and finishes the screen. Static accessors let the anonymous
 * billing callbacks reach the activity's fields.
 */
package com.torvovan.lovetest.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.appbar.MaterialToolbar;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.SubscriptionProceededEvent;
import com.torvovan.lovetest.api.events.SubscriptionSyncedEvent;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_PremiumMemberActivity extends AppCompatActivity {
    /**
     * Built in onCreate and shared by the reconnect logic, the product queries and purchase
     * acknowledgement.
     */
    public BillingClient billingClient;

    /** Product details */
    public ProductDetails[] productDetails = new ProductDetails[2];
    /**
     * Set by the one-time product query to the same object stored in productDetails[0].
     */
    public ProductDetails oneTimeProduct;

    /** The views */
    public MaterialToolbar toolbar;

    public AppCompatTextView subTitle;

    public CardView premiumCard1;
    public CardView premiumCard2;

    public TextView priceTag1;
    public AppCompatTextView priceTag2;

    public AppCompatButton manageSubscriptionButton;

    public LoadingDialog loadingDialog;

    /**
     * acknowledge listener
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {
        // Posts the synced event when the acknowledge call returns; the billing result is not
        // inspected.
        EventBus.getDefault().post(new SubscriptionSyncedEvent(true));
    };

    /**
     * Purchase listener
     */
    public PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
        // A null list posts nothing. Only purchases in the PURCHASED state are handled, so pending
        // ones produce no event.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Posted before acknowledging, so the syncing dialog is set up before the
                    // synced event closes the screen.
                    EventBus.getDefault().post(new SubscriptionProceededEvent(true));

                    if (!purchase.isAcknowledged()) {
                        // Acknowledging uses the purchase token. An already acknowledged purchase
                        // skips the call and is reported as synced straight away.
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    } else {
                        // the purchase has already been acknowledged.
                        EventBus.getDefault().post(new SubscriptionSyncedEvent(true));
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_fragment_premium_member);

        toolbar = findViewById(R.id.toolbar);
        subTitle = findViewById(R.id.sub_title);

        premiumCard1 = findViewById(R.id.premium_card_1);
        premiumCard2 = findViewById(R.id.premium_card_2);

        priceTag1 = findViewById(R.id.price_tag_1);
        priceTag2 = findViewById(R.id.price_tag_2);

        manageSubscriptionButton = findViewById(R.id.manage_subscription);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // 0 means lifetime premium, 1 means subscriber. The manage button appears only for
        // subscribers.
        if (LoveTestApp.premiumUser == 0) {
            premiumCard1.setVisibility(View.VISIBLE);
            premiumCard2.setVisibility(View.GONE);

            subTitle.setText(getString(R.string.premium_member_life_title));

            manageSubscriptionButton.setVisibility(View.GONE);
        } else if (LoveTestApp.premiumUser == 1) {
            premiumCard1.setVisibility(View.GONE);
            premiumCard2.setVisibility(View.VISIBLE);

            subTitle.setText(getString(R.string.premium_member_subs_title));

            manageSubscriptionButton.setVisibility(View.VISIBLE);
        } else {
            // Opens the subscription screen on top; this activity keeps running and still sets up
            // billing below.
            Intent intent = new Intent(this, V3_SubscriptionActivity.class);
            startActivity(intent);
        }

        manageSubscriptionButton.setOnClickListener(this::onManageSubscriptionClick);

        // Purchase updates from this client go to purchasesListener.
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        // Requests details of the single in-app (one-time) product.
        final QueryProductDetailsParams oneTimeParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        Collections.singletonList(
                                QueryProductDetailsParams
                                        .Product
                                        .newBuilder()
                                        .setProductId("0_prod")
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )
                ).build();

        // Requests details of the single subscription product.
        final QueryProductDetailsParams subsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        Collections.singletonList(
                                QueryProductDetailsParams
                                        .Product
                                        .newBuilder()
                                        .setProductId("1_prod")
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                        )
                ).build();

        // Establish connection to billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect when the billing service disconnects
                getBillingClient(V3_PremiumMemberActivity.this).startConnection(this);
            }

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Prices are queried only after setup succeeds; on failure the price tags keep
                // their layout text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // getting one time product details
                    getBillingClient(V3_PremiumMemberActivity.this).queryProductDetailsAsync(oneTimeParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            // Each returned entry overwrites slot 0 and the first price tag, so
                            // the last entry wins.
                            for (ProductDetails details : list) {
                                // The formatted price is already localised with its currency
                                // symbol by the billing library.
                                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();

                                getProductDetails(V3_PremiumMemberActivity.this)[0] = details;
                                setOneTimeProduct(V3_PremiumMemberActivity.this, details);
                                getPriceTag1(V3_PremiumMemberActivity.this).setText(price);
                            }
                        }
                    });

                    // getting subscription details
                    getBillingClient(V3_PremiumMemberActivity.this).queryProductDetailsAsync(subsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            for (ProductDetails details : list) {
                                // The price is taken from the first pricing phase of the first
                                // subscription offer.
                                String price = details
                                        .getSubscriptionOfferDetails().get(0)
                                        .getPricingPhases().getPricingPhaseList().get(0)
                                        .getFormattedPrice();

                                getProductDetails(V3_PremiumMemberActivity.this)[1] = details;
                                getPriceTag2(V3_PremiumMemberActivity.this).setText(price);
                            }
                        }
                    });
                }
            }
        });
    }

    private void onManageSubscriptionClick(View view) {
        try {
            // Opens the store's subscription management page for the subscription product and this
            // package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=1_prod&package=" + getPackageName()));
            startActivity(intent);

            // The screen closes only if the viewer started. If no app can handle the intent, the
            // exception is logged and the screen stays open.
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving with the home button reports RESULT_OK.
                setResult(RESULT_OK);

                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from onStart to onStop, so events posted while the screen is stopped
        // are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent errorEvent) {
        // Shows the error message as a toast and closes the loading dialog if it is open.
        Utils.makeToast(this, errorEvent.getMessage());

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionProceededEvent(SubscriptionProceededEvent event) {
        // Creates a dialog with the syncing message only if none is showing, so repeated proceeded
        // events do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this, getString(R.string.subscription_syncing));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionSyncedEvent(SubscriptionSyncedEvent event) {
        // The screen finishes whether or not the dialog was still showing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        finish();
    }

    /**
     * Assigns the field and returns the assigned value.
     */
    public static ProductDetails setOneTimeProduct(V3_PremiumMemberActivity activity, ProductDetails oneTimeProduct) {
        return activity.oneTimeProduct = oneTimeProduct;
    }

    public static AppCompatTextView getPriceTag2(V3_PremiumMemberActivity activity) {
        return activity.priceTag2;
    }

    public static TextView getPriceTag1(V3_PremiumMemberActivity activity) {
        return activity.priceTag1;
    }

    /**
     * Lets the anonymous connection listener reach the client to reconnect and query.
     */
    public static BillingClient getBillingClient(V3_PremiumMemberActivity activity) {
        return activity.billingClient;
    }

    /**
     * Returns the shared array itself, so the callbacks write into slots 0 and 1 directly.
     */
    public static ProductDetails[] getProductDetails(V3_PremiumMemberActivity activity) {
        return activity.productDetails;
    }

    public static AcknowledgePurchaseResponseListener getAcknowledgeListener(V3_PremiumMemberActivity activity) {
        return activity.acknowledgeListener;
    }
}
