/*
 * Holds an invoice id, an order id and a paid flag. Equality covers all three fields, and the hash
 * code is built from the same fields, so equal objects hash alike.
 */
package ru.vk.store.sdk.lib.payment.info.aidl.model;

import java.util.Objects;

public final class PaymentInfo {
    public final String invoiceId;
    public final boolean isPaid;
    public final String orderId;

    /**
     * The constructor takes orderId before isPaid, which differs from the field order, so callers
     * passing arguments by position must follow this signature.
     */
    public PaymentInfo(String invoiceId, String orderId, boolean isPaid) {
        this.invoiceId = invoiceId;
        this.orderId = orderId;
        this.isPaid = isPaid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentInfo)) {
            return false;
        }
        PaymentInfo paymentInfo = (PaymentInfo) obj;
        if (this.isPaid != paymentInfo.isPaid || !this.invoiceId.equals(paymentInfo.invoiceId) || !this.orderId.equals(paymentInfo.orderId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.invoiceId, this.orderId, this.isPaid);
    }
}
