/*
 * Shows a fixed list of coordinate display formats, each with a sample value, and lets the user
 * pick one. The pick is stored as a row index in AppManager's cordType and saved right away.
 * onCreate wires a RecyclerView to CoordinatesAdapter. Each bind marks the row whose position
 * equals cordType, and a tap writes that row's index and redraws every row.
 * SettingsActivity.arrTitles is read by the same index, so both lists must keep one order.
 */
package com.elnoro.gpscamerafullgpsinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnoro.gpscamerafullgpsinfo.utils.AppManager

class DisplayingCoordinatesActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_displaying_coordinates)
        val recView: RecyclerView = findViewById(R.id.recView)
        // Row size does not depend on the adapter's content, since the list is constant.
        recView.setHasFixedSize(true)
        recView.layoutManager = LinearLayoutManager(this)
        recView.adapter = CoordinatesAdapter()
    }

    fun btnBackClick(v: View?) {
        finish()
    }

    private inner class CoordinatesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
         /**
          * arrTitles and arrCoord are parallel: one index gives a format's label and its sample
          * text. getItemCount counts only arrTitles, so both arrays must hold the same number of
          * entries (7).
          */
         var arrTitles = arrayOf(
                "Dec Degs",
                "Dec Degs Micro",
                "Dec Mins",
                "Deg Min Secs",
                "Dec Mins Secs",
                "UTM",
                "MGRS, USNG"
        )
        var arrCoord = arrayOf(
                "38.959390°  -95.265483°",
                "38.959390N  95.265483W",
                "3857.5634N  09515.92890W",
                "38°57'33.804\"N  95°15'55.739\"W",
                "385733.804N  0951555.739W",
                "15S 303704E  4314710N",
                "15S UD 03704 14710"
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_cord, parent, false)
            return RegularViewHolder(itemView)
        }

        override fun onBindViewHolder(hol: RecyclerView.ViewHolder, position: Int) {
            val holder: RegularViewHolder = hol as RegularViewHolder
            holder.txtTitle.text = arrTitles[position]
            holder.txtCoord.text = arrCoord[position]
            // Only the row whose position equals the stored index shows a selected dot; with
            // cordType 3, only "Deg Min Secs" is marked.
            holder.imgDot.isSelected = AppManager.getInstance().cordType == position
            // The click listener reads the row index back from this tag, so the tag must be set on
            // every bind.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener { view: View ->
                AppManager.getInstance().cordType = view.tag as Int
                AppManager.getInstance().save()
                // A full rebind is needed because one tap changes two rows: the old dot clears and
                // the new one lights.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return arrTitles.size
        }

        private inner class RegularViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgDot: ImageView
            var txtTitle: TextView
            var txtCoord: TextView

            init {
                imgDot = itemView.findViewById(R.id.imgDot)
                txtTitle = itemView.findViewById(R.id.txtTitle)
                txtCoord = itemView.findViewById(R.id.txtCoord)
            }
        }
    }

    companion object {
        /**
         * Launches the screen from any Context; it needs no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DisplayingCoordinatesActivity::class.java))
        }
    }
}
