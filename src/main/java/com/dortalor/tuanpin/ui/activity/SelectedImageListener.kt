/*
 * Shows the first selected image path as a toast; a null list gives empty text.
 */
package com.dortalor.tuanpin.ui.activity

class SelectedImageListener (activity: SaleAfterActivity) : ImageSelectActivity.ImageSelectCallback {
    private val activity = activity
    /**
     * 图片选择结果回调
     */
    override fun onSelected(data: List<String>?) {
        activity.showToast(data?.get(0) ?: "")
    }
}
