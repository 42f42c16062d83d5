/*
 * Wraps a loyalty-memberships result as a tagged event: either the membership list or the failure
 * cause. isFor lets a receiver pick out the event whose tag matches its own.
 */
package ee.syrenor.base.dto.loyalty

import android.text.TextUtils
import ee.syrenor.base.dto.event.BaseEvent
import java.util.ArrayList

sealed class LoyaltyProgramMembershipsResp : BaseEvent {

    data class Success constructor(
        private val tag: String,
        val loyaltyMemberships: ArrayList<LoyaltyProgramMembership>
    ) : LoyaltyProgramMembershipsResp() {
        override fun getTag(): String = tag
    }

    data class Failure constructor(
        private val tag: String,
        val cause: Throwable
    ) : LoyaltyProgramMembershipsResp() {
        override fun getTag(): String = tag
    }

    /**
     * Compares against the tag each subclass returns from getTag.
     */
    override fun isFor(targetTag: String): Boolean = TextUtils.equals(this.tag, targetTag)
}
