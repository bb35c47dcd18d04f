/*
 * Pairs a BillingResult with the list delivered alongside it; the constructor stores both
 * references as given, with no null check, and the getters return them unchanged.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Holds a billing result and a list. */
public final class PurchasesResult {

  private final List purchases;
  private final BillingResult billingResult;

  public PurchasesResult(
      BillingResult billingResult,
      List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  public BillingResult getBillingResult() {
    return billingResult;
  }

  public List getPurchases() {
    return purchases;
  }
}
