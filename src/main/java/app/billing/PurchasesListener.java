package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Receives a billing result together with a list. */
public interface PurchasesListener {
  /**
   * Returns the billing result and the list delivered with it.
   *
   * @param billingResult A {@link BillingResult} that contains information about the result.
   * @param purchases The list delivered with the result.
   */
  void onResponse(
      BillingResult billingResult,
      List purchases);
}
