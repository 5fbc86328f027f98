package mobi.meldalio.weather.worker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.alerts.AppSettings;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x2Radar;
import unnamed.RadarImageCache;
import weather.model.Location2;
import widget.WidgetConfig;

/** The radar widget's background work: WorkManager fetches the widget's image and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetMapWorkerTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.startWorkManager();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void radarWidgetUpdateFetchesItsImageInTheBackground() throws Exception {
        Location2 paris = TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(9, new ComponentName(app, WeatherWidgetProvider4x2Radar.class));
        new WidgetConfig().save(9);
        WeatherWidgetProvider.setWidgetPlaceId(9, "paris");

        new WeatherWidgetProvider4x2Radar().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{9}));

        String name = WeatherWidgetProvider4x2Radar.class.getName() + "_9_paris";
        assertTrue(TestSupport.waitFor(() -> info(name) != null && info(name).getState() == WorkInfo.State.SUCCEEDED, 30000));
        assertTrue(info(name).getTags().contains(WidgetMapWorker.class.getName()));
        assertTrue(RadarImageCache.getInstance(app).getBitmap(paris, AppSettings.getInstance().getRadarSource(), 9) != null);
    }

    private WorkInfo info(String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            return infos.isEmpty() ? null : infos.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
