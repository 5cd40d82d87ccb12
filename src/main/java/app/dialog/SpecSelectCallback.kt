/*
 * Contract reporting the chosen spec entity, which may be null.
 */
package app.dialog

import com.dortalor.tuanpin.entity.SecKillGoodsSpecMsgEntity

interface SpecSelectCallback {
    fun onSpecSelected(spec: SecKillGoodsSpecMsgEntity?)
}
