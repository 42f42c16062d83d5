/*
 * Supplies remote-config location groups as an RxJava Single, which delivers either one list or an
 * error. It also carries a shared Singleton constant.
 */
package ee.quavodex.home.view;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;

import java.util.ArrayList;
import io.reactivex.Single;

 public interface LocationGroupSource {
  // Initializing the interface also loads the singleton.
  Singleton SINGLETON = Singleton.INSTANCE;

  public Single<ArrayList<RemoteConfigLocationGroup>> getLocationGroups();

  static final class Singleton {
   static final Singleton INSTANCE = new Singleton();

   /**
    * The private constructor keeps INSTANCE as the only instance.
    */
   private Singleton() {}
  }
 }
