package app.billing;

import com.android.billingclient.api.d_2;

import java.util.List;

/** Holds a billing result and a list. */
public final class PurchasesResult {

  private final List purchases;
  private final d_2 billingResult;

  /**
   * Stores both references as given. The list is neither copied nor checked for null.
   */
  public PurchasesResult(
      d_2 billingResult,
      List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  public d_2 getBillingResult() {
    return billingResult;
  }

  public List getPurchases() {
    return purchases;
  }
}
