package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Receives a billing result together with a list.
 */
public interface SkuDetailsListener {
  /**
   * Called with the result of the operation.
   *
   * @param billingResult The result of the completed billing task.
   * @param skuDetailsList The list delivered with the result.
   */
  void onResponse(BillingResult billingResult, List skuDetailsList);
}
