/*
 * Backs a screen holding a WebView and a progress indicator. onViewCreated looks both up and keeps
 * the Disposable built from the view model's paymentState, together with this fragment and
 * savedInstanceState. onSaveInstanceState nests the WebView's state under webViewState, and
 * onDestroyView disposes the subscription.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.card

import android.os.Bundle
import android.support.v4.media.session.h
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.gms.dynamite.f
import ru.mirilia.mds.R
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPaymentViewModel
import ru.rustore.sdk.reactive.observable.Disposable
import androidx.datastore.core.e1

internal class NewCardPaymentFragment : Fragment(R.layout.sdk_pay_purchase_with_new_card_fragment) {

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * while the views and subscription are rebuilt.
     */
    private val viewModel: CardPaymentViewModel by viewModels()

    var webView: WebView? = null
    var progressIndicator: View? = null
    private var stateSubscription: Disposable? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposal follows the view's lifetime; the call is skipped when onViewCreated never ran.
        stateSubscription?.dispose()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An empty Bundle is still stored when webView is null.
        outState.putBundle("webViewState", Bundle().also { webView?.saveState(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.payment_web_view)
        progressIndicator = view.findViewById(R.id.progress_indicator)
        // The state renderer also receives the saved instance state of the fragment.
        stateSubscription = h.G(f.r(viewModel.paymentState), null, e1(this, 21, savedInstanceState), 3)
    }
}
