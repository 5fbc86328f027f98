/*
 * Builds and serves a watch tile that shows the current weather as one full-size picture, and
 * queues a background refresh when a forecast exists. g() enqueues a one-time job that waits for a
 * network connection. i() builds the tile's layout tree: a single clickable image that opens
 * MainActivity and points at the resource id "id_image_weather_tile". j() fetches weather from the
 * configured source, renders a conditions view or a no-data view to a PNG, and returns it under
 * that same id. resourceVersion is the only shared state: i() stamps a new value and j() reads
 * whatever i() last wrote.
 */
package mobi.meldalio.weather.wearos.services

import android.content.ComponentName
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import weather.forecast.ForecastDispatcher as DataManager

import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.LinkedHashSet

import app.graphics.LocaleManager

import mobi.meldalio.weather.R
import mobi.meldalio.weather.wearos.WearOSApplication
import mobi.meldalio.weather.wearos.activity.MainActivity
import mobi.meldalio.weather.wearos.view.TileConditionsView

import weather.model.WeatherData as WeatherInfo

import o1.l0_2
import o1.m_2
import o1.n_2

import p1.h_2

import x4.LocationHolder as PlaceManager

import weather.provider.AccuWeatherProvider2 as AccuWeatherProvider
import weather.provider.AemetProvider
import weather.provider.AerisProvider
import weather.provider.BomWeatherProvider as BomProvider
import weather.provider.FmiForecastProvider as FmiProvider
import weather.provider.ForecaProvider
import weather.provider.DarkSkyProvider as ForecastIoProvider
import weather.provider.EcmwfProvider
import weather.provider.HereWeatherProvider2
import weather.provider.HereWeatherProvider as HereProvider
import weather.provider.MetieForecastProvider as MetIeProvider
import weather.provider.MeteoFranceProvider
import weather.provider.DmiSource
import weather.provider.NwsWeatherParser as NwsOfficialProvider
import weather.provider.NationalWeatherServiceProvider as NwsProvider
import weather.provider.OpenWeatherMapProvider
import weather.provider.AccuWeatherProvider as TodayWeatherAccuProvider
import weather.provider.FlexSource as TodayWeatherFlexProvider
import weather.provider.TwcProvider as TodayWeatherNewProvider
import weather.provider.XiaomiWeatherProvider as TodayWeatherProvider
import weather.provider.WunderSource
import weather.provider.WeatherBitProvider
import weather.provider.WeatherCaProvider
import weather.provider.TwcWeatherProvider as WeatherChannelProvider
import weather.provider.AppleWeatherKitProvider as WeatherKitProvider
import weather.provider.WeatherNewsProvider
import weather.provider.OtherWeatherProvider
import weather.provider.DwdProvider
import weather.provider.JmaProvider
import weather.provider.MeteoSwissProvider
import weather.provider.OpenMeteoProvider2
import weather.provider.SmhiProvider
import weather.provider.YrNoForecastProvider

import r1.j4_2
import r1.n2_2
import r1.o0_2
import r1.p3_2
import r1.q3_2
import r1.r1_2
import r1.r3_2
import r1.s1_2
import r1.s3_2
import r1.t1_2
import r1.u2_2
import r1.v0_2
import r1.w2_2
import r1.x3_2
import r1.y3_2

import s1.d0_2

import app.common.WeatherConfig as SourceManager
import app.common.WeatherProvider as WeatherSource

/**
 * Holds one mutable field, resourceVersion, which links the layout built by i() with the image
 * bundle built by j().
 */
class MainTileService : d0_2() {
    override fun f() = Unit

    /**
     * Schedules a refresh only when DataManager reports a forecast for the first saved location;
     * otherwise it does nothing.
     */
    override fun g() {
        // j() reads the same first location, so the check here and the rendered tile refer to one
        // place.
        val location = PlaceManager.instance.getFirst()
        DataManager.getInstance()
        if (DataManager.getInstance().hasForecast(location)) {
            // Refresh the weather data in the background once a network connection is available
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val workRequestBuilder = OneTimeWorkRequest.Builder(WorkerManager::class.java)
            workRequestBuilder.setConstraints(constraints)
            val workRequest = workRequestBuilder.build()
            // enqueue (not unique work) is used, so each call to g() adds a separate request, and
            // nothing here drops earlier ones that are still pending.
            WorkManager.getInstance(applicationContext).enqueue(Collections.singletonList(workRequest))
        }
    }

    override fun h() = Unit

    companion object {
        /**
         * Lays the view out at the screen's short side by long side and draws it into a new
         * ARGB_8888 bitmap. Both branches of j() call it after inflating and binding their view.
         */
        @JvmStatic
        fun renderViewToBitmap(view: View): Bitmap {
            // Width takes the short side and height the long side, so on a 384 by 384 screen both
            // are 384, and the bitmap needs 384 × 384 × 4 = 589,824 bytes.
            val width = WearOSApplication.shortSide
            val height = WearOSApplication.longSide

            // MATCH_PARENT params give the inflated root, which has no parent, layout params
            // before it is measured.
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // EXACTLY specs ask the view to take exactly the screen size rather than its content
            // size.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)

            view.measure(widthSpec, heightSpec)
            // Layout starts at 0,0 so the view's drawing origin lines up with the bitmap's
            // top-left corner.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            // The bitmap is sized from the measured dimensions, so what gets drawn always fits it
            // exactly.
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            view.layout(view.left, view.top, view.right, view.bottom)

            // Drawing happens synchronously on the calling thread, and the filled bitmap is
            // returned to the caller to compress.
            view.draw(canvas)

            return bitmap
        }
    }

    /**
     * Holds the current time in milliseconds as a string. It starts at construction time and is
     * replaced on each i() call.
     */
    var resourceVersion: String = System.currentTimeMillis().toString()

    /**
     * Builds the tile bottom-up: size, resource id and click action go into the image, the image
     * becomes the layout root, the root goes into one timeline entry, and that entry goes into the
     * tile.
     */
    override fun i(): ListenableFuture<s1.m_2> {
        // A fresh version on every tile build means the image bundle that j() returns next carries
        // this value too, because j() copies the field.
        resourceVersion = System.currentTimeMillis().toString()
        val tileBuilder = t1.j_2.I()
        val version = resourceVersion
        tileBuilder.j()
        // The tile is stamped with the same version string that was just written to the field.
        t1.j_2.z(tileBuilder.d_3 as t1.j_2, version)

        // Full-size image showing the rendered tile bitmap
        val imageBuilder = r1_2.Q()
        // Each property set on the image below is also recorded in this object through a.(slot,
        // value). The slots are written in the order 2, 3, 1, 5 as width, height, resource id and
        // click modifiers are added.
        val fingerprint = h_2(-48009959)
        val expand = m_2.a
        val widthBuilder = o0_2.H()
        widthBuilder.j()
        // Width and height are both built from expand.a, so the image uses the same sizing rule
        // along both axes.
        o0_2.z(widthBuilder.d_3 as o0_2, expand.a)
        val widthProto = widthBuilder.h() as o0_2
        imageBuilder.j()
        r1_2.C(imageBuilder.d_3 as r1_2, widthProto)
        val expandFingerprint = expand.b
        // The value folds an outer number a with this one; for example, with a = 3 and widthSelf =
        // 5 the slot gets (3 × 31 + 5) × 31 = 3038, while widthSelf = -1 stores -1 unchanged.
        val widthSelf = expandFingerprint.b
        // Child fingerprints are folded into the image fingerprint; -1 means no value
        fingerprint.a(2, if (widthSelf == -1) -1 else (expandFingerprint.a * 31 + widthSelf) * 31 + 0)
        val heightBuilder = o0_2.H()
        heightBuilder.j()
        o0_2.z(heightBuilder.d_3 as o0_2, expand.a)
        val heightProto = heightBuilder.h() as o0_2
        imageBuilder.j()
        r1_2.y(imageBuilder.d_3 as r1_2, heightProto)
        val heightSelf = expandFingerprint.b
        // Height repeats the width calculation with the same inputs, so slot 3 always receives the
        // same number as slot 2.
        fingerprint.a(3, if (heightSelf == -1) -1 else (expandFingerprint.a * 31 + heightSelf) * 31 + 0)

        val resourceIdBuilder = j4_2.F()
        resourceIdBuilder.j()
        // This string must match the key that j() puts into the resource map, or the image would
        // point at no bundled picture.
        j4_2.y(resourceIdBuilder.d_3 as j4_2, "id_image_weather_tile")
        // Both guards run before the id is attached, so a rejected id throws and stops the whole
        // tile build rather than giving a tile without its image.
        if ((resourceIdBuilder.d_3 as j4_2).D() && !(resourceIdBuilder.d_3 as j4_2).E()) {
            throw IllegalStateException("Static value is missing.")
        }
        val resourceId = resourceIdBuilder.h() as j4_2
        if ((if (resourceId.D()) p1.f_2.g(resourceId.B()) else null) != null) {
            throw IllegalArgumentException("Image.Builder.setResourceId doesn't support dynamic values.")
        }
        imageBuilder.j()
        r1_2.B(imageBuilder.d_3 as r1_2, resourceId)
        fingerprint.a(1, 2126122947)

        // Tapping the tile opens the main activity
        val clickableBuilder = u2_2.S()
        val launchActionBuilder = n2_2.F()
        launchActionBuilder.j()
        n2_2.z(launchActionBuilder.d_3 as n2_2)
        // The component points at MainActivity inside this app's own package, so tapping the tile
        // launches the app's main screen.
        val componentName = ComponentName(applicationContext.packageName, MainActivity::class.java.name)
        val activityBuilder = r1.j_2.D()
        val classNameBuilder = r1.c_2.F()
        val className = componentName.className
        classNameBuilder.j()
        r1.c_2.A(classNameBuilder.d_3 as r1.c_2, className)
        // From here the hashes grow in step with the builders, each folding the previous result by
        // multiplying by 31 and adding; Int arithmetic wraps silently on overflow.
        val classNameHash = className.hashCode() + 62
        val packageName = componentName.packageName
        classNameBuilder.j()
        r1.c_2.z(classNameBuilder.d_3 as r1.c_2, packageName)
        // Worked example: if className and packageName both hashed to 0, classNameHash is 62 and
        // this gives (62 × 31 + 1) × 31 = 59,613.
        val activityClassHash = (classNameHash * 31 + 1) * 31 + packageName.hashCode()
        val activityClass = classNameBuilder.h() as r1.c_2
        activityBuilder.j()
        r1.j_2.z(activityBuilder.d_3 as r1.j_2, activityClass)
        // -1 passes through unchanged before the +31; any other value is offset, multiplied by 31
        // and then has 31 added.
        val activityHash = (if (activityClassHash == -1) -1 else (activityClassHash + 49452957) * 31 + 0) + 31
        val activity = activityBuilder.h() as r1.j_2
        val launchTargetBuilder = r1.b_2.F()
        launchTargetBuilder.j()
        r1.b_2.z(launchTargetBuilder.d_3 as r1.b_2, activity)
        val launchTarget = launchTargetBuilder.h() as r1.b_2
        launchActionBuilder.j()
        n2_2.A(launchActionBuilder.d_3 as n2_2, launchTarget)
        // The launch-level hash keeps the same -1 rule and adds the outer constant afterwards.
        val launchHash = 1651145381 + (if (activityHash == -1) -1 else (activityHash + 2019379996) * 31 + 0)
        val launchAction = launchActionBuilder.h() as n2_2
        clickableBuilder.j()
        u2_2.z(clickableBuilder.d_3 as u2_2, launchAction)
        // The clickable hash wraps the launch hash the same way, so a -1 from any inner level
        // reaches here as -1 before the trailing +31.
        val clickableHash = (if (launchHash == -1) -1 else (-593584552 + launchHash) * 31 + 0) + 31
        // The id is built from an empty builder, so nothing is set on it before it is attached to
        // the clickable.
        val clickableId = w2_2.F().h()
        clickableBuilder.j()
        u2_2.A(clickableBuilder.d_3 as u2_2, clickableId)
        // This mixes in the clickable hash, and its result feeds slot 5 of the image record below.
        val modifiersHash = (clickableHash * 31 + 2) * 31 + 614320847
        val clickable = clickableBuilder.h() as u2_2
        imageBuilder.j()
        r1_2.z(imageBuilder.d_3 as r1_2, clickable)
        fingerprint.a(5, if (modifiersHash != -1) (-1758570851 + modifiersHash) * 31 + 0 else -1)
        val image = imageBuilder.h() as r1_2

        // Single timeline entry whose layout root is the image
        val timelineBuilder = x3_2.C()
        val timelineEntryBuilder = y3_2.E()
        val layoutBuilder = s1_2.E()
        val rootBuilder = t1_2.T()
        rootBuilder.j()
        // The image is the only child of the root, so the whole tile surface is this one picture.
        t1_2.z(rootBuilder.d_3 as t1_2, image)
        val root = rootBuilder.h() as t1_2
        layoutBuilder.j()
        s1_2.z(layoutBuilder.d_3 as s1_2, root)
        val fingerprintBuilder = v0_2.A()
        // The recorded slot values are converted and attached to the layout, so the layout carries
        // a summary of everything set on the image.
        val fingerprintProto = n_2.r_2.a_2.a(fingerprint)
        fingerprintBuilder.j()
        v0_2.z(fingerprintBuilder.d_3 as v0_2, fingerprintProto)
        layoutBuilder.j()
        s1_2.A(layoutBuilder.d_3 as s1_2, fingerprintBuilder.h() as v0_2)
        val layout = layoutBuilder.h() as s1_2
        timelineEntryBuilder.j()
        y3_2.y(timelineEntryBuilder.d_3 as y3_2, layout)
        val timelineEntry = timelineEntryBuilder.h() as y3_2
        timelineBuilder.j()
        x3_2.z(timelineBuilder.d_3 as x3_2, timelineEntry)
        val timeline = timelineBuilder.h() as x3_2
        tileBuilder.j()
        t1.j_2.A(tileBuilder.d_3 as t1.j_2, timeline)
        val tile = tileBuilder.h() as t1.j_2
        // Everything is built on the calling thread, so the returned future is already complete.
        return Futures.immediateFuture(s1.m_2(tile))
    }

    /**
     * Picks a weather provider from the configured source, renders either the conditions view or
     * the no-data view, and returns the PNG under "id_image_weather_tile" stamped with
     * resourceVersion.
     */
    override fun j(): ListenableFuture<l0_2> {
        val location = PlaceManager.instance.getFirst()
        DataManager.getInstance()

        // A null or unlisted source falls to the else branch, which leaves weather null and
        // selects the no-data layout.
        val source: WeatherSource? = SourceManager.requireInstance().provider
        val weather: WeatherInfo? = when (source) {
            WeatherSource.WEATHER_UNDERGROUND -> OtherWeatherProvider.getInstance7().fetchWeatherInfo(location)
            WeatherSource.TODAY_WEATHER_ACCU -> TodayWeatherAccuProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.FORECA -> ForecaProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.AERIS -> AerisProvider.getInstance().getWeatherInfo(location)
            WeatherSource.APPLE_WEATHERKIT -> WeatherKitProvider.getInstance().getWeatherInfo(location)
            WeatherSource.WEATHER_BIT -> WeatherBitProvider.getInstance().fetchWeatherInfo(location)
            // YRNO_OLD and YRNO call the same provider, as do WEATHER_COMPANY_DATA and
            // THE_WEATHER_CHANNEL just below.
            WeatherSource.YRNO_OLD -> YrNoForecastProvider.getInstance().getWeatherInfo(location)
            WeatherSource.OPEN_WEATHER_MAP -> OpenWeatherMapProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.HERE -> HereProvider.getInstance().getWeatherInfo(location)
            WeatherSource.ACCUWEATHER -> AccuWeatherProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.FORECAST_IO -> ForecastIoProvider.getInstance().getWeatherInfo(location)
            WeatherSource.WEATHER_COMPANY_DATA -> WeatherChannelProvider.getInstance().getWeatherInfo(location)
            WeatherSource.THE_WEATHER_CHANNEL -> WeatherChannelProvider.getInstance().getWeatherInfo(location)
            // Country-limited sources use their own provider only inside their country and use
            // TodayWeatherFlexProvider everywhere else.
            WeatherSource.METEOSWISS -> if (location.countryCode != "CH") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else MeteoSwissProvider.getInstance().getWeatherInfo(location)
            WeatherSource.YRNO -> YrNoForecastProvider.getInstance().getWeatherInfo(location)
            WeatherSource.TODAY_WEATHER_FLEX -> TodayWeatherFlexProvider.getInstance().getWeatherInfo(location)
            WeatherSource.OPENMETEO -> OpenMeteoProvider2.getInstance().getWeatherInfo(location)
            WeatherSource.METIE -> if (location.isUkOrIreland()) MetIeProvider.getInstance().getWeatherInfo(location) else TodayWeatherFlexProvider.getInstance().getWeatherInfo(location)
            // This test ignores case, but the != tests against upper-case codes do not, so a
            // countryCode of "fr" takes the TodayWeatherFlexProvider branch on the FR line.
            WeatherSource.SMHI -> if (!"SE".equals(location.countryCode, ignoreCase = true)) TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else SmhiProvider.getInstance().getWeatherInfo(location)
            WeatherSource.JMA -> if (location.isJapanOrKorea()) JmaProvider.getInstance().getWeatherInfo(location) else TodayWeatherFlexProvider.getInstance().getWeatherInfo(location)
            WeatherSource.DMI -> if (location.countryCode != "DK") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else DmiSource.getInstance().getWeatherInfo(location)
            WeatherSource.DWD -> if (location.isSupportedCountry()) DwdProvider.getInstance().getWeatherInfo(location) else TodayWeatherFlexProvider.getInstance().getWeatherInfo(location)
            WeatherSource.WEATHER_CA -> if (!location.isCanada()) TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else WeatherCaProvider.getInstance().getWeatherInfo(location)
            WeatherSource.METEO_FRANCE -> if (location.countryCode != "FR") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else MeteoFranceProvider.getInstance().getWeatherInfo(location)
            WeatherSource.BOM -> if (location.countryCode != "AU") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else BomProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.ECMWF -> EcmwfProvider.getInstance().getWeatherInfo(location)
            WeatherSource.AEMET -> if (location.countryCode != "ES") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else AemetProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.TODAY_WEATHER -> TodayWeatherProvider.getInstance().getWeatherInfo(location)
            WeatherSource.NATIONAL_WEATHER_SERVICE_OFFICIAL -> if (!location.isUnitedStates()) TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else NwsOfficialProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.NATIONAL_WEATHER_SERVICE -> if (!location.isUnitedStates()) TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else NwsProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.TODAY_WEATHER_WUNDER -> WunderSource.getInstance().fetchWeatherInfo(location)
            WeatherSource.TODAY_WEATHER_NEW -> TodayWeatherNewProvider.getInstance().fetchWeatherInfo(location)
            WeatherSource.HERE_NEW_NEW -> HereWeatherProvider2.getInstance().getWeatherInfo(location)
            WeatherSource.FMI -> if (location.countryCode != "FI") TodayWeatherFlexProvider.getInstance().getWeatherInfo(location) else FmiProvider.getInstance().getWeatherInfo(location)
            WeatherSource.WEATHER_NEWS -> WeatherNewsProvider.getInstance().getWeatherInfo(location)
            else -> null
        }

        val width = WearOSApplication.shortSide
        val height = WearOSApplication.longSide
        // A copy is edited so the locale and font-scale changes affect only the rendering context,
        // not the app's own resources.
        val currentConfig = Configuration(applicationContext.resources.configuration)

        // The font scale is read from the unmodified configuration, so the comparison below uses
        // the user's real setting.
        val defaultFontScale = applicationContext.resources.configuration.fontScale

        // Larger screens allow slightly larger text: a long side of 360 or less caps at 1.0, 361
        // to 440 at 1.06, and anything longer at 1.12.
        val limit = when {
            WearOSApplication.longSide <= 360 -> 1.0f
            WearOSApplication.longSide <= 440 -> 1.06f
            else -> 1.12f
        }

        // Text in the rendered tile follows LocaleManager's locale instead of the system
        // configuration's.
        currentConfig.setLocale(LocaleManager.getInstance().getLocale())

        // The cap only lowers the scale. For example, a 400 long side with a 1.3 scale renders at
        // 1.06, while 0.9 stays 0.9.
        if (defaultFontScale > limit) {
            currentConfig.fontScale = limit
        }

        // Views inflated from this context pick up both the locale and the capped font scale.
        val context = applicationContext.createConfigurationContext(currentConfig)
        var imageData: ByteArray? = null
        // The two branches differ only in the layout they inflate and in binding weather; the
        // resource bundle is built the same way in both.
        if (weather == null) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.no_data_tile, null)
            view.measure(width, height)
            view.layout(0, 0, width, height)
            // The bundle version is copied from resourceVersion, so it matches the tile that i()
            // last built.
            val resourcesBuilder = s3_2.D()
            val version = resourceVersion
            resourcesBuilder.j()
            s3_2.z(resourcesBuilder.d_3 as s3_2, version)
            val imageResourceBuilder = q3_2.J()
            val inlineImageBuilder = r3_2.I()
            try {
                // If rendering or compressing throws, the exception is only printed and imageData
                // keeps its previous value.
                val bitmap = renderViewToBitmap(view)
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                imageData = stream.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The byte range starts at offset 0 and covers the whole compressed array.
            val imageBytes = androidx.wear.protolayout.protobuf.h_2.h(0, imageData!!.size, imageData)
            inlineImageBuilder.j()
            r3_2.y(inlineImageBuilder.d_3 as r3_2, imageBytes)
            val imageWidth = WearOSApplication.shortSide
            inlineImageBuilder.j()
            // The stated width and height match the bitmap's dimensions, because both come from
            // the same short and long sides.
            r3_2.z(inlineImageBuilder.d_3 as r3_2, imageWidth)
            val imageHeight = WearOSApplication.longSide
            inlineImageBuilder.j()
            r3_2.A(inlineImageBuilder.d_3 as r3_2, imageHeight)
            val format = p3_2.forNumber(0)
            inlineImageBuilder.j()
            r3_2.B(inlineImageBuilder.d_3 as r3_2, format)
            val inlineImage = inlineImageBuilder.h() as r3_2
            imageResourceBuilder.j()
            q3_2.z(imageResourceBuilder.d_3 as q3_2, inlineImage)
            val imageResource = imageResourceBuilder.h() as q3_2
            resourcesBuilder.j()
            // The map key is the same id that the image in i() refers to, which is how the tile
            // finds this picture.
            s3_2.A(resourcesBuilder.d_3 as s3_2).put("id_image_weather_tile", imageResource)
            val resources = resourcesBuilder.h() as s3_2
            // The result is already complete when returned, because the rendering and encoding
            // above run synchronously.
            return Futures.immediateFuture(l0_2(resources))
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.tile_weather_conditions, null) as TileConditionsView
            view.measure(width, height)
            view.layout(0, 0, width, height)
            // Binding happens before renderViewToBitmap re-measures and draws the view, so the
            // picture includes the location's weather.
            view.bindWeather(location, weather)
            val resourcesBuilder = s3_2.D()
            val version = resourceVersion
            resourcesBuilder.j()
            s3_2.z(resourcesBuilder.d_3 as s3_2, version)
            val imageResourceBuilder = q3_2.J()
            val inlineImageBuilder = r3_2.I()
            try {
                val bitmap = renderViewToBitmap(view)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                imageData = stream.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val imageBytes = androidx.wear.protolayout.protobuf.h_2.h(0, imageData!!.size, imageData)
            inlineImageBuilder.j()
            r3_2.y(inlineImageBuilder.d_3 as r3_2, imageBytes)
            val imageWidth = WearOSApplication.shortSide
            inlineImageBuilder.j()
            r3_2.z(inlineImageBuilder.d_3 as r3_2, imageWidth)
            val imageHeight = WearOSApplication.longSide
            inlineImageBuilder.j()
            r3_2.A(inlineImageBuilder.d_3 as r3_2, imageHeight)
            val format = p3_2.forNumber(0)
            inlineImageBuilder.j()
            r3_2.B(inlineImageBuilder.d_3 as r3_2, format)
            val inlineImage = inlineImageBuilder.h() as r3_2
            imageResourceBuilder.j()
            q3_2.z(imageResourceBuilder.d_3 as q3_2, inlineImage)
            val imageResource = imageResourceBuilder.h() as q3_2
            resourcesBuilder.j()
            // Same key as the no-data branch, so the tile layout from i() works with either
            // picture.
            s3_2.A(resourcesBuilder.d_3 as s3_2).put("id_image_weather_tile", imageResource)
            val resources = resourcesBuilder.h() as s3_2
            // Returns an already completed future holding the conditions picture, stamped with the
            // version that i() last stored.
            return Futures.immediateFuture(l0_2(resources))
        }
    }
}
