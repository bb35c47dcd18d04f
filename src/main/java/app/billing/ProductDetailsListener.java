package app.billing;

import com.android.billingclient.api.d_2;

/**
 * Receives the result of a billing operation.
 */
public interface ProductDetailsListener {

  /**
   * Called with the result of the operation.
   *
   * @param billingResult The result of the completed billing task.
   */
  void onProductDetailsResponse(d_2 billingResult);
}
