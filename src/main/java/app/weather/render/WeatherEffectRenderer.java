/*
 * Holds one drawing layer per weather effect and forwards each draw call to the matching layer.
 * Every layer is built from the same fill-style, anti-aliased Paint and the same config. setState
 * stores a condition code, an intensity level and a time step, and every later draw call passes
 * these values on until setState is called again. The caller decides which layers are drawn and in
 * what order by choosing which draw methods to call. Some layers receive the condition code;
 * cloud, wind, moon and humidity get only the intensity and time step.
 */
package app.weather.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import renderconfig.RenderConfig;
import weatherlayers.BackgroundLayer;
import weatherlayers.CloudLayer;
import weatherlayers.FogLayer;
import weatherlayers.HumidityLayer;
import weatherlayers.LightningLayer;
import weatherlayers.MoonLayer;
import weatherlayers.RainLayer;
import weatherlayers.SnowLayer;
import weatherlayers.SunLayer;
import weatherlayers.WindLayer;
import layerstate.LayerState;

public class WeatherEffectRenderer {

    private BackgroundLayer backgroundLayer;
    private SunLayer sunLayer;
    private FogLayer fogLayer;
    private WindLayer windLayer;
    private RainLayer rainLayer;
    private MoonLayer moonLayer;
    private CloudLayer cloudLayer;
    private LightningLayer lightningLayer;
    private SnowLayer snowLayer;
    private HumidityLayer humidityLayer;

    /**
     * Per-frame values written by setState and read by the draw methods; each is 0 until setState
     * is first called.
     */
    private int conditionCode;
    private int intensityLevel;
    private int timeStep;

    public WeatherEffectRenderer(RenderConfig config) {
        // This single Paint object is handed to all ten layers, so they share its style and any
        // setting a layer changes on it.
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        p.setAntiAlias(true);

        backgroundLayer = new BackgroundLayer(p, config);
        sunLayer = new SunLayer(p, config);
        fogLayer = new FogLayer(p, config);
        humidityLayer = new HumidityLayer(p, config);
        windLayer = new WindLayer(p, config);
        rainLayer = new RainLayer(p, config);
        moonLayer = new MoonLayer(p, config);
        cloudLayer = new CloudLayer(p, config);
        lightningLayer = new LightningLayer(p, config);
        snowLayer = new SnowLayer(p, config);
    }

    /**
     * The background is the only layer drawn without a LayerState; firstLayer is passed through
     * with the stored state.
     */
    public void drawBackground(Canvas canvas, boolean firstLayer) {
        if (sunLayer != null)
            backgroundLayer.draw(canvas, conditionCode, firstLayer, intensityLevel, timeStep);
    }

    public void drawSun(Canvas canvas, LayerState s) {
        if (sunLayer != null)
            sunLayer.draw(canvas, s, conditionCode, intensityLevel, timeStep);
    }

    /**
     * The cloud layer takes no condition code, only the intensity and time step.
     */
    public void drawCloud(Canvas canvas, LayerState s) {
        if (cloudLayer != null)
            cloudLayer.draw(canvas, s, intensityLevel, timeStep);
    }

    public void drawRain(Canvas canvas, LayerState s) {
        if (rainLayer != null)
            rainLayer.draw(canvas, s, conditionCode, intensityLevel, timeStep);
    }

    public void drawFog(Canvas canvas, LayerState s) {
        if (fogLayer != null)
            fogLayer.draw(canvas, s, conditionCode, intensityLevel, timeStep);
    }

    public void drawSnow(Canvas canvas, LayerState s) {
        if (snowLayer != null)
            snowLayer.draw(canvas, s, conditionCode, intensityLevel, timeStep);
    }

    public void drawWind(Canvas canvas, LayerState s) {
        if (windLayer != null)
            windLayer.draw(canvas, s, intensityLevel, timeStep);
    }

    public void drawLightning(Canvas canvas, LayerState s) {
        if (lightningLayer != null)
            lightningLayer.draw(canvas, s, conditionCode, intensityLevel, timeStep);
    }

    public void drawMoon(Canvas canvas, LayerState s) {
        if (moonLayer != null)
            moonLayer.draw(canvas, s, intensityLevel, timeStep);
    }

    public void drawHumidity(Canvas canvas, LayerState s) {
        if (humidityLayer != null)
            humidityLayer.draw(canvas, s, intensityLevel, timeStep);
    }

    /**
     * The values persist across frames, so a caller that never calls this draws every layer with
     * all three values at 0.
     */
    public void setState(int conditionCode, int intensityLevel, int timeStep) {
        this.conditionCode = conditionCode;
        this.intensityLevel = intensityLevel;
        this.timeStep = timeStep;
    }


}
