package app.billing;

import com.android.billingclient.api.d_2;

import java.util.List;

/** Receives a billing result together with a list. */
public interface PurchaseHistoryListener {

  /**
   * Returns the records and a billing result.
   *
   * @param billingResult Data object containing the result of the operation.
   */
  void onResponse(d_2 billingResult, List purchaseHistoryRecordList);
}
