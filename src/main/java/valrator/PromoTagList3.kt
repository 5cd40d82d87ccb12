/*
 * Singleton mutable list of thirteen promotion tag labels; any change is visible to every reader.
 */
package valrator

object PromoTagList3 {
    val promoTags = mutableListOf(
        "多多果园",
        "九块九特卖",
        "多多爱消除",
        "天天领现金",
        "行家帮你选",
        "限时秒杀",
        "断码清仓",
        "跟着好评买",
        "充值中心",
        "医药馆",
        "签到",
        "多多赚大钱",
        "砍价免费拿"
    )
}
