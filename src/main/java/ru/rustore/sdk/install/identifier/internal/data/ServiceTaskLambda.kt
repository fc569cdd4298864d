/*
 * Gives one callback type whose three untyped fields are cast differently per variant. It serves
 * service results, signature-verifier setup, card payment results and purchase creation errors.
 * The creator must pair each variant with matching field types, because a mismatch only shows up
 * as a ClassCastException inside invoke. Variants 0 to 3 expect a ResultForwardingLambda, a
 * Context and a Ref holding a ServiceConnection, and IdentifierServiceBinder builds variants 0 and
 * 1.
 */
package ru.rustore.sdk.install.identifier.internal.data

import android.content.Context
import android.content.ServiceConnection
import java.io.Serializable
import java.security.PublicKey
import java.security.Signature
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.pay.internal.network.publickey.domain.PublicKeyData
import ru.rustore.sdk.pay.internal.network.signature.SignatureProvider
import ru.rustore.sdk.pay.internal.payment.domain.PaymentResult
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeStore
import ru.rustore.sdk.pay.internal.payment.type.domain.PurchasePaymentType
import ru.rustore.sdk.pay.internal.presentation.analytics.PaymentAnalytics
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardContentState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardFinalState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardPendingState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardResultCallback
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardStatusCallback
import ru.rustore.sdk.pay.internal.presentation.viewmodel.card.CardViewModel
import ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.creation.PurchaseCreationErrorEvent
import ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.creation.PurchaseCreationState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.creation.PurchaseCreationViewModel
import ru.rustore.sdk.pay.internal.product.data.ProductDataLambda
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseDomainLambda
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseInteractor
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseStatusSource
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchaseStore
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResultHandler
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.backpressure.BackpressureBuffer
import ru.rustore.sdk.reactive.core.Schedulers
import ru.rustore.sdk.reactive.observable.ObservableAdapter
import ru.rustore.sdk.reactive.observable.ObservableOperator
import ru.rustore.sdk.reactive.single.SingleEmitter

/**
 * Callback whose behaviour is selected by [variant]:
 * 0..3 forward a service result and unbind the service, 4 creates a signature verifier,
 * 5 handles a card payment result, other values handle a purchase creation error.
 */
class ServiceTaskLambda(
    val owner: Any,
    val subject: Any,
    val payload: Serializable,
    val variant: Int,
) : (Any) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any) {
        // Any variant outside 0 to 5, negative ones included, falls to the purchase creation error
        // branch.
        when (variant) {
            // This delegates to owner.invoke, so the owner's own variant decides the route: 0 or 2
            // emits the value as a success, and any other variant emits it as an error.
            0 -> {
                (owner as ResultForwardingLambda).invoke(value as String)
                // The value is forwarded before this call. The Ref's element must already hold the
                // connection, which the binder assigns before bindService; otherwise the cast of
                // null fails.
                _COROUTINE.a.D(subject as Context, (payload as Ref.ObjectRef<*>).element as ServiceConnection)
            }
            1 -> {
                (owner as ResultForwardingLambda).invoke(value as Throwable)
                _COROUTINE.a.D(subject as Context, (payload as Ref.ObjectRef<*>).element as ServiceConnection)
            }
            // Variants 2 and 3 call the emitter directly, so the owner's variant has no effect on
            // them.
            2 -> {
                (owner as ResultForwardingLambda).emitter.onSuccess(value as String)
                _COROUTINE.a.D(subject as Context, (payload as Ref.ObjectRef<*>).element as ServiceConnection)
            }
            3 -> {
                (owner as ResultForwardingLambda).emitter.onError(value as Throwable)
                _COROUTINE.a.D(subject as Context, (payload as Ref.ObjectRef<*>).element as ServiceConnection)
            }
            // Here owner is a SignatureProvider, subject the PublicKeyData, payload the signed
            // text, and value the emitter that receives the verifier.
            4 -> {
                val emitter = value as SingleEmitter<Signature>
                val provider = owner as SignatureProvider
                val publicKeyData = subject as PublicKeyData
                val data = payload as String
                // Key parsing, algorithm lookup and initVerify may each throw. A failure goes only
                // to emitter.onError, and only a fully prepared Signature reaches onSuccess.
                runCatching {
                    val key: PublicKey = provider.publicKeyParser.parse(publicKeyData)
                    val signature = Signature.getInstance("SHA256withRSA")
                    signature.initVerify(key)
                    // The text is fed as UTF-8 bytes, so "abc" adds three bytes. The emitted
                    // Signature has not verified anything yet; its receiver still calls verify
                    // with the signature bytes.
                    signature.update(data.toByteArray(Charsets.UTF_8))
                    signature
                }.onFailure { emitter.onError(it) }
                    .onSuccess { emitter.onSuccess(it) }
            }
            // Here owner is the CardViewModel, subject the PurchaseId, and payload the
            // PurchaseResultHandler, which is used only when there is no redirect URL. Both stores
            // are written before the URL check, so they are updated on either path.
            5 -> {
                val paymentResult = value as PaymentResult
                val viewModel = owner as CardViewModel
                (viewModel.dependencies.paymentTypeStore.value as PaymentTypeStore)
                    .save(PurchasePaymentType(subject as PurchaseId))
                (viewModel.dependencies.productPurchaseStore.value as ProductPurchaseStore)
                    .save(paymentResult.productInfo)
                val url: Url? = paymentResult.redirectUrl
                // With a redirect URL, the state is handled by type. A content state is replaced
                // by a copy carrying the URL, with product and user kept. A final state is set
                // again unchanged. A pending state throws NullPointerException. Any other type
                // calls okio.c.m and returns without setting state.
                if (url != null) {
                    val state = viewModel.state
                    var cardState = state.d as CardState
                    if (cardState is CardPendingState) {
                        throw NullPointerException()
                    }
                    if (cardState is CardContentState) {
                        cardState = CardContentState(url, cardState.product, cardState.user)
                    } else if (cardState !is CardFinalState) {
                        okio.c.m()
                        return
                    }
                    state.e(cardState)
                } else {
                    // Without a URL, a stream is built from PurchaseStatusSource for this purchase
                    // and wrapped step by step. The operator steps receive ProductDataLambda with
                    // mode 4 and PurchaseDomainLambda, and the io scheduler is passed before the
                    // main one.
                    val purchaseId = subject as PurchaseId
                    val resultHandler = payload as PurchaseResultHandler
                    val interactor = viewModel.dependencies.purchaseInteractor.value as PurchaseInteractor
                    val source = PurchaseStatusSource(interactor, purchaseId)
                    val observable = ObservableOperator(BackpressureBuffer(), source, 0)
                    val subscribed = androidx.appcompat.app.a.z(observable, Schedulers.io())
                    val mapped = ObservableOperator(subscribed, ProductDataLambda(5, interactor), 4)
                    val filtered = ObservableOperator(mapped, PurchaseDomainLambda(1))
                    // Both card callbacks receive the view model, but only the result callback
                    // gets resultHandler.
                    val subscription = android.support.v4.media.session.h.G(
                        _COROUTINE.a.t(ObservableAdapter(filtered), Schedulers.main()),
                        CardStatusCallback(viewModel),
                        CardResultCallback(viewModel, resultHandler),
                        2,
                    )
                    // viewModel.disposables is the only place this code keeps the subscription.
                    viewModel.disposables.add(subscription)
                }
            }
            else -> {
                // Here owner is the PurchaseCreationViewModel, subject the state to set, and
                // payload the InvoiceId. The state is set and the error event is emitted before
                // analytics is tracked.
                val error = value as Throwable
                val viewModel = owner as PurchaseCreationViewModel
                viewModel.state.e(subject as PurchaseCreationState)
                viewModel.events.emit(PurchaseCreationErrorEvent)
                val analytics = viewModel.dependencies.paymentAnalytics.value as PaymentAnalytics
                val invoiceId = payload as InvoiceId
                val message = error.message
                // The fixed keys are put after the provider's params, so they overwrite any
                // provider entry with the same name. For example, a provided invoiceId "x" becomes
                // invoiceId.value, and a null message becomes an empty string.
                val params = buildMap<String, String> {
                    putAll(analytics.paramsProvider.provide())
                    put("rustore_payment", "1")
                    put("invoiceId", invoiceId.value)
                    put("error_message", message ?: "")
                }
                analytics.tracker.track("paySheetCouponSheet.error", params)
            }
        }
    }
}
