package ee.syrenor.base.dto.loyalty

import com.google.gson.annotations.SerializedName

/**
 * Участник программы
 */
data class LoyaltyProgramMembership(

    @SerializedName("AdmissionCount")
    val admissionCount: Int,

    @SerializedName("ID")
    val id: String,

    @SerializedName("Level")
    val level: LoyaltyProgramLevel,

    @SerializedName("dtStart")
    val dtStart: String,

    @SerializedName("dtEnd")
    val dtEnd: String
)
