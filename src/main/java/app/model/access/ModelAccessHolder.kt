/*
 * Gives the process one shared model object that hands each call on to a single AppHooks delegate.
 * The companion's obtain() creates that object on first use and returns the same one afterwards.
 * setMainModelAccess must run before any forwarding method, because they all read the lateinit
 * delegate. createPresenterFactory is the only member that never touches the delegate, so it also
 * works before the delegate is set.
 */
package app.model.access

import android.content.Context
import app.hooks.AppHooks
import app.hooks.DateFormats
import app.hooks.DeviceInfo
import app.hooks.ErrorMessages
import app.hooks.TextFormatter
import app.hooks.ViewMetrics
import app.model.api.ExtendedModelAccess
import com.squareup.otto.Bus
import io.reactivex.SingleTransformer
import java.math.BigDecimal

/**
 * Forwards every ExtendedModelAccess call to the AppHooks delegate set through setMainModelAccess.
 * It is the one process-wide model proxy; the thumbnail provider is its own.
 */
class ModelAccessHolder : ExtendedModelAccess, ModelAccessProvider {

    companion object Singleton {
        private var instance: ModelAccessHolder? = null
        /**
         * The first call builds the instance and every later call returns that same stored
         * instance.
         */
        fun obtain(): ModelAccessHolder {
            if (instance == null) {
                instance = ModelAccessHolder()
            }
            return instance!!
        }
    }

    /**
     * Reading this before setMainModelAccess has run throws UninitializedPropertyAccessException,
     * so every forwarding method fails until the delegate is set.
     */
    private lateinit var mainModelAccess: AppHooks

    /**
     * Calling this again replaces the delegate, and later calls go to the new one.
     */
    fun setMainModelAccess(mainModelAccess: AppHooks) {
        this.mainModelAccess = mainModelAccess
    }

    override fun getErrorMessages(): ErrorMessages {
        return mainModelAccess.getErrorMessages()
    }

    override fun getTextFormatter(): TextFormatter {
        return mainModelAccess.getTextFormatter()
    }

    /**
     * The type argument is inferred at each call site and passed through to the delegate
     * unchanged.
     */
    override fun <T : Any?> getRxTransformer(): SingleTransformer<T, T> {
        return mainModelAccess.getRxTransformer()
    }

    override fun getContext(): Context {
        return mainModelAccess.getContext()
    }

    override fun register(data: Any?) {
        return mainModelAccess.register(data)
    }

    /**
     * Only delegates that also implement ExtendedModelAccess can answer this; any other delegate
     * makes the call throw IllegalAccessError instead of forwarding.
     */
    override fun resolveIndex(index: Int): Int {
        if (mainModelAccess !is ExtendedModelAccess) {
            throw IllegalAccessError("Can't access this method from this level!")
        }
        return (mainModelAccess as ExtendedModelAccess).resolveIndex(index)
    }

    override fun requestLoyaltyStatus(requestTag: String, flag: Boolean) {
        mainModelAccess.requestLoyaltyStatus(requestTag, flag)
    }

    override fun getDeviceInfo(): DeviceInfo {
        return mainModelAccess.getDeviceInfo()
    }

    override fun getEventBus(): Bus {
        return mainModelAccess.getEventBus()
    }

    override fun hasLoyaltyStatus(flag: Boolean): Boolean {
        return mainModelAccess.hasLoyaltyStatus(flag)
    }

    override fun unregister(command: Any?) {
        return mainModelAccess.unregister(command)
    }

    override fun getLanguage(): String {
        return mainModelAccess.getLanguage()
    }

    override fun getViewMetrics(): ViewMetrics {
        return mainModelAccess.getViewMetrics()
    }

    override fun getAmount(): BigDecimal {
        return mainModelAccess.getAmount()
    }

    override fun getDateFormats(): DateFormats {
        return mainModelAccess.getDateFormats()
    }

    override fun getHighlighter(): app.hooks.ActivityHighlighter {
        return mainModelAccess.getHighlighter()
    }

    override fun requestLoyaltyMemberships(requestTag: String?) {
        mainModelAccess.requestLoyaltyMemberships(requestTag)
    }

    /**
     * Builds a new YoutubeThumbnailProvider on each call, so callers do not share one provider.
     */
    override fun createPresenterFactory(): app.youtube.thumbnail.ThumbnailProvider {
        return app.youtube.thumbnail.YoutubeThumbnailProvider()
    }
}
