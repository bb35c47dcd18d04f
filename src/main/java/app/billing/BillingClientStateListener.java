package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Notifies about the status of the billing connection.
 */
public interface BillingClientStateListener {

  /**
   * Called to notify that setup is complete.
   *
   * @param billingResult {@link BillingResult} with the result of the setup.
   */
  void onBillingSetupFinished(BillingResult billingResult);

  /**
   * Called to notify that the connection has been lost.
   */
  void onBillingServiceDisconnected();
}
