/*
 * Shows the user's addresses and lets them add, edit, delete or set a default one; when started in
 * "select" mode, a tapped address is instead returned to the caller. initData reads the mode and
 * builds the list. bindObservers starts the first fetch and subscribes to the AddressVM results.
 * Every change (delete, set default, an OK result from a child screen) ends in loadAddresses, so
 * the list is fetched again rather than patched locally.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.AddressAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.AddressVM
import app.dialog.MessageDialog
import app.ui.host.StatusHost
import kotlinx.android.synthetic.main.address_activity_list.*
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import aop.CheckLogin
import app.util.DensityUtil

class AddressListActivity : AppActivity(),StatusHost {
    private val viewModel: AddressVM by lazy { ViewModelProvider(this).get(AddressVM::class.java) }
    /**
     * Only "select" changes what a row tap does; any other value behaves like "show".
     */
    private var type: String = "show"
    private var adapter: AddressAdapter? = null

    @SingleClick
    override fun onClick(view: View?) {
        if (view == btn_add) {
            AddressEditActivity.start(this, "ADD")
        }
    }

    private fun initRecyclerView(){
        rv_address.layoutManager = LinearLayoutManager(this)
        val itemDecoration = VerticalSpaceDecoration()
        itemDecoration.setTopSpace(0)
                .setSpace(DensityUtil.dp2px(this, 10f))
        rv_address.addItemDecoration(itemDecoration)
        // Starts with no data; rows appear only when addressList emits in bindObservers.
        adapter = AddressAdapter(null)
        rv_address.adapter = adapter
        adapter?.setEmptyView(R.layout.view_empty)
        adapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // In "select" mode the tapped address is handed back to the caller
                if ("select" == type) {
                    val intent = Intent()
                    // The entity at the tapped position goes back under the "address" extra, which
                    // the caller must read under the same key.
                    intent.putExtra("address", this@AddressListActivity.adapter?.data?.get(position) as AddressEntity?)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    AddressEditActivity.start(this@AddressListActivity, "EDIT", this@AddressListActivity.adapter?.data?.get(position) as AddressEntity?)
                }
            }
        })
        // Child clicks fire only for these registered ids, so a new row button must be added here
        // as well as in the branches below.
        adapter?.addChildClickViewIds(R.id.tv_delete, R.id.tv_set_default, R.id.tv_edit)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_delete) {
                    MessageDialog(this@AddressListActivity)
                            .setMessage("确定删除该地址？")
                            .onConfirm { dialog ->
                                showLoadingDialog()
                                viewModel.deleteAddress((this@AddressListActivity.adapter?.data?.get(position) as AddressEntity?)?.addressId ?: "")
                            }.show()
                } else if (R.id.tv_edit == view.id) {
                    AddressEditActivity.start(this@AddressListActivity, "EDIT", this@AddressListActivity.adapter?.data?.get(position) as AddressEntity?)
                } else if (R.id.tv_set_default == view.id) {
                    val addressId = (this@AddressListActivity.adapter?.data?.get(position) as AddressEntity?)?.addressId
                    // A null or blank id sends no request and shows no message.
                    if (addressId.isNullOrBlank()) return
                    viewModel.setDefaultAddress(addressId)
                }
            }
        })
    }

    private fun loadAddresses(){
        // Puts the status layout into its loading state; the addressList observer clears it with
        // showComplete.
        showLoading()
        viewModel.loadAddressList()
    }

    override fun getLayoutId(): Int {
        return R.layout.address_activity_list
    }

    override fun bindObservers() {
        // The first fetch starts here, so the list loads once the observers are bound.
        loadAddresses()
        viewModel.addressList.observe(this) {
            showComplete()
            adapter?.setList(it)
        }
        // Setting a default reports through setDefaultResult, so the list is reloaded to reflect
        // the new default.
        viewModel.setDefaultResult.observe(this) {
            loadAddresses()
            toast(it.msg)
        }
        viewModel.deleteResult.observe(this) {
            toast(it.msg)
            dismissLoadingDialog()
            loadAddresses()
        }
        viewModel.generalError.observe(this){
            // The error view's retry action simply repeats the fetch.
            showNetworkError {
                loadAddresses()
            }
            // Also closes a loading dialog left open by a failed delete.
            dismissLoadingDialog()
            toast(it.errorMessage)
        }
    }

    override fun initData() {
        // Falls back to "show" when the extra is missing.
        type = intent.getStringExtra("TYPE") ?: "show"
        initRecyclerView()
        setOnClickListener(btn_add)

    }

    override fun getStatusLayout(): StatusLayout {
        return layout_status
    }

    companion object {
        @CheckLogin
        fun start(activity: Activity, type: String, requestCode: Int = 100){
            val intent = Intent(activity, AddressListActivity::class.java)
            intent.putExtra("TYPE", type)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result triggers a reload, whatever the request code, for example returning from
        // AddressEditActivity after an add or edit.
        if(resultCode == Activity.RESULT_OK) loadAddresses()
    }



}
