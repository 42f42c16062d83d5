/*
 * Callbacks to show or hide a loading indicator and an expiring-voucher notification.
 */
package ee.quavodex.home.view;

 public interface LoadingListener {
  public void showExpiringVoucherNotification();
  public void hideExpiringVoucherNotification();
  public void hide();
  public void show(final int i);

 }
