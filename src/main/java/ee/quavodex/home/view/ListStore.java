/*
 * Reads and replaces two string lists: known vouchers and the IDs of voucher alarms.
 */
package ee.quavodex.home.view;

import java.util.ArrayList;

 public interface ListStore {
  public ArrayList<String> getKnownVouchers();
  public void setKnownVouchers(ArrayList<String> arrayList);

  public ArrayList<String> getVoucherAlarmIds();
  public void setVoucherAlarmIds(ArrayList<String> arrayList);

 }
