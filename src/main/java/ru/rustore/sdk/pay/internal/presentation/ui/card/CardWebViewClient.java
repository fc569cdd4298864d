/*
 * Drives the card-payment WebView for two host screens, chosen by kind. Kind 0 casts the fragment
 * to NewCardPaymentFragment and any other value casts it to CardSheetFragment, so the kind passed
 * in must match the fragment's real class or every callback fails with a ClassCastException. On
 * each page start it injects a message-forwarding script and shows the progress indicator, and on
 * finish it hides the indicator. Every URL the page navigates to goes to a CardPaymentHandler, and
 * load errors send the user to an error route.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.card;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.v;

import java.util.ArrayList;

import ru.rustore.sdk.pay.internal.presentation.navigation.Navigator;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPaymentComponents;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPaymentHandler;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPaymentIdleState;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPaymentViewModel;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardSheetViewModel;
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase;
import ru.rustore.sdk.pay.model.RuStorePaymentException;

public final class CardWebViewClient extends WebViewClient {
    /**
     * Picks the branch in every callback: 0 for NewCardPaymentFragment, anything else for
     * CardSheetFragment.
     */
    public final int kind;
    /**
     * The view that onPageStarted injects its script into; it is used instead of the callback's
     * own WebView parameter.
     */
    public final WebView webView;
    /**
     * Host fragment, cast according to kind in every callback to reach its views and view model.
     */
    public final v fragment;

    public CardWebViewClient(WebView webView, v vVar, int i2) {
        this.kind = i2;
        this.webView = webView;
        this.fragment = vVar;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (kind) {
            case 0: {
                super.onPageFinished(webView, str);
                NewCardPaymentFragment cardPaymentFragment = (NewCardPaymentFragment) fragment;
                View sdkPayOutputWebView = cardPaymentFragment.webView;
                // The loader is hidden (8 is View.GONE) only while the web view is shown (0 is
                // View.VISIBLE); if the web view is hidden or absent, the loader keeps its current
                // visibility.
                if (sdkPayOutputWebView != null && sdkPayOutputWebView.getVisibility() == 0) {
                    View sdkPayCardPaymentLoader = cardPaymentFragment.progressIndicator;
                    if (sdkPayCardPaymentLoader != null) {
                        sdkPayCardPaymentLoader.setVisibility(8);
                    }
                }
                break;
            }
            default: {
                super.onPageFinished(webView, str);
                CardSheetFragment bottomSheetCardPaymentFragment = (CardSheetFragment) fragment;
                View sdkPayOutputWebView = bottomSheetCardPaymentFragment.webView;
                // Same visibility rule as the kind 0 branch, read from the sheet fragment's views.
                if (sdkPayOutputWebView != null && sdkPayOutputWebView.getVisibility() == 0) {
                    View sdkPayCardPaymentLoader = bottomSheetCardPaymentFragment.progressIndicator;
                    if (sdkPayCardPaymentLoader != null) {
                        sdkPayCardPaymentLoader.setVisibility(8);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (kind) {
            case 0: {
                // The script is injected on every page start, so each newly loaded page registers
                // the message listener again; messages only arrive if a JavaScript interface named
                // Android is attached to the view.
                super.onPageStarted(webView, str, bitmap);
                // Forward page messages to the "Android" JavaScript bridge
                this.webView.loadUrl("javascript: window.parent.addEventListener('message',function(e){Android.postMessage(e.data)});");
                // The loader is shown for every page start, including each step of a redirect
                // chain, and hidden again in onPageFinished.
                View sdkPayCardPaymentLoader = ((NewCardPaymentFragment) fragment).progressIndicator;
                if (sdkPayCardPaymentLoader != null) {
                    sdkPayCardPaymentLoader.setVisibility(0);
                }
                break;
            }
            default: {
                super.onPageStarted(webView, str, bitmap);
                // Forward page messages to the "Android" JavaScript bridge
                this.webView.loadUrl("javascript: window.parent.addEventListener('message',function(e){Android.postMessage(e.data)});");
                View sdkPayCardPaymentLoader = ((CardSheetFragment) fragment).progressIndicator;
                if (sdkPayCardPaymentLoader != null) {
                    sdkPayCardPaymentLoader.setVisibility(0);
                }
                break;
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (kind) {
            case 0: {
                CardPaymentViewModel cardPaymentViewModel = (CardPaymentViewModel) ((NewCardPaymentFragment) fragment).viewModel.getValue();
                // If no error object is given, both parts read "null"; for example, description
                // "timeout" with code -8 gives "Error description: timeout. Error code: -8".
                String str = "Error description: " + (webResourceError != null ? webResourceError.getDescription() : null) + ". Error code: " + (webResourceError != null ? webResourceError.getErrorCode() : null);
                // Components come from the view model's dependency container, the same source
                // shouldOverrideUrlLoading uses.
                CardPaymentComponents components = (CardPaymentComponents) cardPaymentViewModel.dependencies.cardPaymentComponents.getValue();
                Navigator navigator = components.router.navigator;
                new ArrayList<>();
                new androidx.media3.extractor.ogg.j(2).b(CardPaymentIdleState.INSTANCE);
                ActivePurchase activePurchase = components.activePurchaseInteractor.repository.storage.activePurchase;
                // With an active purchase, the error route carries the product id from the product
                // repository. Without one, the missing purchase is reported to the crash reporter
                // as RuStorePayInvalidActivePurchase and the route gets a null product id, so the
                // error screen is shown in both cases.
                if (activePurchase != null) {
                    navigator.navigate(CardPaymentHandler.errorRoute(components.productInteractor.repository.product.productId, str));
                } else {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase exception = new RuStorePaymentException.RuStorePayInvalidActivePurchase("No active purchase found",
                            null, 2, null);
                    ru.ok.tracer.lite.crash.report.b.a(components.logger.crashReporter, exception);
                    navigator.navigate(CardPaymentHandler.errorRoute(null, str));
                }
                break;
            }
            default: {
                CardSheetViewModel cardSheetViewModel = (CardSheetViewModel) ((CardSheetFragment) fragment).viewModel.getValue();
                // Same message format and routing as the kind 0 branch, with the view model taken
                // from the sheet fragment.
                String str2 = "Error description: " + (webResourceError != null ? webResourceError.getDescription() : null) + ". Error code: " + (webResourceError != null ? webResourceError.getErrorCode() : null);
                CardPaymentComponents components = (CardPaymentComponents) cardSheetViewModel.dependencies.cardPaymentComponents.getValue();
                Navigator navigator = components.router.navigator;
                new ArrayList<>();
                new androidx.media3.extractor.ogg.j(2).b(CardPaymentIdleState.INSTANCE);
                ActivePurchase activePurchase = components.activePurchaseInteractor.repository.storage.activePurchase;
                if (activePurchase != null) {
                    navigator.navigate(CardPaymentHandler.errorRoute(components.productInteractor.repository.product.productId, str2));
                } else {
                    RuStorePaymentException.RuStorePayInvalidActivePurchase exception = new RuStorePaymentException.RuStorePayInvalidActivePurchase("No active purchase found",
                            null, 2, null);
                    ru.ok.tracer.lite.crash.report.b.a(components.logger.crashReporter, exception);
                    navigator.navigate(CardPaymentHandler.errorRoute(null, str2));
                }
                break;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Stays false when the request or its URL is null.
        boolean shouldOverrideUrlLoading = false;
        switch (kind) {
            case 0: {
                Uri requestUrl = webResourceRequest != null ? webResourceRequest.getUrl() : null;
                if (requestUrl != null) {
                    CardPaymentViewModel parent = (CardPaymentViewModel) ((NewCardPaymentFragment) fragment).viewModel.getValue();
                    String urlString = requestUrl.toString();
                    CardPaymentComponents components = (CardPaymentComponents) parent.dependencies.cardPaymentComponents.getValue();
                    // A new handler is built for every URL from the current components, so no
                    // handler state carries over between navigations.
                    new CardPaymentHandler(components.cardMethodData, components.cardMethodRepository, components.activePurchaseInteractor,
                            components.applicationInteractor, components.productInteractor, components.purchaseInteractor, components.router,
                            components.paymentAnalytics, components.screenAnalytics, components.logger).handleUrl(urlString);
                    // The result comes from the base class, which returns false by default, so the
                    // WebView still loads the URL after the handler has seen it.
                    shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    break;
                } else {
                    // A request without a URL goes to okio.c.k with this message instead of to the
                    // handler.
                    okio.c.k("Required value was null.");
                    break;
                }
            }
            default: {
                Uri requestUrl = webResourceRequest != null ? webResourceRequest.getUrl() : null;
                if (requestUrl != null) {
                    CardSheetViewModel parent2 = (CardSheetViewModel) ((CardSheetFragment) fragment).viewModel.getValue();
                    String urlString = requestUrl.toString();
                    CardPaymentComponents components = (CardPaymentComponents) parent2.dependencies.cardPaymentComponents.getValue();
                    new CardPaymentHandler(components.cardMethodData, components.cardMethodRepository, components.activePurchaseInteractor,
                            components.applicationInteractor, components.productInteractor, components.purchaseInteractor, components.router,
                            components.paymentAnalytics, components.screenAnalytics, components.logger).handleUrl(urlString);
                    // Same handling as the kind 0 branch, with the components taken from the sheet
                    // view model.
                    shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    break;
                } else {
                    okio.c.k("Required value was null.");
                    break;
                }
            }
        }
        return shouldOverrideUrlLoading;
    }
}
