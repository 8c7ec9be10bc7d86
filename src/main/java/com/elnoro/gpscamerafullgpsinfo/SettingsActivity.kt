/*
 * Settings screen that edits the display preferences held by the AppManager singleton. Each
 * listener writes its change straight into AppManager in memory. onPause persists everything with
 * save(), and onResume copies AppManager back into the widgets. Because of that refresh, a
 * coordinate format picked in DisplayingCoordinatesActivity shows here on return. The remove-ads
 * button stays only while neither ads flag is set.
 */
package com.elnoro.gpscamerafullgpsinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initRemoveAdsView()
        initListeners()

    }

    /**
     * The button is hidden when either flag is set, and shown with a click handler only when both
     * are false.
     */
    private fun initRemoveAdsView() {
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo || AppManager.getInstance().isAdsRemoved) {
            findViewById<View>(R.id.btnRemoveAds).visibility = View.GONE
        } else {
            findViewById<View>(R.id.btnRemoveAds).setOnClickListener { view: View ->
                supportFragmentManager.beginTransaction().add(R.id.adRemovalContainer, RemoveAdsFragment.getInstance {
                    // The callback checks the flags again after the fragment's flow, and hides the
                    // clicked button only if removal took effect.
                    if (AppManager.getInstance().isAdsRemovedWithRewardedVideo || AppManager.getInstance().isAdsRemoved) {
                        view.visibility = View.GONE
                    }
                }).addToBackStack("").commit()
            }
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener ({v: View? -> onBackPressed() })

        findViewById<ToggleSwitch>(R.id.north_toggle).setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // Toggle position 0 means true north; any other position stores false. reloadData
                // maps false back to position 1.
                AppManager.getInstance().isTrueNorth = position == 0
            }
        })

        findViewById<ToggleSwitch>(R.id.date_toggle).setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // The toggle position is stored as the format index itself. reloadData sets the
                // toggle from that same number, so the toggle order and the stored values must
                // stay aligned.
                AppManager.getInstance().dateFormatType = position
            }
        })


        findViewById<ToggleSwitch>(R.id.time_toggle).setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                AppManager.getInstance().timeFormatType = position
            }
        })


        // These switches only change AppManager fields in memory; nothing is persisted until
        // onPause.
        findViewById<Switch>(R.id.displayingTimeFormatSwitch)
                .setOnCheckedChangeListener { _, isChecked ->  AppManager.getInstance().isTimeVisible = isChecked }

        findViewById<Switch>(R.id.displayingGmtTimeSwitch)
                .setOnCheckedChangeListener { _, isChecked -> AppManager.getInstance().isGmtTimeVisible = isChecked }

        findViewById<Switch>(R.id.displayingCoordinatesSwitch)
                .setOnCheckedChangeListener  { _, isChecked ->  AppManager.getInstance().isCoordinatesVisible = isChecked }

        findViewById<Switch>(R.id.displayingAddressSwitch)
                .setOnCheckedChangeListener  { _, isChecked ->  AppManager.getInstance().isAddressVisible = isChecked }

        findViewById<Switch>(R.id.displayingDateSwitch)
                .setOnCheckedChangeListener  { _, isChecked ->  AppManager.getInstance().isDateVisible = isChecked }

        findViewById<Switch>(R.id.displayingSunriseSunSetSwitch)
                .setOnCheckedChangeListener  { _, isChecked ->  AppManager.getInstance().isSunsetSunRiseVisible = isChecked }

        // Tapping the whole row flips the radio button by hand, so it can be turned off as well as
        // on, and the new state is stored.
        findViewById<LinearLayout>(R.id.keep_screen_on_layout).setOnClickListener {
            findViewById<RadioButton>(R.id.keep_screen_radio_btn).isChecked = !findViewById<RadioButton>(R.id.keep_screen_radio_btn).isChecked
            AppManager.getInstance().isKeepScreenOn = findViewById<RadioButton>(R.id.keep_screen_radio_btn).isChecked
        }
    }

    /**
     * Saving here persists every change the listeners made while the screen was open.
     */
    override fun onPause() {
        super.onPause()
        AppManager.getInstance().save()
    }

    override fun onResume() {
        super.onResume()
        // cordType must be a valid index into arrTitles (0 to 6), matching the adapter's row
        // order.
        findViewById<TextView>(R.id.btnSelectedCoordinates).text = arrTitles[AppManager.getInstance().cordType]
        reloadData()
    }

    /**
     * The listeners are already registered by now, so setting a widget's state can fire them. They
     * only write back the value that was just read, which leaves AppManager unchanged.
     */
    private fun reloadData() {

        // Same mapping as the north listener: true north is position 0, otherwise position 1.
        findViewById<ToggleSwitch>(R.id.north_toggle).setCheckedPosition(if (!AppManager.getInstance().isTrueNorth) 1 else 0)
        findViewById<ToggleSwitch>(R.id.time_toggle).setCheckedPosition(AppManager.getInstance().timeFormatType)
        findViewById<ToggleSwitch>(R.id.date_toggle).setCheckedPosition(AppManager.getInstance().dateFormatType)
        findViewById<Switch>(R.id.displayingDateSwitch).isChecked = AppManager.getInstance().isDateVisible
        findViewById<Switch>(R.id.displayingAddressSwitch).isChecked = AppManager.getInstance().isAddressVisible
        findViewById<Switch>(R.id.displayingCoordinatesSwitch).isChecked = AppManager.getInstance().isCoordinatesVisible
        findViewById<Switch>(R.id.displayingGmtTimeSwitch).isChecked = AppManager.getInstance().isGmtTimeVisible
        findViewById<Switch>(R.id.displayingTimeFormatSwitch).isChecked = AppManager.getInstance().isTimeVisible
        findViewById<Switch>(R.id.displayingSunriseSunSetSwitch).isChecked = AppManager.getInstance().isSunsetSunRiseVisible
        findViewById<RadioButton>(R.id.keep_screen_radio_btn).isChecked = AppManager.getInstance().isKeepScreenOn

    }

    fun btnSelectCoordClick(v: View?) {
        // Opens the coordinate format list; v must be non-null, or the !! throws.
        DisplayingCoordinatesActivity.start(v!!.context)
    }

    companion object {
        /**
         * The same labels in the same order as the adapter's arrTitles, looked up here by
         * cordType.
         */
        @JvmStatic
        val arrTitles = arrayOf(
                "Dec Degs",
                "Dec Degs Micro",
                "Dec Mins",
                "Deg Min Secs",
                "Dec Mins Secs",
                "UTM",
                "MGRS, USNG"
        )
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
