/*
 * Process-wide mutable list holding two promotion tag labels.
 */
package valrator

object PartialPromoTagList {
    val promoTags = mutableListOf(
        "多多果园",
        "九块九特卖"
    )
}
