/*
 * Robolectric tests that drive the address screens through their intents and views, against a
 * TestBackend that backend() attaches before each test along with a session token. Each test
 * starts a screen from a bare caller Activity. It then uses next() to take the intent just
 * started, check its target class and build that activity from it, so screens are chained in the
 * order the app opens them. Row views are reached with row(), which lays the RecyclerView out
 * first. Network effects are checked by counting or reading the requests TestBackend recorded,
 * waiting with idleUntil instead of assuming responses arrive synchronously.
 */
package com.dortalor.tuanpin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import com.amap.api.maps.MapView
import com.amap.api.services.core.PoiItem
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.ui.activity.AddressEditActivity
import com.dortalor.tuanpin.ui.activity.AddressListActivity
import com.dortalor.tuanpin.ui.activity.LocationActivity
import com.dortalor.tuanpin.ui.activity.ScoreOrderCommitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J27 address list / pick, J28 delete / set default, J29 add / edit, J30 map location, J31 default address on order screens. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * A getter, not a stored value, so each test reads the application instance Robolectric
     * creates for it.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * A plain, fully set-up Activity used only as the context handed to the screens' start
     * helpers; lazy, so it is built on first use inside a test.
     */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * The backend must be attached before any screen is built, since list() and the order screen
     * wait on data loaded during setup.
     */
    @Before
    fun backend() {
        TestBackend.attach(app)
        UserSession.token = "stub-token-0001"
    }

    @After
    fun close() = TestBackend.closeScreens()

    /**
     * Consumes the next intent recorded on the application, so calls must follow the order in
     * which screens were started. If nothing was started the intent is null and the test fails
     * here. Building from that intent is what passes extras such as the list type or the address
     * to the screen.
     */
    private fun <T : Activity> next(clazz: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        return Robolectric.buildActivity(clazz, intent).setup()
    }

    /**
     * Works for EditText too, being a TextView subclass; returns the current text as a String.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A RecyclerView in a Robolectric activity may not have view holders yet, so it is measured
     * and laid out at a fixed 1080x1920 first. A position outside what fits in that area has no
     * holder and fails at the !!.
     */
    private fun RecyclerView.row(position: Int, id: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Opens AddressListActivity in the given mode ("select" or "show" here) and returns once the
     * adapter holds two rows; the tests expect address 201 at position 0 and 202 at position 1.
     */
    private fun list(type: String): AddressListActivity {
        AddressListActivity.start(caller, type)
        val screen = next(AddressListActivity::class.java).get()
        TestBackend.idleUntil { screen.findViewById<RecyclerView>(R.id.rv_address).adapter!!.itemCount == 2 }
        return screen
    }

    /**
     * The first load makes this 1, and every later reload raises it by one, which the tests use to
     * detect a refresh.
     */
    private fun listRequests() = TestBackend.requests("GET", "/user/api/user-address/list").size

    @Test
    fun selectModeHandsTheTappedAddressBack() {
        val screen = list("select")
        // Clicks the view two parents above row 1's name field; row 1 is address 202, so the
        // returned parcelable must carry that ID.
        screen.findViewById<RecyclerView>(R.id.rv_address).row(1, R.id.uor_name).let { (it.parent.parent as View).performClick() }
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("202", result.getParcelableExtra<AddressEntity>("address")!!.addressId)
    }

    @Test
    fun showModeOpensTheEditorInstead() {
        val screen = list("show")
        // In show mode the edit button starts the editor with TYPE EDIT and the row's address,
        // while the list stays open.
        screen.findViewById<RecyclerView>(R.id.rv_address).row(0, R.id.tv_edit).performClick()
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(AddressEditActivity::class.java.name, edit.component!!.className)
        assertEquals("EDIT", edit.getStringExtra("TYPE"))
        assertEquals("201", edit.getParcelableExtra<AddressEntity>("address")!!.addressId)
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun deleteAfterConfirmAndSetDefaultBothReloadTheList() {
        val screen = list("show")
        val rows = screen.findViewById<RecyclerView>(R.id.rv_address)
        // The delete only goes out after the confirm dialog's confirm button is clicked.
        rows.row(0, R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        // Waits for the second list fetch, which follows the delete, before checking the request
        // and toast.
        TestBackend.idleUntil { listRequests() == 2 }
        // Exactly one DELETE was sent, with the ID as a query parameter.
        assertEquals("addressId=201", TestBackend.requests("DELETE", "/user/api/user-address/del").single().query())
        assertEquals("地址已删除", ShadowToast.getTextOfLatestToast())

        // Row 1 must still be address 202 after the reload, since the PUT path is expected to end
        // in that ID.
        rows.row(1, R.id.tv_set_default).performClick()
        TestBackend.idleUntil { listRequests() == 3 }
        assertEquals(1, TestBackend.requests("PUT", "/user/api/user-address/202").size)
        assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedDeleteIsToastedAndTheListStays() {
        // Overrides the DELETE answer with a non-success code before the screen opens; its msg is
        // what the screen should toast.
        TestBackend.server.put("DELETE /user/api/user-address/del", """{"code":"A0400","msg":"地址不存在"}""")
        val screen = list("show")
        screen.findViewById<RecyclerView>(R.id.rv_address).row(0, R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "地址不存在" }
        // Only the initial load: a failed delete must not reload the list.
        assertEquals(1, listRequests())
    }

    /**
     * Sets name and phone only; the other fields keep whatever the editor already shows.
     */
    private fun fill(edit: Activity, name: String, phone: String) {
        edit.findViewById<EditText>(R.id.et_name).setText(name)
        edit.findViewById<EditText>(R.id.et_phoneNumber).setText(phone)
    }

    @Test
    fun addSendsTheFormAndTheListReloads() {
        val screen = list("show")
        screen.findViewById<View>(R.id.btn_add).performClick()
        // Peeked, not consumed, so next() below still gets the same intent; the request is kept to
        // return the editor's result to the list.
        val request = shadowOf(screen).peekNextStartedActivityForResult()
        val edit = next(AddressEditActivity::class.java).get()
        fill(edit, "王五", "13700000000")
        edit.findViewById<View>(R.id.cb_woman).performClick()
        edit.findViewById<EditText>(R.id.et_address).setText("幸福路 8 号")
        edit.findViewById<View>(R.id.tag_company).performClick()
        edit.findViewById<View>(R.id.switch_isDefault).performClick()
        edit.findViewById<View>(R.id.btn_save).performClick()
        TestBackend.idleUntil { edit.isFinishing }
        // Compared as exact JSON text, so field order and empty values matter: no area was picked,
        // so addressDistrict is empty, and a new address sends an empty addressId. cb_woman gives
        // WOMAN, tag_company gives the 公司 label and the switch gives addressDefault true.
        assertEquals("""{"addressLabel":"公司","addressName":"王五","addressPhone":"13700000000","addressSex":"WOMAN",""" +
            """"addressDistrict":"","addressDetail":"幸福路 8 号","addressDefault":true,"addressId":""}""",
            TestBackend.requests("POST", "/user/api/user-address/add").single().body())
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Robolectric does not route the editor's result to the list, so it is delivered by hand;
        // this RESULT_OK is what makes the list fetch again.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        TestBackend.idleUntil { listRequests() == 2 }
    }

    @Test
    fun editPutsTheAddressWithItsIdAndAnEmptyNameOrPhoneIsRefused() {
        // Editing starts from an existing address, so the form is pre-filled, as the et_name check
        // below confirms.
        val address = AddressEntity("202", "公司", "李四", "13900000000", "WOMAN", "上海市浦东新区", "世纪大道 200 号 10 楼", false)
        AddressEditActivity.start(caller, "EDIT", address)
        val edit = next(AddressEditActivity::class.java).get()
        assertEquals("李四", edit.text(R.id.et_name))
        fill(edit, "", "13900000000")
        edit.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast())
        // A phone of a single space is refused as well, so a blank phone counts as missing.
        fill(edit, "李四", " ")
        edit.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        // Neither refused save reached any address endpoint; journal() holds every request the
        // server received.
        assertTrue(TestBackend.server.journal().none { it.path().startsWith("/user/api/user-address/") })

        fill(edit, "李四", "13900000001")
        edit.findViewById<View>(R.id.btn_save).performClick()
        TestBackend.idleUntil { edit.isFinishing }
        // Only some fields are checked: the new phone is sent together with the unchanged ID,
        // label and default flag of the entity passed in.
        val sent = TestBackend.requests("PUT", "/user/api/user-address/edit").single().body()
        assertTrue(sent, sent.contains("\"addressId\":\"202\"") && sent.contains("\"addressPhone\":\"13900000001\"") &&
            sent.contains("\"addressLabel\":\"公司\"") && sent.contains("\"addressDefault\":false"))
    }

    @Test
    fun mapPickFindsPlacesAroundTheFixAndByTextAndFillsTheForm() {
        // Granted before the editor starts, so the map screen can read the device location without
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AddressEditActivity.start(caller, "ADD")
        val editController = next(AddressEditActivity::class.java)
        val edit = editController.get()
        edit.findViewById<View>(R.id.dtv_area).performClick()
        // Peeked so next() can consume the same intent; kept to hand the map's result back to the
        // editor.
        val pickIntent = shadowOf(edit).peekNextStartedActivityForResult()
        val map = next(LocationActivity::class.java).get()
        val places = map.findViewById<RecyclerView>(R.id.rv_location)

        // the device reports a fix next to 西湖文化广场: the places of its district (拱墅区) are listed
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.2768; longitude = 120.1650; time = 1L }
        // The LocationManager shadow hands this fix to the registered listeners; the list is then
        // expected to fill with two places.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        TestBackend.idleUntil { places.adapter!!.itemCount == 2 }
        // Re-reads every row on each call, so it reflects the latest search results.
        val titles = { (0 until places.adapter!!.itemCount).map { (places.row(it, R.id.tv_location_address) as TextView).text.toString() } }
        assertEquals(listOf("西湖文化广场", "武林广场"), titles())

        // No search button is pressed: typing alone is expected to replace the results.
        map.findViewById<EditText>(R.id.et_location_search).setText("黄龙")
        TestBackend.idleUntil { titles() == listOf("黄龙体育中心") }
        map.findViewById<View>(R.id.tv_done).performClick()
        assertTrue(map.isFinishing)
        val picked = shadowOf(map).resultIntent
        assertEquals("黄龙体育中心", picked.getParcelableExtra<PoiItem>("address")!!.title)

        // The editor fills the area field with province, city and district, and the address field
        // with the street address followed by the place title.
        shadowOf(edit).receiveResult(pickIntent.intent, Activity.RESULT_OK, picked)
        assertEquals("浙江省杭州市西湖区", edit.text(R.id.dtv_area))
        assertEquals("黄龙路 1 号黄龙体育中心", edit.text(R.id.et_address))
    }

    @Test
    fun currentPlaceButtonBeforeAnyFixGoesToTheFallbackPoint() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AddressEditActivity.start(caller, "ADD")
        next(AddressEditActivity::class.java).get().findViewById<View>(R.id.dtv_area).performClick()
        val map = next(LocationActivity::class.java).get()
        // No fix has been delivered yet, so the button centres the camera on a fixed default
        // point, checked by its exact coordinates.
        map.findViewById<View>(R.id.btn_current).performClick()
        val centre = map.findViewById<MapView>(R.id.mapView).map.cameraPosition.target
        assertEquals(listOf(23.0, 113.0), listOf(centre.latitude, centre.longitude))
    }

    @Test
    fun orderScreenWithoutAnAddressShowsTheDefaultOne() {
        // The null first argument means no address is passed, so the screen has to fetch the
        // default one itself with GET /one.
        ScoreOrderCommitActivity.start(caller, null, ScoreGoodsListEntity("108", "sc1001", null, "折叠雨伞", "1", "蓝色", 12.0, 234f, 88))
        val screen = next(ScoreOrderCommitActivity::class.java).get()
        TestBackend.idleUntil { screen.text(R.id.tv_address).isNotEmpty() }
        assertEquals(1, TestBackend.requests("GET", "/user/api/user-address/one").size)
        // The shown text is the district and the detail joined with no separator.
        assertEquals("浙江省杭州市西湖区文三路 100 号 1 幢 101 室", screen.text(R.id.tv_address))
        // The add-address prompt is hidden once an address is shown.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_add_address).visibility)
    }
}
