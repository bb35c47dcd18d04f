package app.billing;

import com.android.billingclient.api.d_2;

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
  void onResponse(d_2 billingResult, List purchases);
}
