/*
 * Shows whether the user holds the "full" subscription entitlement, and lets them buy, restore or
 * manage it through the shared Purchases billing instance. onCreate configures Purchases, finds
 * the views and wires the click handlers. onResume then refreshes the license manager, loads
 * customer info and loads the price, and each asynchronous callback writes into the shared view
 * fields. Purchase and restore both end by calling refreshSubscriptionStatus, so the screen
 * follows the entitlement's new state. The view fields are assigned only in onCreate, so every
 * callback depends on onCreate having run first.
 */
package com.dorronex.v3.frontend.views;

import licensing.LicenseManager;
import licensing.LicenseManagerListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.dorronex.v3.R;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import theme.ActivityTheme;

public class SubscriptionActivity extends AppCompatActivity implements LicenseManagerListener.StatusListener {

    TextView statusText;
    TextView priceText;
    LinearLayout detailsLayout;
    TextView restoreText;
    TextView expirationText;
    TextView purchaseDateText;
    /**
     * Holds the "full" entitlement read by the last refreshSubscriptionStatus; it is null when the
     * customer has no such entitlement.
     */
    EntitlementInfo entitlement;
    LicenseManager licenseManager;
    Button subscribeButton;

    private void onSubscribeClicked(View view) {
        startPurchase();
    }

    private void onRestoreClicked(View view) {
        restorePurchases2();
    }

    private void onTermsClicked(View view) {
        openUrl("https://www.vendor.example/terms");
    }

    private void onPrivacyClicked(View view) {
        openUrl("https://www.vendor.example/privacy");
    }

    private void onStoreListingClicked(View view) {
        openUrl("https://play.google.com/store/apps/details?id=com.example.app");
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks Purchases to restore past purchases. Any active entitlement, not only "full", picks the
     * "Restored" toast, while the refresh that follows looks at "full" alone.
     */
    private void restorePurchases2() {
        Toast.makeText(this, "Restoring...", Toast.LENGTH_SHORT).show();
        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                if (customerInfo.getEntitlements().getActive().isEmpty()) {
                    Toast.makeText(SubscriptionActivity.this, "No subscription to restore", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Restored subscription!", Toast.LENGTH_SHORT).show();
                }
                refreshSubscriptionStatus();
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
            }
        });
    }

    /**
     * Builds the price label from the first package of the current offering, for example a
     * formatted price plus " per " plus the lowercased period unit, such as "per month". Nothing
     * is shown when there is no current offering.
     */
    private void loadPrice() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    List<Package> packages = offerings.getCurrent().getAvailablePackages();
                    // Requires the current offering to hold at least one package, because get(0)
                    // throws on an empty list.
                    StoreProduct product = packages.get(0).getProduct();
                    String price = product.getPrice().getFormatted() + " per " + product.getPeriod().getUnit().name().toLowerCase();

                    price = price.replace(",00\u00A0", "\u00A0");
                    price = price.replace(".00\u00A0", "\u00A0");

                    priceText.setText(price);

                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
            }
        });
    }

    /**
     * Reads customer info and switches the screen between two states. With an active "full"
     * entitlement it shows the purchase and expiry details, hides the price and restore text, and
     * turns the button into "manage". Otherwise it shows the price, the restore text and the
     * expired status.
     */
    private void refreshSubscriptionStatus() {
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull final CustomerInfo customerInfo) {
                entitlement = customerInfo.getEntitlements().get("full");
                if (entitlement != null && entitlement.isActive()) {
                    Date purchaseDate = new Date(entitlement.getLatestPurchaseDate().getTime());
                    // Formats as day, abbreviated month and four-digit year in the default locale.
                    DateFormat format = new SimpleDateFormat("dd MMM yyyy");
                    purchaseDateText.setText(format.format(purchaseDate));
                    // When the entitlement has no expiration date, expirationText keeps whatever
                    // text it had before.
                    if (entitlement.getExpirationDate() != null) {
                        Date expirationDate = new Date(entitlement.getExpirationDate().getTime());
                        String text = entitlement.getWillRenew() ? format.format(expirationDate) : format.format(expirationDate);
                        expirationText.setText(text);
                    }
                    detailsLayout.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.string_v2_up_to_date);
                    restoreText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    subscribeButton.setText(R.string.string_v2_manage);

                    // Replaces the purchase listener set in onCreate, so from now on the button
                    // opens the store's management page instead of starting a purchase.
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the management URL from the customerInfo captured by this
                            // callback, so it reflects the most recent refresh.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customerInfo.getManagementURL().toString()));
                            startActivity(intent);
                        }
                    });
                } else {
                    priceText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.string_v2_sub_expired);
                    restoreText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
            }
        });
    }

    /**
     * Fetches offerings again and buys the first package of the current offering. Success and
     * failure both refresh the status, and a failure also shows the library's message. Nothing
     * happens when there is no current offering.
     */
    private void startPurchase() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    List<Package> packages = offerings.getCurrent().getAvailablePackages();
                    Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(SubscriptionActivity.this, packages.get(0)).build(), new PurchaseCallback() {
                        @Override
                        public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                            refreshSubscriptionStatus();
                        }

                        @Override
                        public void onError(@NonNull PurchasesError purchasesError, boolean b) {
                            Toast.makeText(SubscriptionActivity.this, purchasesError.getMessage(), Toast.LENGTH_SHORT).show();
                            refreshSubscriptionStatus();
                        }
                    });
                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
            }
        });
    }

    @Override
    public void onLicenseStatusChanged(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up. The decor is applied after the content exists.
        ActivityTheme.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ActivityTheme.applyDecor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        // Purchases is configured here, before any getSharedInstance call that the click handlers
        // and onResume make.
        PurchasesConfiguration purchasesConfiguration = new PurchasesConfiguration.Builder(getApplicationContext(), "goog_REPLACE_WITH_API_KEY").build();
        Purchases.configure(purchasesConfiguration);

        subscribeButton = (Button) findViewById(R.id.id_subscribe);
        subscribeButton.setOnClickListener(view -> SubscriptionActivity.this.onSubscribeClicked(view));
        // The license manager gets this activity as both context and listener. It connects once
        // here and is refreshed on each resume.
        licenseManager = new LicenseManager(this, this);
        licenseManager.connect();

        findViewById(R.id.id_restore).setOnClickListener(view -> SubscriptionActivity.this.onRestoreClicked(view));
        priceText = (TextView) findViewById(R.id.id_price);
        expirationText = (TextView) findViewById(R.id.id_expiration);
        purchaseDateText = (TextView) findViewById(R.id.id_purchase_date);
        detailsLayout = (LinearLayout) findViewById(R.id.id_details);
        statusText = (TextView) findViewById(R.id.id_subscription_status);
        restoreText = (TextView) findViewById(R.id.id_already_subscribed);
        restoreText = (TextView) findViewById(R.id.id_already_subscribed);
        findViewById(R.id.id_legal_teams).setOnClickListener(view -> SubscriptionActivity.this.onTermsClicked(view));
        findViewById(R.id.id_legal_privacy).setOnClickListener(view -> SubscriptionActivity.this.onPrivacyClicked(view));
        // The "already subscribed" text opens the store listing. Restoring is wired to id_restore
        // instead.
        restoreText.setOnClickListener(view -> SubscriptionActivity.this.onStoreListingClicked(view));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Activity activity = this;
        // For the matched menu id, navigates up to this activity's declared parent and returns
        // true to consume the event. Any other id goes to the superclass.
        switch (menuItem.getItemId()) {
            case 16908332:
                NavUtils.navigateUpFromSameTask(activity);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the purchase flow or the store shows the current
        // status and price.
        licenseManager.refresh();
        refreshSubscriptionStatus();
        loadPrice();
    }
}
