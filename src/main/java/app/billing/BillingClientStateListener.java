package app.billing;

import com.android.billingclient.api.d_2;

/**
 * Notifies about the status of the billing connection.
 */
public interface BillingClientStateListener {

  /**
   * Called to notify that setup is complete.
   *
   * @param billingResult {@link d_2} with the result of the setup.
   */
  void onBillingSetupFinished(d_2 billingResult);

  /**
   * Called to notify that the connection has been lost.
   */
  void onBillingServiceDisconnected();
}
