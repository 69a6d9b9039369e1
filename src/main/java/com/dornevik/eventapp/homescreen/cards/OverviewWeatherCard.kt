/*
 * Shows a home-screen card with the current weather and a three-day high and low forecast for the
 * configured event city, in Celsius or Fahrenheit. Every constructor runs init, which inflates the
 * layout, wires the overflow icon to a unit-choice dialog and loads the icon font. onLoad asks the
 * service for weather at the configured latitude and longitude, keeps the result in model and
 * calls displayWeather. displayWeather reads the unit setting each time it runs, so after a unit
 * change the dialog redraws from the stored model without a new request.
 */
package com.dornevik.eventapp.homescreen.cards

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import java.text.SimpleDateFormat
import java.util.Date
import nl.jalnedex.core.api.service.GeneralServiceApi
import nl.sybelix.common.R
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.WeatherInformationModel
import nl.sybelix.common.converters.WeatherConverter
import nl.sybelix.common.util.DateUtil

/**
 * Acts as a BaseCard for layout and as a LoadTile so that onLoad starts the weather request.
 */
class OverviewWeatherCard : BaseCard, LoadTile {
    /**
     * Holds the last successful response. While it is null, displayWeather leaves the views as
     * they are.
     */
    private var model: WeatherInformationModel? = null
    /**
     * Loaded at the end of init and applied to the icon text views in setupWeatherTypeView.
     */
    private var weatherFont: Typeface? = null
    /**
     * Overwritten from settings in displayWeather and when the dialog opens, so a value set from
     * outside does not last past either of those.
     */
    var tempIsCelsius: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }
    
    /**
     * Fills every view from the stored model, but only when all five sections checked below are
     * present. Otherwise nothing is changed, including the texts from an earlier draw.
     */
    fun displayWeather() {
        tempIsCelsius = EventApp.getApp().settings.tempUnitIsCelsius()
        // This suffix is a space, the degree sign and the short unit string. It is appended after
        // every temperature shown.
        val degreeSymbol = " " + Character.toString('\u00B0') + context.getString(if (tempIsCelsius) R.string.celsius_short else R.string.fahrenheit_short)

        val txtLocationName = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_location_name)
        val txtCurrentTemp = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_temperature)
        val pnlWeerType = findViewById<LinearLayout>(com.dornevik.eventapp.scorerun.R.id.weather_type_today)
        val pnlWeerTypeDay1 = findViewById<LinearLayout>(com.dornevik.eventapp.scorerun.R.id.weather_type_day1)
        val pnlWeerTypeDay2 = findViewById<LinearLayout>(com.dornevik.eventapp.scorerun.R.id.weather_type_day2)
        val pnlWeerTypeDay3 = findViewById<LinearLayout>(com.dornevik.eventapp.scorerun.R.id.weather_type_day3)
        val txtWeatherDesc = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_extra)

        val txtDay1Text = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day1)
        val txtDay2Text = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day2)
        val txtDay3Text = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day3)
        val txtDay1Max = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day1_max)
        val txtDay1Min = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day1_min)
        val txtDay2Max = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day2_max)
        val txtDay2Min = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day2_min)
        val txtDay3Max = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day3_max)
        val txtDay3Min = findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.weather_day3_min)

        if (model?.Vandaag != null && model?.Nu != null && model?.Morgen != null && model?.Overmorgen != null && model?.Neerslag != null) {
            // The current-conditions icon is drawn at 60 dip and the three forecast icons at 20
            // dip.
            setupWeatherTypeView(pnlWeerType, model?.Nu!!.WeerType, 60)
            setupWeatherTypeView(pnlWeerTypeDay1, model?.Vandaag!!.WeerType, 20)
            setupWeatherTypeView(pnlWeerTypeDay2, model?.Morgen!!.WeerType, 20)
            setupWeatherTypeView(pnlWeerTypeDay3, model?.Overmorgen!!.WeerType, 20)

            txtLocationName.text = ConfigManager.getInstance().eventConfigurationModel.Configuration.City

            var temper: String
            // The value is cut to an integer by toInt before any conversion, so 21.7 shows as 21.
            // In Fahrenheit mode the converter receives 21, not 21.7.
            temper = if (tempIsCelsius)  model?.Nu!!.Temperatuur!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Nu!!.Temperatuur!!.toInt()).toString()
            txtCurrentTemp.text = temper + degreeSymbol
            txtWeatherDesc.text = getStringValue(model?.Nu!!.WeerType)
            // Day labels are abbreviated weekday names for today, today plus one and today plus
            // two. They line up with Vandaag, Morgen and Overmorgen in the min and max fields
            // below.
            val today = Date()
            txtDay1Text.text = sdf.format(today)
            txtDay2Text.text = sdf.format(DateUtil.addDaysToDate(today, 1))
            txtDay3Text.text = sdf.format(DateUtil.addDaysToDate(today, 2))


            temper = if (tempIsCelsius)  model?.Vandaag!!.TemperatuurMax!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Vandaag!!.TemperatuurMax!!.toInt()).toString()
            txtDay1Max.text = temper + degreeSymbol

            temper = if (tempIsCelsius)  model?.Vandaag!!.TemperatuurMin!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Vandaag!!.TemperatuurMin!!.toInt()).toString()
            txtDay1Min.text = temper + degreeSymbol

            temper = if (tempIsCelsius)  model?.Morgen!!.TemperatuurMax!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Morgen!!.TemperatuurMax!!.toInt()).toString()
            txtDay2Max.text = temper + degreeSymbol

            temper = if (tempIsCelsius)  model?.Morgen!!.TemperatuurMin!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Morgen!!.TemperatuurMin!!.toInt()).toString()
            txtDay2Min.text = temper + degreeSymbol

            temper = if (tempIsCelsius)  model?.Overmorgen!!.TemperatuurMax!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Overmorgen!!.TemperatuurMax!!.toInt()).toString()
            txtDay3Max.text = temper + degreeSymbol

            temper = if (tempIsCelsius)  model?.Overmorgen!!.TemperatuurMin!!.toInt().toString() else
                WeatherConverter.CelciusToFahrenheit(model?.Overmorgen!!.TemperatuurMin!!.toInt()).toString()
            txtDay3Min.text = temper + degreeSymbol
        }
    }

    /**
     * Maps a weather type code to its description string. Any code not listed returns null, so the
     * description view shows no text.
     */
    private fun getStringValue(weatherType: Int): String? {

        val weatherTypeStringId = when (weatherType) {

            WeatherInformationModel.Weather.SUNNY.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_sunny
            WeatherInformationModel.Weather.SLIGHTLY_OVERCAST.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_slightly_overcast
            WeatherInformationModel.Weather.CLOUDED.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_clouded
            WeatherInformationModel.Weather.RAINY.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_rainy
            WeatherInformationModel.Weather.THUNDER.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_thunder
            WeatherInformationModel.Weather.SNOW.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_snow
            WeatherInformationModel.Weather.HAIL.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_hail
            WeatherInformationModel.Weather.FOG.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_fog
            WeatherInformationModel.Weather.WINDY.value -> com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_windy

            else -> return null
        }

        return resources.getString(weatherTypeStringId)
    }
    

    /**
     * The layout is inflated first, because the overflow icon is looked up inside it.
     */
    private fun init() {
        inflateView(com.dornevik.eventapp.scorerun.R.layout.tile_weather)

        val btnOverflow = findViewById<ImageView>(com.dornevik.eventapp.scorerun.R.id.tile_weather_overflow_icon)
        btnOverflow.setOnClickListener {
            val celsius = resources.getString(R.string.celsius)
            val fahrenheit = resources.getString(R.string.fahrenheit)
            val items = arrayOf<CharSequence>(celsius, fahrenheit)
            // Re-read here so that the radio button preselected in the dialog matches the stored
            // setting.
            tempIsCelsius = EventApp.getApp().settings.tempUnitIsCelsius()
            val builder = AlertDialog.Builder(context)
            builder.setTitle(resources.getString(com.dornevik.eventapp.scorerun.R.string.event_home_tile_weather_select_temperature_unit))
            // Index 0 is Celsius and 1 is Fahrenheit, following the order of items. Picking one
            // saves the setting, redraws from the stored model and then closes the dialog.
            builder.setSingleChoiceItems(items, if (tempIsCelsius) 0 else 1) { dialog, item ->
                val app = EventApp.getApp()
                when (item) {
                    0 -> app.settings.tempUnitIsCelsius(true)
                    1 -> app.settings.tempUnitIsCelsius(false)
                }
                displayWeather()
                dialog.dismiss()
            }
            val selectTempUnitAlert = builder.create()
            selectTempUnitAlert.show()
        }

        // The font is read from app assets once for each card instance.
        weatherFont = Typeface.createFromAsset(context.assets, "fonts/iconvault_forecastfont.ttf")
    }

    /**
     * Expects im to hold RelativeLayout panels, one for each weather type, each containing
     * TextViews that draw the icon glyphs. Every direct TextView child of those panels is styled.
     * Then every child is hidden and only the panel whose id name is "pnlWeerType" followed by the
     * code is shown again.
     */
    private fun setupWeatherTypeView(im: LinearLayout, weerType: Int, textSize: Int) {

        var v: View
        // Only direct children that are RelativeLayouts are styled. Any other child is skipped
        // here but is still hidden below.
        for (i in 0 until im.childCount) {
            v = im.getChildAt(i)
            if (v is RelativeLayout) {
                for (j in 0 until v.childCount) {
                    val child = v.getChildAt(j)
                    if (child is TextView) {
                        child.setTypeface(weatherFont)
                        child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
                    }
                }
            }
        }

        // Panels are looked up by their resource name, e.g. pnlWeerType3
        val weatherTypePanelToShow = im.findViewById<View>(context.resources.getIdentifier("pnlWeerType" + weerType, "id", context.packageName))

        // Every child is hidden before the chosen panel is revealed, so a panel left visible by an
        // earlier call does not stay on screen.
        for (i in 0 until im.childCount) {
            im.getChildAt(i).visibility = View.GONE
        }

        // If the name lookup finds no view, every panel stays hidden and no icon appears.
        weatherTypePanelToShow?.visibility = View.VISIBLE
    }

    // LoadTile

    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        // The context argument is used only as a null check in onSuccess. Coordinates come from
        // the event configuration, as the city name in displayWeather does.
        GeneralServiceApi.GetWeersinformatie(ConfigManager.getInstance().eventConfigurationModel.Configuration.Latitude, ConfigManager.getInstance().eventConfigurationModel.Configuration.Longitude, object : ApiCallback<WeatherInformationModel>() {
            // A failed request leaves the stored model and the views unchanged.
            override fun onFailure(error: Throwable) {
                // Errors are ignored
            }

            override fun onSuccess(model: WeatherInformationModel?) {
                // With no context or an empty response, the earlier model and display are kept.
                if (context == null || model == null) {
                    return
                }

                // The qualified this is needed because onSuccess has a parameter named model that
                // hides the card's property.
                this@OverviewWeatherCard.model = model
                this@OverviewWeatherCard.displayWeather()
            }
        })
    }

    companion object {
        /**
         * One formatter is shared by all cards. "EEE" gives the short weekday name in the default
         * locale in effect when the formatter is created.
         */
        private val sdf = SimpleDateFormat("EEE")
    }
}
