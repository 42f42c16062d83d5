package ee.quavodex.home.view;

 public interface LoadingListener {
  public void onLoadingStarted();
  public void onLoadingFinished();
  public void onLoadingFailed();
  public void onProgress(final int i);

 }
