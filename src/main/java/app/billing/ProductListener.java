package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Callback receiving a billing result and a raw list of purchases.
 */
public interface ProductListener {
  /**
   * Called to notify that an operation has completed.
   *
   * @param billingResult The final result of the operation.
   * @param purchases The list delivered with the result.
   */
  void onResponse(BillingResult billingResult, List purchases);
}
