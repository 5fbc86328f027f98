/*
 * Stand-in for the axis-label formatter of the later WilliamChart the chart widget was written
 * for; no served version (2.2) has one. 2.2's chart formats the axis values with a DecimalFormat
 * (ChartView.setLabelsFormat), so the formatter is handed to it as one: each value's plain text
 * goes through LabelFormatter.format.
 */
package chartaxis;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class ChartAxisRenderer extends DecimalFormat {

    public interface LabelFormatter {
        String format(int value, String txt);
    }

    private final LabelFormatter formatter;

    public ChartAxisRenderer(LabelFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        String txt = super.format(number, new StringBuffer(), fieldPosition).toString();
        return result.append(formatter.format((int) number, txt));
    }
}
