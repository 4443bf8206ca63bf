/*
 * Lets the user choose between two Play Billing products, shows their prices and starts the
 * purchase flow for the chosen one. Slot 0 is a one-time in-app product and slot 1 is a
 * subscription. onCreate connects the BillingClient, and once it is ready it queries both
 * products, filling productDetailsList and the price labels; tapping a card sets selectedProduct
 * and swaps the check and cover images. Completed purchases reach purchasesUpdatedListener, which
 * posts SubscriptionProceededEvent and then SubscriptionSyncedEvent, the second one after an
 * acknowledgement when the purchase needs one. The synced handler sets LoveTestApp.premiumUser
 * from the product id and closes the screen.
 */
package com.torvovan.lovetest.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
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

public class V3_SubscriptionActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private CardView premiumCard1, premiumCard2;
    private AppCompatImageView check1, check2, cover1, cover2;
    private TextView priceTag1;
    private AppCompatTextView priceTag2;
    private AppCompatButton subscribeButton;
    private LoadingDialog loadingDialog;

    /**
     * Slot 0 holds "0_prod" (in-app) and slot 1 holds "1_prod" (subscription); each stays null
     * until its query answers.
     */
    private ProductDetails[] productDetailsList = new ProductDetails[2];
    /**
     * Becomes "0_prod" as soon as its details arrive, so the one-time product is the default; it
     * is null before that, and startPurchase then does nothing.
     */
    private ProductDetails selectedProduct = null;

    private BillingClient billingClient;

    /**
     * Posts SubscriptionSyncedEvent once Play Billing answers the acknowledgement; billingResult
     * is not read.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            EventBus.getDefault().post(new SubscriptionSyncedEvent(true));
        }
    };

    /**
     * Receives results of launchBillingFlow; only purchases in the PURCHASED state are handled, so
     * pending ones are ignored, and a null list does nothing.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (purchases != null){
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        EventBus.getDefault().post(new SubscriptionProceededEvent(true));
                        // New purchases must be acknowledged with their token under Play Billing
                        // rules; a purchase already acknowledged goes straight to the synced
                        // event.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    acknowledgeListener);
                        }else {
                            EventBus.getDefault().post(new SubscriptionSyncedEvent(true));
                        }
                    }
                }
            }
        }
    };

    /**
     * If slot 0 has not loaded yet, selectedProduct becomes null and the subscribe button does
     * nothing.
     */
    private void selectFirstPlan(View v) {
        selectedProduct = productDetailsList[0];
        // The cover is shown on the card that is not chosen, and the filled check marks the chosen
        // one.
        cover1.setVisibility(View.INVISIBLE);
        cover2.setVisibility(View.VISIBLE);
        check1.setImageResource(R.drawable.oval_btn_bg);
        check2.setImageResource(R.drawable.action_oval_white);
    }

    /**
     * Mirror of selectFirstPlan for slot 1, with the cover and check images swapped the other way.
     */
    private void selectSecondPlan(View v) {
        selectedProduct = productDetailsList[1];
        cover2.setVisibility(View.INVISIBLE);
        cover1.setVisibility(View.VISIBLE);
        check2.setImageResource(R.drawable.oval_btn_bg);
        check1.setImageResource(R.drawable.action_oval_white);
    }

    /**
     * Builds one ProductDetailsParams for selectedProduct and opens the Play purchase sheet; the
     * outcome arrives in purchasesUpdatedListener, not here.
     */
    private void startPurchase(View v){

        if (selectedProduct != null){
            List<BillingFlowParams.ProductDetailsParams> productParams;
            // A one-time product needs no offer token; a subscription is sent with the token of
            // its first offer.
            if (selectedProduct.getOneTimePurchaseOfferDetails() != null){
                productParams = Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(selectedProduct)
                                .build()
                );
            }else {
                productParams = Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(selectedProduct)
                                .setOfferToken(selectedProduct.getSubscriptionOfferDetails()
                                        .get(0)
                                        .getOfferToken())
                                .build()
                );
            }

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productParams).build();
            billingClient.launchBillingFlow(this, params);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_fragment_freemium);

        toolbar = findViewById(R.id.toolbar);

        premiumCard1 = findViewById(R.id.premium_card_1);
        premiumCard2 = findViewById(R.id.premium_card_2);

        check1 = findViewById(R.id.check_1);
        check2 = findViewById(R.id.check_2);

        cover1 = findViewById(R.id.cover_1);
        cover2 = findViewById(R.id.cover_2);

        priceTag1 = findViewById(R.id.price_tag_1);
        priceTag2 = findViewById(R.id.price_tag_2);

        subscribeButton = findViewById(R.id.subscribe);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        premiumCard1.setOnClickListener(this::selectFirstPlan);

        premiumCard2.setOnClickListener(this::selectSecondPlan);

        subscribeButton.setOnClickListener(this::startPurchase);

        // The billing library requires pending purchases to be enabled before build().
        billingClient = BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases().build();

        // The two queries differ only in product id and type: "0_prod" as INAPP and "1_prod" as
        // SUBS.
        QueryProductDetailsParams qp0 = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("0_prod")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                .build();

        QueryProductDetailsParams qp1 =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Collections.singletonList(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("1_prod")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build()))
                        .build();

        // Both product queries run only after the connection reports OK; any other setup result
        // leaves the prices blank.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    billingClient.queryProductDetailsAsync(qp0,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    // Sets the default selection to this product; if several
                                    // details came back, the last one wins.
                                    for (ProductDetails productDetails : productDetailsList) {
                                        String t = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        V3_SubscriptionActivity.this.productDetailsList[0] = productDetails;
                                        selectedProduct = productDetails;
                                        priceTag1.setText(t);
                                    }
                                }
                            });
                    billingClient.queryProductDetailsAsync(
                            qp1,
                            new ProductDetailsResponseListener() {

                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        // The price shown is the first pricing phase of the first
                                        // offer.
                                        String t = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        V3_SubscriptionActivity.this.productDetailsList[1] = productDetails;
                                        priceTag2.setText(t);
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener, so a successful reconnect runs both queries
                // again.
                billingClient.startConnection(this);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(this, event.getMessage());
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home arrow closes the screen with RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionProceededEvent(SubscriptionProceededEvent event) {
        // A new syncing dialog is made only when none exists or none is showing, so a second
        // purchased item in the same update reuses the one on screen.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this, getString(R.string.subscription_syncing));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionSyncedEvent(SubscriptionSyncedEvent event) {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        // The premium level comes from the selected product: "0_prod" sets 0 and anything else,
        // such as "1_prod", sets 1.
        if (selectedProduct.getProductId().equals("0_prod")){
            LoveTestApp.premiumUser = 0;
        }else {
            LoveTestApp.premiumUser = 1;
        }
        // The screen closes after every synced event, whichever product it was for.
        finish();
    }
}
