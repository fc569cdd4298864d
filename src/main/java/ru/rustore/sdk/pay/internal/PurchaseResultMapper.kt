/*
 * Turns a domain purchase result into the public result type. A success becomes a
 * ProductPurchaseResult. A cancellation or a failure is thrown as the matching payment exception,
 * carrying the ids from the result. Any other subtype is reported with the logging tag and then
 * thrown as a common payment exception.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseCancelled
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseFailed
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseSuccess
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchaseResultMapper(private val holder: PayComponent) : (PurchaseResult) -> ProductPurchaseResult {
    override fun invoke(result: PurchaseResult): ProductPurchaseResult {
        // Only the success branch returns a value. Every other branch throws, so callers receive
        // failures as exceptions.
        return when (result) {
            is PurchaseSuccess -> {
                val purchase = result.productPurchase
                with(purchase) {
                    ProductPurchaseResult(
                        purchaseId,
                        orderId,
                        invoiceId,
                        productId,
                        productType,
                        purchaseType,
                        quantityHolder.quantity,
                        purchaseState
                    )
                }
            }
            is PurchaseCancelled -> throw RuStorePaymentException.ProductPurchaseCancelled(
                result.purchaseId,
                result.orderId,
                result.productId
            )
            is PurchaseFailed -> throw RuStorePaymentException.ProductPurchaseException(
                result.orderId,
                result.purchaseId,
                result.productId,
                result.invoiceId,
                result.quantity,
                result.purchaseType,
                result.consumed,
                result.productType,
                result.cause
            )
            else -> {
                // The message names the runtime class. An unexpected subclass Foo gives "Incorrect
                // type of purchase result: Foo".
                val ex = RuStorePaymentException.RuStorePaymentCommonException(
                    "Incorrect type of purchase result: ${result::class.java.simpleName}"
                )
                // The same exception instance is passed here with the tag and then thrown, so the
                // report and the caller see one object.
                ru.ok.tracer.lite.crash.report.b.a(holder.logging.tag, ex)
                throw ex
            }
        }
    }
}
