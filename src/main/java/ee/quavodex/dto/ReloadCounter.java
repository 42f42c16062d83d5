/*
 * Tracks completion of a known number of reload operations, counting successes and failures until
 * their sum reaches the total. A success counts only when the reported area matches the area
 * currently held by the data manager singleton, so callbacks for another area are logged and
 * ignored. Every method locks on the class object, which serializes access across all counter
 * instances, not just this one.
 */
package ee.quavodex.dto;

import android.content.Context;

import ee.quavodex.data.ApolloDataManager;

import app.logging.Logger;

import java.io.Serializable;

public class ReloadCounter implements Serializable {
  private static final long serialVersionUID = -1958222070121808357L;

  private int total;
  private int success = 0;
  private int fail = 0;

  public ReloadCounter(int total) {
    this.total = total;
  }

  private long getTargetAreaId(Context ctx) {
    return ApolloDataManager.getInstance(ctx).getAreaId();
  }

  public boolean isDone() {
    synchronized (ReloadCounter.class) {
      // Example: total 3, success 2 and fail 1 make the counter done but not successful; ignored
      // mismatched callbacks add to neither count, so they can keep isDone false.
      Boolean isDone = (success + fail >= total);
      Logger.forObject(this).debug("isDone - success: " + success + ", fail: " + fail + ", total: " + total + ", isDone: " + isDone);
      return isDone;
    }

  }

  public boolean isSuccess() {
    synchronized (ReloadCounter.class) {
      final boolean successful = isDone() && success >= total;
      Logger.forObject(this).debug("isSuccess - successful: " + successful);
      return successful;
    }
  }

  public void markReloadFailed() {
    synchronized (ReloadCounter.class) {
      Logger.forObject(this).debug("markReloadFailed");
      fail++;
    }
  }

  public void markReloaded(Context ctx, long areaId) {
    synchronized (ReloadCounter.class) {
      final long targetAreaId = getTargetAreaId(ctx);
      Logger.forObject(this).debug("markReloaded - try for: " + areaId + "/" + targetAreaId);
      if (targetAreaId == areaId) {
        Logger.forObject(this).debug("markReloaded - ok for: " + areaId + "/" + targetAreaId);
        success++;
      } else {
        Logger.forObject(this).warn("markReloaded - invalid callback for: " + areaId + "/" + targetAreaId);
      }
    }
  }
}
