/*
 * Draws a colour-scale legend for the selected map overlay, either as a horizontal strip or as a
 * vertical key with labels. setLayer picks fixed stops, colours and label anchors for the layer.
 * It hands them to setScale, which builds a continuous gradient with stops placed by value, or to
 * setIndexedScale, which builds equal solid bands. Both fill the shared public fields, ordered
 * from the top of the key (position 0) to the bottom (position 1). onDraw reads those fields as
 * stored when the view is taller than wide, and mirrors them so the top end goes right when it is
 * wider than tall.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;

import app.weather.tiles.MapLayer;
import units.PressureUnit;
import units.TemperatureUnit;
import app.common.ThemeMode;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import units.WindSpeedUnit;

/**
 * Custom view to display a map layer legend
 */

@SuppressWarnings("WeakerAccess")
public class MapLayerLegendView extends View {

    /**
     * Reused for the gradient fill and the outline stroke; onDraw switches its style, shader and
     * colour between those passes and puts the style back to FILL afterwards.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the title and the labels; onDraw sets size, alignment, boldness and shadow again
     * on every pass.
     */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gradient stop fractions aligned with colors, 0 at the top of the key; null lets
     * LinearGradient spread the colours evenly.
     */
    @Nullable
    public float[] gradientPositions;
    /**
     * Ordered from the top (highest value) end of the key down; the defaults only matter until the
     * constructor calls setLayer.
     */
    public int[] colors = { Color.TRANSPARENT, Color.WHITE };
    /**
     * One fraction per label, with the same 0-at-top convention; when null, onDraw spaces the
     * labels evenly instead.
     */
    @Nullable
    public float[] labelPositions;
    /**
     * Ordered top to bottom, so labels[0] is the highest value.
     */
    public String[] labels = { "", "" };
    public String title = "";
    /**
     * True for banded scales from setIndexedScale; it changes how the horizontal strip places and
     * aligns labels.
     */
    public boolean indexed;
    /**
     * Cached from the theme setting in setLayer; only the vertical legend uses it, for its
     * background, text and outline colours.
     */
    public boolean isDark;

    /**
     * Starts with the reflectivity legend; this runs setLayer, so the settings singleton is
     * queried while the view is inflated.
     */
    public MapLayerLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayer(MapLayer.REFLECTIVITY, false);
    }

    /**
     * Converts each hex string with Color.parseColor, keeping order; a string parseColor cannot
     * read makes it throw, which aborts the whole setLayer call.
     */
    public static int[] parseColors(String... hexColors) {
        int[] result = new int[hexColors.length];
        for (int i = 0; i < hexColors.length; i++) {
            result[i] = Color.parseColor(hexColors[i]);
        }
        return result;
    }

    /**
     * Builds a banded scale. palette is ordered from the bottom band up, and each indexes entry
     * names the band on whose lower edge the matching label sits. Labels and indexes must have
     * equal length and every index must lie in 0..palette.length-1, otherwise
     * IllegalArgumentException is thrown.
     */
    public final void setIndexedScale(String title, String[] labels, int[] palette, int[] indexes) {
        if (labels.length != indexes.length) {
            throw new IllegalArgumentException("Category labels/indexes must have the same length");
        }
        int stepCount = palette.length;
        this.title = title;
        this.labels = labels;
        // Two stops per band with the same colour at both band edges give hard edges instead of a
        // blend between neighbours.
        this.colors = new int[stepCount * 2];
        this.gradientPositions = new float[stepCount * 2];
        this.labelPositions = new float[labels.length];
        this.indexed = true;

        // Reversing the palette puts its last colour at the top. With five colours, step 0 takes
        // palette[4] over 0..0.2 and step 4 takes palette[0] over 0.8..1.
        for (int step = 0; step < stepCount; step++) {
            int color = palette[stepCount - 1 - step];
            this.colors[step * 2] = color;
            this.colors[step * 2 + 1] = color;
            this.gradientPositions[step * 2] = (float) step / stepCount;
            this.gradientPositions[step * 2 + 1] = (float) (step + 1) / stepCount;
        }
        for (int i = 0; i < labels.length; i++) {
            int index = indexes[i];
            if (index < 0 || index >= stepCount) {
                throw new IllegalArgumentException("Category label index out of range");
            }
            // Lower edge of the band: with five bands, index 4 gives 1 - 4/5 = 0.2 and index 0
            // gives 1.0, the bottom of the key.
            labelPositions[i] = 1F - ((float) index / stepCount);
        }
    }

    /**
     * Builds a continuous scale: one colour per value, and labelValues gives the value each label
     * marks. Mismatched lengths throw IllegalArgumentException before any field changes.
     */
    public final void setScale(String title, String[] labels, double[] values, int[] colors, double[] labelValues) {
        if (values.length != colors.length) {
            throw new IllegalArgumentException("Scale values/colors must have the same length");
        }
        if (labels.length != labelValues.length) {
            throw new IllegalArgumentException("Scale labels/values must have the same length");
        }

        this.title = title;
        this.labels = labels;
        this.colors = new int[colors.length];
        this.gradientPositions = new float[colors.length];
        this.labelPositions = new float[labels.length];
        this.indexed = false;

        // The first and last values are taken as the bottom and top of the range, so values are
        // expected ascending; an empty values array fails here.
        double min = values[0];
        double max = values[values.length - 1];
        for (int i = 0; i < colors.length; i++) {
            // Walks the input backwards so the highest value's colour is stored first, matching
            // the top-down order of the key.
            int sourceIndex = colors.length - 1 - i;
            this.colors[i] = colors[sourceIndex];
            double value = values[sourceIndex];
            // Position is the value's fraction of min..max, clamped to 0..1 and flipped so high
            // values sit near 0 at the top; when max is not above min, every stop falls to 1.
            // Reflectivity example: min 10, max 70, value 70 gives ratio 1 and position 0.
            float ratio = max <= min ? 0F : (float) Math.max(0, Math.min(1, (value - min) / (max - min)));
            this.gradientPositions[i] = 1F - ratio;
        }
        for (int i = 0; i < labelValues.length; i++) {
            double value = labelValues[i];
            // Labels use the same mapping, so a label lands on the colour stop of its value;
            // reflectivity label 40 gives (40-10)/60 = 0.5, the middle of the key. Values beyond
            // the range pile up at an end.
            float ratio = max <= min ? 0F : (float) Math.max(0, Math.min(1, (value - min) / (max - min)));
            labelPositions[i] = 1F - ratio;
        }
    }

    /**
     * Set the layer for which to display the legend
     *
     * @param layer           the map overlay layer
     * @param showEaqiLegend whether to show the EAQI scale instead of the AQI scale
     */
    public final void setLayer(MapLayer layer, boolean showEaqiLegend) {
        // Read here rather than in onDraw, so a theme change shows only after setLayer runs again.
        this.isDark = AppSettings.getInstance().getTheme() == ThemeMode.DARK;

        switch (layer) {
            case TEMPERATURE:
                // Only the title and the label text follow the unit setting; the colour stops stay
                // in Celsius.
                String tempTitle = "°" + (AppSettings.getInstance().getTemperatureUnit() == TemperatureUnit.TEMP_C ? "C" : "F");
                double[] tempValuesCelsius = new double[]{55, 30, 5, -20, -55};
                String[] tempLabels = new String[tempValuesCelsius.length];
                boolean fahrenheit = AppSettings.getInstance().getTemperatureUnit() == TemperatureUnit.TEMP_F;
                for (int i = 0; i < tempValuesCelsius.length; i++) {
                    // Converts for display only: 30 °C gives 30*9/5+32 = 86 °F, while the label
                    // position still comes from the Celsius value.
                    double tempInDisplayUnit = fahrenheit ? ((tempValuesCelsius[i] * 9D / 5D) + 32D) : tempValuesCelsius[i];
                    tempLabels[i] = String.valueOf(Math.round(tempInDisplayUnit));
                }
                // The label values run from 55 down to -55, in the same order as tempLabels, and
                // both ends equal the scale's min and max, so the outer labels sit at the key's
                // ends.
                setScale(tempTitle, tempLabels,
                        new double[]{-55, -45, -35, -25, -15, -5, 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 55},
                        parseColors(
                                "#00164E",
                                "#053082",
                                "#155BAA",
                                "#2D87C9",
                                "#74B9DC",
                                "#BAE0EE",
                                "#DAF1F7",
                                "#FFF8B9",
                                "#FFED84",
                                "#FFDA54",
                                "#F8B83D",
                                "#EF8A2D",
                                "#DD5323",
                                "#C02B23",
                                "#911825",
                                "#631222",
                                "#3F0017"),
                        tempValuesCelsius);
                break;
            case WIND:
                // Sixteen stops paired one-to-one with sixteen colours, as setScale requires.
                double[] windValues = new double[]{0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 24, 27, 29, 33};
                int[] windColors = parseColors("#6271B7", "#39619F", "#4A94A9", "#4D8D7B", "#53A553", "#359F35", "#A79D51", "#9F7F3A", "#A16C5C", "#813A4E", "#AF5088", "#754A93", "#6D61A3", "#44698D", "#5C9098", "#6F659F");
                //noinspection EnhancedSwitchMigration
                String windUnit;
                // Only sets the title text; any unit not listed falls through to m/s.
                switch (AppSettings.getInstance().getSpeedUnit()) {
                    case KPH:
                        windUnit = "kph";
                        break;
                    case MPH:
                        windUnit = "mph";
                        break;
                    case KMH:
                        windUnit = "km/h";
                        break;
                    case FTS:
                        windUnit = "ft/s";
                        break;
                    case Beaufort:
                        windUnit = "Beaufort";
                        break;
                    case Knots:
                        windUnit = "knots";
                        break;
                    case MS:
                    default:
                        windUnit = "m/s";
                        break;
                }
                // Label anchors in the scale's own units; the same numbers are passed as
                // labelValues below, so each label's text matches its position.
                double[] windToDisplayValues = new double[]{33, 25, 17, 8, 0};
                String[] windLabels = new String[windToDisplayValues.length];
                WindSpeedUnit windUnitSetting = AppSettings.getInstance().getSpeedUnit();
                WeatherFormatter windFormatter = WeatherFormatter.getInstance();
                for (int i = 0; i < windToDisplayValues.length; i++) {
                    double windValue;
                    // Feet per second is converted here with the feet-per-metre factor; every
                    // other unit goes through the formatter's conversion.
                    if (windUnitSetting == WindSpeedUnit.FTS) {
                        windValue = windToDisplayValues[i] * 3.280839895D;
                    } else {
                        windValue = windFormatter.getWindSpeedValue(windToDisplayValues[i]);
                    }
                    // Values of 10 or more lose their decimals and smaller ones keep up to two,
                    // e.g. 8.5 stays 8.5 while 25.4 becomes 25.
                    String format = Math.abs(windValue) >= 10 ? "#" : "#.##";
                    DecimalFormat decimalFormatNarrow = new DecimalFormat(format);
                    windLabels[i] = decimalFormatNarrow.format(windValue);
                }
                // The first label marks the top of the scale, so a plus shows that faster values
                // share its colour.
                windLabels[0] += "+";
                setScale(windUnit, windLabels, windValues, windColors, new double[]{33, 25, 17, 8, 0});
                break;
            case PRECIPITATION:
                // A rain setting of 1 only switches the title to in/h; the labels come from the
                // same fixed values either way.
                String precipUnit = AppSettings.getInstance().getRain() == 1 ? "in/h" : "mm/h";
                double[] precipValues = new double[]{128, 32, 8, 2, 0.5, 0.1};
                String[] precipLabels = new String[precipValues.length];
                WeatherFormatter precipFormatter = WeatherFormatter.getInstance();
                for (int i = 0; i < precipValues.length; i++) {
                    precipLabels[i] = precipFormatter.formatNumber(precipValues[i]);
                }
                // The first label is the highest band edge, so it is marked open-ended.
                precipLabels[0] += "+";
                // Twelve bands, with the fully transparent colour first so it becomes the bottom
                // band. Indexes 11, 9, …, 1 put the six labels on every second band edge, with
                // 128+ at 1 - 11/12 ≈ 0.083 from the top.
                setIndexedScale(precipUnit, precipLabels,
                        parseColors(
                                "#00000000",
                                "#38FEFE",
                                "#2099FC",
                                "#0E27FC",
                                "#34FD28",
                                "#27C61D",
                                "#1A9513",
                                "#FEFD30",
                                "#FDC527",
                                "#FB761D",
                                "#FB0016",
                                "#930008"),
                        new int[]{11, 9, 7, 5, 3, 1});
                break;
            case CLOUDS:
                // The first two stops share a colour with zero alpha, so the key stays clear from
                // 0 to 5 percent and only fades in above that.
                setScale("%", new String[]{"100", "75", "50", "25", "0"},
                        new double[]{0, 5, 25, 50, 75, 87, 100},
                        parseColors(
                                "#00F4F8FC",
                                "#00F4F8FC",
                                "#EEF4FA",
                                "#E9F0F7",
                                "#E6EDF5",
                                "#EBF1F7",
                                "#F8FAFC"),
                        new double[]{100, 75, 50, 25, 0});
                break;
            case HUMIDITY:
                // The label values match the colour stops, so each label sits on a stop.
                setScale("%", new String[]{"100", "70", "35", "0"},
                        new double[]{0, 35, 70, 100},
                        parseColors(
                                "#855D32",
                                "#E5CA7C",
                                "#4CADD1",
                                "#185AA9"),
                        new double[]{100, 70, 35, 0});
                break;
            case PRESSURE:
                //noinspection EnhancedSwitchMigration
                String pressureUnit;
                // Only the title follows this setting; the label text comes from the formatter,
                // and any unit not listed shows as mb.
                PressureUnit pressureSetting = AppSettings.getInstance().getPressureUnit();
                switch (pressureSetting) {
                    case INHG:
                        pressureUnit = "inHg";
                        break;
                    case PSI:
                        pressureUnit = "psi";
                        break;
                    case BAR:
                        pressureUnit = "bar";
                        break;
                    case MMHG:
                        pressureUnit = "mmHg";
                        break;
                    case KPA:
                        pressureUnit = "kPa";
                        break;
                    default:
                        pressureUnit = "mb";
                        break;
                }
                double[] pressureValues = new double[]{1040, 1020, 1000, 980, 960};
                String[] pressureLabels = new String[pressureValues.length];
                WeatherFormatter pressureFormatter = WeatherFormatter.getInstance();
                for (int i = 0; i < pressureValues.length; i++) {
                    pressureLabels[i] = pressureFormatter.getPressureValueText(pressureValues[i]);
                }
                // The scale spans 960..1040, so the labels at 1040 and 960 sit at the key's ends;
                // the stop at 1013 has no label.
                setScale(pressureUnit, pressureLabels,
                        new double[]{960, 990, 1013, 1040},
                        parseColors(
                                "#54278F",
                                "#2D84BF",
                                "#F0F082",
                                "#D73027"),
                        new double[]{1040, 1020, 1000, 980, 960});
                break;
            case UV_INDEX:
                // Five equal bands with each label on a band's lower edge: 11+ at 0.2 and 0 at the
                // bottom.
                setIndexedScale("UV", new String[]{"11+", "8", "6", "3", "0"},
                        parseColors(
                                "#55B450",
                                "#F5CD41",
                                "#EF7633",
                                "#C52C3A",
                                "#702E8F"),
                        new int[]{4, 3, 2, 1, 0});
                break;
            case AIR_QUALITY:
                // The flag only matters for this layer; both scales have six bands with one label
                // per band edge.
                if (showEaqiLegend) {
                    setIndexedScale("EAQI", new String[]{"100+", "80", "60", "40", "20", "0"},
                            parseColors(
                                    "#51F0E6",
                                    "#50CCAA",
                                    "#F0E542",
                                    "#FF5050",
                                    "#960032",
                                    "#7D2181"),
                            new int[]{5, 4, 3, 2, 1, 0});
                } else {
                    setIndexedScale("AQI", new String[]{"301+", "201", "151", "101", "51", "0"},
                            parseColors(
                                    "#00E400",
                                    "#FFFF00",
                                    "#FF7E00",
                                    "#FF0000",
                                    "#8F3F97",
                                    "#7E0023"),
                            new int[]{5, 4, 3, 2, 1, 0});
                }
                break;
            case REFLECTIVITY:
            default:
                // Also the fallback for any layer not handled above, and the layer the constructor
                // shows.
                double[] reflectivityValues = new double[]{10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 70};
                int[] reflectivityColors = parseColors("#04E9E7", "#019FF4", "#0300F4", "#02FD02", "#01C501", "#008E00", "#FDF802", "#FD9500", "#FD0000", "#BC0000", "#F800FD", "#9854C6");
                setScale("dBZ", new String[]{"70", "55", "40", "25", "10"},
                        reflectivityValues,
                        reflectivityColors,
                        new double[]{70, 55, 40, 25, 10});
                break;
        }
        // Requests a redraw so onDraw picks up the fields set above.
        invalidate();
    }

    /**
     * Chooses the layout from the view's shape on every draw, so the same legend data serves a
     * horizontal strip or a vertical pill.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float density = getResources().getDisplayMetrics().density;
        final float sw = getWidth();
        final float sh = getHeight();

        // A square view counts as vertical.
        final boolean horizontal = sw > sh;
        final float outerVPadding = 0f;

        if (horizontal) {
            final float left = outerVPadding;
            final float top = 0f;
            final float right = sw - outerVPadding;
            final float bottom = sh - 0f;

            final float textPaddingX = 8f * density;

            // Mirrors the stored top-down stops so low values are on the left: position p becomes
            // 1 - p, so the top stop at 0 moves to the right end at 1. With null positions, the
            // reversed colours are simply spread evenly.
            int[] reversedColors = new int[colors.length];
            float[] reversedPositions = gradientPositions != null ? new float[gradientPositions.length] : null;
            for (int i = 0; i < colors.length; i++) {
                int srcIndex = colors.length - 1 - i;
                reversedColors[i] = colors[srcIndex];
                if (reversedPositions != null) {
                    reversedPositions[i] = 1F - gradientPositions[srcIndex];
                }
            }

            // Text colors with a bright color and a black shadow for contrast
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(9f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setShadowLayer(1.2f * density, 0f, 0.5f * density, Color.argb(230, 0, 0, 0));

            // Measure text
            boolean hasTitle = title != null && !title.isEmpty();
            // The title sits at the left padding, and the left end label starts after it with one
            // more padding gap.
            float textStartX = left + textPaddingX;
            float titleWidth = hasTitle ? textPaint.measureText(title) : 0f;
            String leftEndLabel = labels.length > 0 ? labels[labels.length - 1] : "";
            String rightEndLabel = labels.length > 0 ? labels[0] : "";
            float leftLabelStartX = textStartX + (hasTitle ? titleWidth + textPaddingX : 0f);
            float leftLabelCenterX = leftLabelStartX + textPaint.measureText(leftEndLabel) / 2f;
            // Keeps the right end label inside the right padding; the max with the left centre
            // plus 1 keeps the bar at least one pixel wide on a narrow view.
            float rightLabelCenterX = Math.max(leftLabelCenterX + 1f, right - textPaddingX - textPaint.measureText(rightEndLabel) / 2f);

            // The gradient runs between the centers of the two end labels
            final float barLeft = leftLabelCenterX;
            final float barRight = rightLabelCenterX;

            // Draw bar gradient
            fillPaint.setAlpha(255);
            // The shader spans only the end-label centres, but the filled rectangle covers the
            // whole view; CLAMP repeats the end colours under the margins where the title and end
            // labels sit.
            fillPaint.setShader(new LinearGradient(barLeft, top, barRight, top, reversedColors, reversedPositions, Shader.TileMode.CLAMP));
            RectF roundedBar = new RectF(left, top, right, bottom);
            final float keyCornerRadius = 7f * density;
            canvas.drawRoundRect(roundedBar, keyCornerRadius, keyCornerRadius, fillPaint);
            fillPaint.setShader(null);

            // A thin translucent white outline over the same rectangle, drawn after the fill so it
            // stays on top.
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(0.6f * density);
            fillPaint.setColor(Color.argb(120, 255, 255, 255));
            canvas.drawRoundRect(new RectF(left, top, right, bottom), keyCornerRadius, keyCornerRadius, fillPaint);
            fillPaint.setStyle(Paint.Style.FILL);

            float baselineY = sh / 2f;
            // Ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically in the strip.
            baselineY = baselineY - (textPaint.ascent() + textPaint.descent()) / 2f;

            if (hasTitle) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(title, textStartX, baselineY, textPaint);
            }

            // Draw labels
            for (int i = 0; i < labels.length; i++) {
                // Walks the labels from the lowest value to the highest so they are drawn left to
                // right.
                int labelIndex = labels.length - 1 - i;
                // With positions, the stored 0-at-top fraction is mirrored, so reflectivity label
                // 10, stored at 1.0, lands at 0, the left end-label centre. Without positions,
                // labels spread evenly and a single label goes to the middle.
                float normalizedPosition = labelPositions != null ? 1F - labelPositions[labelIndex] : (labels.length == 1 ? 0.5f : (float) i / (labels.length - 1));
                float x = leftLabelCenterX + normalizedPosition * Math.max(0f, rightLabelCenterX - leftLabelCenterX);
                // Banded labels mark band edges, so they are left-aligned and nudged 2 dp right of
                // the edge instead of being centred on it.
                if (indexed) {
                    x += 2f * density;
                }
                String labelText = labels[labelIndex];
                textPaint.setTextAlign(indexed ? Paint.Align.LEFT : Paint.Align.CENTER);
                canvas.drawText(labelText, x, baselineY, textPaint);
            }

            // The shadow stays on the shared paint until it is cleared here.
            textPaint.clearShadowLayer();
        } else {
            /* vertical legend */

            // Padding A:
            final float paddingATop = 30f * density;

            // Padding B:
            final float paddingBBottom = 12f * density;

            // Gradient key and labels area
            final float keyWidth = 8f * density;     // gradient key width
            final float labelGapPx = 3f * density;   // gap between key edge and label

            // Compute key top/bottom
            final float bottom = sh - paddingBBottom; // Padding B
            final float top = paddingATop;            // Padding A

            // Background pill covering the whole view
            float backgroundRadius = sw / 2f;
            // A translucent fill chosen by the theme captured in setLayer; a radius of half the
            // width fully rounds the short sides.
            fillPaint.setColor((isDark ? Color.argb(120, 20, 28, 38) : Color.argb(165, 255, 255, 255)));
            RectF background = new RectF(0f, 0f, sw, sh);
            canvas.drawRoundRect(background, backgroundRadius, backgroundRadius, fillPaint);

            // Title: centered, bold
            textPaint.setColor(isDark ? Color.WHITE : Color.rgb(35, 42, 48));
            if (isDark) {
                textPaint.setShadowLayer(1.5f * density, 0f, 0.5f * density, Color.argb(180, 0, 0, 0));
            } else {
                textPaint.clearShadowLayer();
            }
            float titleSize = 8.5f * density;
            textPaint.setTextSize(titleSize);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The title baseline is a fixed 18 dp from the top, above the key, which starts at 30
            // dp.
            canvas.drawText(title, sw / 2f, 18f * density, textPaint);
            textPaint.setFakeBoldText(false);
            // Labels are measured after switching to their size, so maxLabelWidth matches what is
            // drawn.
            textPaint.setTextSize(7.5f * density); // restore labels size

            // Measure widest label width to compute total block width and center it
            float maxLabelWidth = 0f;
            for (String lb : labels) maxLabelWidth = Math.max(maxLabelWidth, textPaint.measureText(lb));
            final float totalBlockWidth = keyWidth + labelGapPx + maxLabelWidth;
            // Key, gap and widest label are centred as one block, so long labels shift the key to
            // the left.
            final float keyLeft = (sw - totalBlockWidth) / 2f;
            final float keyRight = keyLeft + keyWidth;

            final float labelLeft = keyRight + labelGapPx;

            // Paint the gradient key
            fillPaint.setShader(new LinearGradient(0f, top, 0f, bottom, colors, gradientPositions, Shader.TileMode.CLAMP));
            // Unlike the horizontal strip, the key uses the stored stops directly, so the highest
            // value is at the top.
            final float cornerRadius = 4f * density;
            RectF roundedKey = new RectF(keyLeft, top, keyRight, bottom);
            canvas.drawRoundRect(roundedKey, cornerRadius, cornerRadius, fillPaint);
            // Add a subtle inner stroke for separation over bright backgrounds
            fillPaint.setShader(null);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(0.75f * density);
            fillPaint.setColor(isDark ? Color.argb(210, 255, 255, 255) : Color.argb(180, 40, 48, 56));
            canvas.drawRoundRect(new RectF(keyLeft, top, keyRight, bottom), cornerRadius, cornerRadius, fillPaint);
            fillPaint.setStyle(Paint.Style.FILL);

            // Configure text for labels
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Draw labels, aligning first/last labels inside bounds
            Rect textBounds = new Rect();
            for (int i = 0; i < labels.length; i++) {
                // No mirroring here: the stored fraction maps straight onto the key; with null
                // positions the labels spread evenly, and a single label goes to the top.
                float normalizedPosition = labelPositions != null ? labelPositions[i] : (labels.length == 1 ? 0f : (float) i / (labels.length - 1));
                // The key runs from 30 dp down to the height minus 12 dp, so a label at 0.5 sits
                // halfway between the two.
                float cy = (bottom - top) * normalizedPosition + top;
                String labelText = labels[i];
                textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
                float baseline;
                // End labels are aligned inside the key rather than centred, so their text does
                // not run above its top or below its bottom.
                if (normalizedPosition <= 0f) {
                    // textBounds.top is negative relative to the baseline, so subtracting it puts
                    // the text's top edge on the key's top.
                    baseline = top - textBounds.top;
                } else if (normalizedPosition >= 1f) {
                    baseline = bottom - textBounds.bottom;
                } else {
                    // Centres the measured glyph box on the label's position.
                    baseline = cy - (textBounds.top + textBounds.bottom) / 2f;
                }
                canvas.drawText(labelText, labelLeft, baseline, textPaint);
            }
            textPaint.clearShadowLayer();
        }
    }

}
