package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Receives a billing result together with a list. */
public interface PurchaseHistoryListener {

  /**
   * Returns the records and a billing result.
   *
   * @param billingResult Data object containing the result of the operation.
   */
  void onResponse(BillingResult billingResult, List purchaseHistoryRecordList);
}
