package ee.syrenor.base.dto.loyalty

import com.google.gson.annotations.SerializedName

/**
 * Уровень программы лояльности
 */
data class LoyaltyProgramLevel(

    @SerializedName("ID")
    val id: String,

    @SerializedName("Name")
    val name: String,

    @SerializedName("RequiredAdmissions")
    val requiredAdmissions: Int,

    @SerializedName("LoyaltyProgram")
    val loyaltyProgram: LoyaltyProgram
)
