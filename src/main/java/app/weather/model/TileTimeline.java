/*
 * Keeps a map layer's frame times in two lists and joins them on demand. A frame index i in
 * getTimes is therefore a past frame while i < getPastCount, and a forecast frame from there on.
 * Paths and the base time are stored alongside for the layers that use them. The setters keep the
 * given lists rather than copying them.
 */
package app.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a map layer: past frames first, then forecast frames, each by its time. Some
 * layers add tile paths for the forecast frames (RainViewer) or a base run time (TWC).
 */
public class TileTimeline {

    private ArrayList<Long> pastTimes = new ArrayList<>();
    private ArrayList<Long> forecastTimes = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();
    private long baseTime;

    public void setPastTimes(ArrayList<Long> pastTimes) {
        this.pastTimes = pastTimes;
    }

    /** The forecast frames' times, after the past ones. */
    public void setTimes(ArrayList<Long> times) {
        this.forecastTimes = times;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    /** Every frame's time, past frames first. */
    public List<Long> getTimes() {
        // A new list on every call, so changing it leaves the stored lists untouched. Example: 3
        // past and 2 forecast times give 5 entries, with the forecast starting at index 3.
        ArrayList<Long> times = new ArrayList<>(pastTimes);
        times.addAll(forecastTimes);
        return times;
    }

    public List<String> getPaths() {
        return paths;
    }

    public int getPastCount() {
        return pastTimes.size();
    }

    public long getBaseTime() {
        return baseTime;
    }
}
