/*
 * Blind box record with name, icon, price and two nested lists of detail and slide links; every
 * class here is Serializable, so the whole object graph can be serialized.
 */
package com.dortalor.tuanpin.entity

import java.io.Serializable

data class BlindBoxEntity(
    var blindDt: List<BlindDt>?,
    var blindIcon: String?,
    var blindId: String?,
    var blindName: String?,
    var blindRemark: String?,
    var blindSs: List<BlindS>?,
    var currentPrice: String?,
    var blindShowImage: String?
) : Serializable {
    /**
     * Element type of blindDt; the sequence value is a string, like every other field.
     */
    data class BlindDt(
        var blindDetailId: String?,
        var blindDetailLink: String?,
        var blindDetailSeq: String?,
        var blindDetailSuff: String?
    ) : Serializable

    /**
     * Element type of blindSs, matching BlindDt field for field.
     */
    data class BlindS(
        var blindSlideId: String?,
        var blindSlideLink: String?,
        var blindSlideSeq: String?,
        var blindSlideSuff: String?
    ) : Serializable
}
