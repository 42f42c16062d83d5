/*
 * Polls a shopping cart's status on a background thread until the cart is unlocked, the time limit
 * passes or the poll is stopped. One shared instance holds the cart id and the current request
 * tag. startPoll sets both and launches a PollTask thread, and stopPoll cancels that task by tag.
 * Each round fetches the status with a blocking call and posts it to the main thread for the data
 * manager. A poll also ends once a newer startPoll replaces the tag.
 */
package ee.quavodex.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfoResp;

import app.logging.Logger;

import ee.quavodex.data.ApolloDataManager;

import java.io.IOException;

import retrofit2.Response;

public class ShoppingCartPoller {
    /**
     * A Runnable carrying a cancel flag and the tag it was started for; stopPoll uses the tag to
     * cancel only the poller it means.
     */
    private abstract class PollTask implements Runnable {
        
        private final String tag;
        private boolean cancelled;
        
        public PollTask(String requestTag) {
            tag = requestTag;
        }
        
        public void cancel() {
            this.cancelled = true;
        }
        
        public boolean isCancelled() {
            return cancelled;
        }
        
        public boolean matchesTag(String requestTag) {
            return TextUtils.equals(requestTag, tag);
        }
    }
    
    private static Logger log = Logger.getLogger(ShoppingCartPoller.class);
    private static volatile ShoppingCartPoller instance = null;
    private static final int POLL_FREQUENCY = 10;
    
    // the Handler that posts status results to the main thread
    private final Handler handler;
    private final Context appContext;
    
    // the shopping cart that is being checked
    private volatile String shoppingCartGuid;
    
    private String requestTag;
    
    private PollTask poller;

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the built instance
     * visible to other threads, and the first caller's context is the one kept.
     */
    public static ShoppingCartPoller getInstance(Context context) {

        if (instance == null) {
            synchronized (ShoppingCartPoller.class) {
                if (instance == null) {
                    instance = new ShoppingCartPoller(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * The cart id is read now, on the polling thread, so the posted response names the cart this
     * status was fetched for even if a new poll changes shoppingCartGuid before the post runs.
     */
    private void notifyStatus(String requestTag, ShoppingCartStatusInfo status) {
        
        final String tag = requestTag;
        final ShoppingCartStatusInfo info = status;
        final String guid = shoppingCartGuid;
        
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                ShoppingCartStatusInfoResp resp = new ShoppingCartStatusInfoResp(guid, info, tag);
                ApolloDataManager.dataManager(appContext).notifyShoppingCartStatus(resp);
            }
        });
    }
    
    /**
     * Returns true when polling should stop: no cart id is set, or a status arrived and the cart
     * is not locked. A failed or empty response returns false, so the next round retries. A locked
     * cart is reported and also keeps the poll going.
     */
    private boolean checkStatus(String requestTag) {
        if (TextUtils.isEmpty(shoppingCartGuid)) {
            return true;
        }
        
        ShoppingCartStatusInfo info = null;
        try {
            // execute blocks the current thread, and checkStatus is only called from the poller
            // thread's loop.
            Response<ShoppingCartStatusInfo> response = ApolloDataManager.dataManager(appContext).getMarkusApi().getShoppingCartStatusInfo(shoppingCartGuid).execute(); // blocking version
            if (response.isSuccessful()) {
                info = response.body();
            }
        }
        catch (IOException exc) {
            log.info("requestAndNotifyAboutShoppingCartStatus: " + exc);
        }
        
        if (info == null) {
            return false;
        }
        
        notifyStatus(requestTag, info);
    
        if (info.isLocked()) {
            return false;
        }
        
        return true;
    }
    
    public ShoppingCartPoller(final Context context) {
        appContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }
    
    private void startPoller(final String requestTag, final long timeLimit) {
        log.info("startPoller: called for " + requestTag);
    
        poller = new PollTask(requestTag) {
        
            int count = 0;
        
            // Polling continues only while the task is not cancelled, no newer startPoll has
            // replaced the tag, and the time limit has not passed.
            private boolean shouldPoll() {
                return !isCancelled() &&
                        TextUtils.equals(requestTag, ShoppingCartPoller.this.requestTag) &&
                        System.currentTimeMillis() <= timeLimit;
            }
        
            @Override
            public void run() {
                // the first wait is one second longer than the following ones
                long sleepTime = POLL_FREQUENCY * 1000 + 1000;
                // Example: with maxPollLength 60000, the checks fall about 11, 21, 31, 41 and 51
                // seconds in, not counting request time. After the next sleep the limit has passed
                // and the loop ends.
                while (true) {
                    SystemClock.sleep(sleepTime);
                
                    if (shouldPoll()) {
                        log.info("startPoller: Polling .. " + count);
                    } else {
                        break;
                    }
                
                    if (!shouldPoll()) {
                        break;
                    }
                
                    if (checkStatus(requestTag)) {
                        log.info("startPoller: We need to finish");
                        break;
                    }
                
                    count++;
                    sleepTime = POLL_FREQUENCY * 1000;
                }
            
                // if no newer poll has taken over, remove the shoppingCartGUID,
                // mark that we are no longer waiting..
                if (TextUtils.equals(ShoppingCartPoller.this.requestTag, requestTag)) {
                    shoppingCartGuid = null;
                }
            
                // remove reference to self if we are still around
                if (poller == this) {
                    poller = null;
                }
            
                log.info("startPoller: We are finishing for " + requestTag);
            }
        };
    
        // Each poll runs on its own new thread, and the sleeping happens there, so this call
        // returns immediately.
        new Thread(poller).start();
    }
    
    public void startPoll(String shoppingCartGUID, long maxPollLength, String requestTag) {
        log.info("startPoll - shoppingCartGUID: " + shoppingCartGUID + ", maxPollLength: " + maxPollLength + ", requestTag: " + requestTag);
        
        // cancel possible currently running previous poller
        if (!TextUtils.isEmpty(shoppingCartGuid)) {
            // The current request tag is passed, so stopPoll cancels the old poller that was
            // started with it.
            stopPoll(this.requestTag);
        }
        
        // The new tag set here makes any older poller still sleeping fail shouldPoll on its next
        // check and skip clearing the cart id.
        shoppingCartGuid = shoppingCartGUID;
        this.requestTag = requestTag;
        startPoller(requestTag, System.currentTimeMillis() + maxPollLength);
    }
    
    public void stopPoll(String requestTag) {
        log.info("stopPoll - requestTag: " + requestTag);
        
        // Only the poller started with this tag is cancelled; a stale tag leaves the running poll
        // and the cart id untouched.
        if (poller != null && poller.matchesTag(requestTag)) {
            poller.cancel();
            poller = null;
            shoppingCartGuid = null;
        }
    }
}
