package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Receives the result of a billing operation.
 */
public interface ProductDetailsListener {

  /**
   * Called with the result of the operation.
   *
   * @param billingResult The result of the completed billing task.
   */
  void onProductDetailsResponse(BillingResult billingResult);
}
