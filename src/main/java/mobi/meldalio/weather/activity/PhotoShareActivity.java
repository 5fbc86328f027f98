/*
 * Shows a photo the user is about to share, fills in its place, weather condition and time, lets
 * the user correct them, and uploads it. loadData reads the photo URI and its EXIF date and GPS
 * position. A GPS position or a device location fix is turned into a place through an address
 * lookup, and for taken photos that place triggers a forecast request that fills the condition and
 * temperature. placeInfo, conditionKey, dateTaken and temperature are shared by the row views, the
 * pickers and the upload. onClickShare checks these fields, fetches the user's referral code,
 * compresses the image and labels it on the device, then uploads it or rejects it. loadData writes
 * to the text views that setupListeners looks up, so those lookups must run first.
 */
package mobi.meldalio.weather.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.model.UserInfo;
import app.alerts.LocationHelper;
import app.alerts.PlaceManager;
import app.alerts.PlaceSearchDialog;
import app.alerts.AppSettings;
import app.common.ForecastCallback;
import app.common.WeatherIconTables;
import app.graphics.BitmapUtils;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import app.stock.PhotoService;
import app.stock.TimeAndShareUtils;
import app.util2.BitmapColor;
import app.util2.TimeFormat;
import app.util2.UserCache;
import app.widget.DividerItemDecoration;
import compressor.ImageCompressor;
import search.WeatherCondition;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.Slot;
import weather.model.WeatherData;
import weather.provider.AbstractWeatherCache;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.PlaceAdapter;
import mobi.meldalio.weather.adapter.SearchConditionAdapter;
import mobi.meldalio.weather.view.AspectRatioDraweeView;

/**
 * Serves as the click listener for the three editable rows and receives the result of the upload
 * it starts.
 */
public class PhotoShareActivity extends BaseActivity implements View.OnClickListener, PhotoService.UploadResultCallback {

    @BindView(R.id.ivStock)
    AspectRatioDraweeView mIvStock;
    @BindView(R.id.itemLocation)
    public View mItemLocation;
    @BindView(R.id.itemConditions)
    public View mItemConditions;
    @BindView(R.id.itemTime)
    public View mItemTime;

    private TextView locationTitleView;
    private TextView locationView;
    private TextView conditionsTitleView;
    private TextView conditionsView;
    private TextView timeTitleView;
    private TextView timeView;

    private FusedLocationProviderClient locationClient;
    private Uri photoUri;
    /**
     * Milliseconds since the epoch; 0 means no date is known, and every reader treats 0 as "N/A"
     * or as a reason to refuse sharing.
     */
    private long dateTaken = 0;
    /**
     * Set only when the photo's EXIF data carries GPS coordinates; while it is set, the device
     * location fix is ignored.
     */
    private Location exifLocation;
    private PlaceSearchDialog placePicker;
    /**
     * The place shown in the location row and sent with the upload; sharing requires it to be
     * non-null with coordinates.
     */
    private Location2 placeInfo;
    /**
     * Read from the launch extras; when true, the time row is locked, and a device location fix
     * and a forecast lookup are used to fill the rows.
     */
    private boolean isTakenPhoto;

    /**
     * The condition or icon code shown in the conditions row and uploaded; refreshConditionKey
     * rewrites it into a day or night icon name whenever a place is set.
     */
    private String conditionKey;
    private MaterialDialog conditionsDialog;
    /**
     * Sent with the upload unchanged unless a forecast result supplies the temperature.
     */
    private double temperature = 99999d;
    /**
     * True only when launched by ACTION_SEND; it changes nothing except an extra toast after a
     * successful upload.
     */
    private boolean fromShareIntent = false;
    /**
     * Once the user picks a place by hand, an address lookup that finishes later no longer
     * overwrites it.
     */
    private boolean placeChanged;

    /**
     * Returns 0 for an empty value and for any text not matching the colon-separated pattern, so
     * callers only need to test for 0.
     */
    public static long parseDateTaken(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // No time zone is set on the format, so the EXIF wall-clock time is read in the device's
        // default zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());

        // parse throws on malformed text; the empty catch swallows it, so the method falls through
        // to return 0.
        try {
            return dateFormat.parse(value).getTime();
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_share_activity;
    }

    /**
     * The whole body runs inside one try block, so a failure at any step, such as an unreadable
     * URI, only logs a stack trace and leaves the fields set so far in place.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void loadData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A taken photo has its time row locked right away; for other photos the conditions row
        // shows "N/A" until a condition is chosen or fetched.
        isTakenPhoto = extras.getBoolean("extra_is_take");
        if (isTakenPhoto) {
            disableTimeItem();
        } else {
            conditionsView.setText("N/A");
        }

        try {
            // A photo shared from another app arrives as the EXTRA_STREAM URI; otherwise the file
            // path that start4 put into the extras is used.
            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
                photoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                fromShareIntent = true;
            } else {
                String path = extras.getString("extra_path");
                photoUri = Uri.fromFile(new File(path));
            }

            // Dropping any cached copy for this URI makes the image view below load the current
            // file contents, not an image cached earlier under the same URI.
            Fresco.getImagePipeline().evictFromMemoryCache(photoUri);
            Fresco.getImagePipeline().evictFromDiskCache(photoUri);

            // Get EXIF data
            InputStream exifStream = getContentResolver().openInputStream(photoUri);
            ExifInterface exifInterface = new ExifInterface(exifStream);

            String dateTimeString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            double[] latLong = exifInterface.getLatLong();

            // When the photo has GPS data, the location row is locked and the address lookup fills
            // placeInfo asynchronously.
            if (latLong != null) {
                exifLocation = new Location("");
                exifLocation.setLatitude(latLong[0]);
                exifLocation.setLongitude(latLong[1]);

                fetchPlaceInfo(exifLocation);
                disableLocationItem();
            }

            dateTaken = parseDateTaken(dateTimeString);

            // A photo without a usable EXIF date is rejected with a toast; finish() does not
            // return from this method, so the steps below still run.
            if (dateTaken != 0) {
                updateTimeView();
                disableTimeItem();
            } else {
                Toast.makeText(activityContext, R.string.invalid_photo_2, Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a null URI counts as invalid here; a URI that was set but failed later in the try
        // block still reaches the image view.
        if (photoUri == null) {
            Toast.makeText(activityContext, R.string.invalid_photo, Toast.LENGTH_LONG).show();
            finish();
        }

        // Phones in landscape, and tablets not using the tablet layout, show the preview at a 2:3
        // width-to-height ratio.
        if ((getResources().getBoolean(R.bool.isTablet) && !AppSettings.getInstance().isTabletLayout())
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mIvStock.setAspectRatio(2f / 3);
        }
        mIvStock.setImageURI(photoUri);

        int roundedImageRadius = getResources().getDimensionPixelSize(R.dimen.stock_radius);
        mIvStock.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(roundedImageRadius));

        // The device fix is only a fallback; onLocationReceived discards it unless it is non-null,
        // there is no EXIF position and the photo was taken.
        if (LocationHelper.hasLocationPermission(this)) {
            locationClient = LocationServices.getFusedLocationProviderClient(activityContext);
            locationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, null)
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Tracker.logEvent("addOnSuccessListener", "onLocationResult");
                            onLocationReceived(location);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed request is passed on as null, which onLocationReceived
                            // ignores.
                            onLocationReceived(null);
                        }
                    });
        }
    }

    /**
     * Each row layout holds a title and a summary text view; the summaries are written later by
     * the update methods. placeInfo is still null here, so the location and time rows start as
     * "N/A".
     */
    @Override
    protected void setupListeners() {

        locationTitleView = (TextView) mItemLocation.findViewById(android.R.id.title);
        locationView = (TextView) mItemLocation.findViewById(android.R.id.summary);
        locationTitleView.setText(R.string.location);

        conditionsTitleView = (TextView) mItemConditions.findViewById(android.R.id.title);
        conditionsView = (TextView) mItemConditions.findViewById(android.R.id.summary);
        conditionsTitleView.setText(R.string.conditions);

        timeTitleView = (TextView) mItemTime.findViewById(android.R.id.title);
        timeView = (TextView) mItemTime.findViewById(android.R.id.summary);
        timeTitleView.setText(R.string.date_taken);

        updateLocationView();

        mItemLocation.setOnClickListener(this);
        mItemConditions.setOnClickListener(this);
        mItemTime.setOnClickListener(this);
    }

    /**
     * Called from updateLocationView, and only for taken photos. A null result or a slot without
     * detail leaves the condition and temperature unchanged.
     */
    protected void fetchConditions(Location2 location) {
        ForecastDispatcher.getInstance().fetchForecastDefault(true, location, new ForecastCallback() {
            @Override
            public void onComplete(Location2 location2, WeatherData weatherData) {
                if (weatherData != null) {
                    Slot slot = weatherData.getSlot();
                    if (slot != null && slot.getDetail() != null) {
                        // The forecast's current condition and temperature replace the defaults.
                        // The temperature is sent with the upload.
                        conditionKey = slot.getDetail().getIconCode();
                        temperature = slot.getDetail().getTemperature();

                        updateConditionsView();
                    }
                }
            }

            @Override
            public void onStart(Location2 location2) {

            }
        });
    }

    /**
     * Builds a searchable list of conditions inside a dialog. The dialog is kept in a field
     * because the selection listener dismisses it.
     */
    private void showConditionsDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search, null);

        final View noDataView = view.findViewById(R.id.noDataView);
        TextView tvNoData = view.findViewById(R.id.tvNoData);
        final RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        final EditText searchView = view.findViewById(R.id.searchView);
        searchView.setHint(R.string.enter_conditions);

        final SearchConditionAdapter searchPlaceAdapter = new SearchConditionAdapter(activity, false, new SearchConditionAdapter.OnConditionClickListener() {
            @Override
            public void onConditionSelected(WeatherCondition condition, int position) {
                // With coordinates, the chosen code is turned into a day or night icon name for
                // the current place and time; without them, the raw code is stored.
                if (placeInfo != null && placeInfo.hasCoordinates()) {
                    conditionKey = AbstractWeatherCache.toIconName(condition.getCode(), isNight());
                } else {
                    conditionKey = condition.getCode();
                }

                Tracker.logEvent("mConditionKeySelected", "" + conditionKey);
                updateConditionsView();
                conditionsDialog.dismiss();
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(searchPlaceAdapter);

        conditionsDialog = new MaterialDialog.Builder(activity)
                .title(null)
                .customView(view, false)
                .negativeText(R.string.cancel)
                .autoDismiss(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .show();

        // Clearing the text makes the list visible again without refiltering it; any other text is
        // passed to the adapter's filter. The no-data view is hidden in both branches.
        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    searchPlaceAdapter.filter(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Starts from dateTaken, or from the current moment when it is 0. Only year, month and day are
     * replaced, so a time picked just before is kept.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        if (dateTaken != 0) {
            calendar.setTimeInMillis(dateTaken);
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                dateTaken = calendar.getTimeInMillis();
                // The day or night icon depends on the time, so the condition key is recomputed
                // before both rows are redrawn.
                refreshConditionKey();
                updateConditionsView();
                updateTimeView();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show(getFragmentManager(), getString(R.string.date_taken));
    }

    /**
     * The time row opens this picker first; once a time is set, it chains into the date picker.
     * Seconds are not changed, so they keep whatever the calendar held before.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        if (dateTaken != 0) {
            calendar.setTimeInMillis(dateTaken);
        }

        TimePickerDialog dpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                dateTaken = calendar.getTimeInMillis();
                refreshConditionKey();
                updateConditionsView();
                updateTimeView();

                showDatePicker();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(activityContext));
        dpd.show(getFragmentManager(), getString(R.string.hour));
    }

    /**
     * Disabling the row stops its click listener from firing on touch and greys out both texts;
     * the time row is locked the same way.
     */
    private void disableLocationItem() {
        mItemLocation.setEnabled(false);
        locationTitleView.setEnabled(false);
        locationView.setEnabled(false);
    }

    private void disableTimeItem() {
        mItemTime.setEnabled(false);
        timeTitleView.setEnabled(false);
        timeView.setEnabled(false);
    }

    /**
     * An empty key leaves the row as it was, so the "N/A" set in loadData or an earlier condition
     * stays visible.
     */
    private void updateConditionsView() {
        if (!TextUtils.isEmpty(conditionKey)) {
            String text = WeatherIconTables.getTextForCondition(conditionKey);
            conditionsView.setText(text);
        }
    }

    /**
     * Runs at setup, after an address is resolved and after a manual pick. It also refreshes the
     * time, because the time zone depends on the place, and the condition key, because day or
     * night depends on the place.
     */
    private void updateLocationView() {
        if (placeInfo != null) {
            locationView.setText(placeInfo.getCityName());
            if (isTakenPhoto) {
                fetchConditions(placeInfo);
            }
        } else {
            locationView.setText("N/A");
        }

        updateTimeView();
        refreshConditionKey();
    }

    /**
     * A place with coordinates supplies its own time zone for display; otherwise the device zone
     * is used.
     */
    private void updateTimeView() {
        if (dateTaken != 0) {
            String timeZone;
            if (placeInfo != null && placeInfo.hasCoordinates()) {
                timeZone = placeInfo.resolveTimeZone();
            } else {
                timeZone = TimeZone.getDefault().getID();
            }

            timeView.setText(TimeFormat.formatDateTime(dateTaken, timeZone, Locale.getDefault()));
        } else {
            timeView.setText("N/A");
        }
    }

    // Labels typical of sky and landscape shots
    private boolean hasWeatherLabels(HashSet<String> labels) {
        // Labels are matched exactly and case-sensitively against the label text from the image
        // labeler.
        return labels.contains("Sky")
                || labels.contains("Sunset")
                || labels.contains("Storm")
                || labels.contains("Skyline")
                || labels.contains("Mountain")
                || labels.contains("Fog")
                || labels.contains("Rainbow");
    }

    // Labels typical of people or screenshots
    private boolean hasPersonLabels(HashSet<String> labels) {
        return labels.contains("Baby")
                || labels.contains("Standing")
                || labels.contains("Beard")
                || labels.contains("Swimwear")
                || labels.contains("Toe")
                || labels.contains("Laugh")
                || labels.contains("Boxer")
                || labels.contains("Sitting")
                || labels.contains("Mouth")
                || labels.contains("Eyelash")
                || labels.contains("Screenshot")
                || labels.contains("Smile")
                || labels.contains("Team");
    }

    /**
     * Without coordinates there is no sun position to work from, so this falls back to day
     * (false).
     */
    private boolean isNight() {
        if (placeInfo != null && placeInfo.hasCoordinates()) {
            return TimeAndShareUtils.isNight(placeInfo.getLatitude(), placeInfo.getLongitude(), dateTaken, placeInfo.resolveTimeZone());
        }

        return false;
    }

    /**
     * The row shows "..." while the lookup runs. A result with an empty city name, or one that
     * arrives after a manual pick, is dropped. The built place gets the id "-1", and the device
     * time zone when the lookup returns none.
     */
    private void fetchPlaceInfo(final Location location) {
        locationView.setText("...");
        PlaceManager.getInstance().fetchAddress(new PlaceManager.AddressCallback() {
            @Override
            public void onAddressResolved(String cityName, String countryCode, String timeZone) {
                if (!placeChanged && !TextUtils.isEmpty(cityName)) {
                    placeInfo = new Location2();
                    placeInfo.setPlaceId("-1");
                    placeInfo.setLongitude(location.getLongitude());
                    placeInfo.setLatitude(location.getLatitude());
                    placeInfo.setCityName(cityName);

                    if (!TextUtils.isEmpty(timeZone)) {
                        placeInfo.setTimeZone(timeZone);
                    } else {
                        placeInfo.setTimeZone(TimeZone.getDefault().getID());
                    }

                    updateLocationView();

                    // A place resolved for a taken photo is locked, whether it came from EXIF data
                    // or from the device fix.
                    if (isTakenPhoto) {
                        disableLocationItem();
                    }
                }
            }
        }, location.getLatitude(), location.getLongitude());
    }

    /**
     * Three guards, in order: no fix, a photo that already has an EXIF position, or a photo that
     * was not taken. Any of them keeps the fix from replacing the place.
     */
    private void onLocationReceived(Location location) {
        if (location == null) {
            return;
        }

        if (exifLocation != null) {
            return;
        }

        if (!isTakenPhoto) {
            return;
        }

        fetchPlaceInfo(location);
    }

    /**
     * loadData reads the path and the taken flag back from these extras.
     */
    public static void start4(Activity activity, String path, boolean isTake, int requestCode) {
        Intent intent = new Intent(activity, PhotoShareActivity.class);
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_is_take", isTake);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 110 is handled. It carries a place, which is
        // marked as picked by hand so a late address lookup cannot replace it.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            placeInfo = data.getParcelableExtra("extra_placeinfo");
            placeChanged = true;
            updateLocationView();
        }
    }

    /**
     * Runs only when a place is set; the current key is passed through as it is, even if no
     * condition has been chosen yet.
     */
    private void refreshConditionKey() {
        if (placeInfo != null) {
            conditionKey = AbstractWeatherCache.toIconName(conditionKey, isNight());
        }
    }

    /**
     * Reached only after onClickShare has checked that placeInfo has coordinates. The image's
     * extracted colour is sent as a hex string. Gallery photos send dateTaken formatted as UTC,
     * while taken photos send the literal string "null" as the time.
     */
    private void uploadPhoto(String referralCode, Bitmap bitmap, int categoryId) {
        String hexColor = BitmapColor.toHexColor(BitmapColor.extractColor(bitmap));
        InputStream photoStream = BitmapUtils.toJpegStream(bitmap);

        String time = null;
        if (!isTakenPhoto) {
            time = TimeAndShareUtils.formatUtc(dateTaken);
        } else {
            time = "null";
        }

        PhotoService.getInstance(activityContext).uploadPhoto(referralCode,
                placeInfo.getLatitude(),
                placeInfo.getLongitude(),
                placeInfo.getCityName(),
                placeInfo.resolveTimeZone(),
                categoryId,
                hexColor,
                time,
                conditionKey,
                temperature,
                isNight(),
                photoStream, this);
    }

    /**
     * The checks run in a fixed order: signed-in user, place with coordinates, condition, date.
     * Each failure either opens the user screen or shakes that row's title, then stops. After
     * that, the referral code is fetched, the image is scaled to at most 1080 by 1080 at JPEG
     * quality 70, labelled, and either uploaded or rejected.
     */
    @OnClick({R.id.viewButton})
    void onClickShare() {
        String userId = UserCache.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            BaseActivity.launchActivity(activityContext, PhotoUserActivity.class);
            return;
        }

        if (placeInfo == null || !placeInfo.hasCoordinates()) {
            locationTitleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        if (TextUtils.isEmpty(conditionKey)) {
            conditionsTitleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        if (dateTaken == 0) {
            timeTitleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        showLoadingDialog();

        // Always true at this point, because an empty id returned earlier.
        if (!TextUtils.isEmpty(userId)) {
            PhotoService.getInstance(activityContext).fetchUserInfo(userId, new PhotoService.UserInfoCallback() {
                @Override
                public void onUserInfo(UserInfo userInfo) {
                    // A missing user, a non-zero status or an empty referral code stops the share
                    // with an error toast.
                    if (userInfo == null || userInfo.getStatus() != 0 || TextUtils.isEmpty(userInfo.getReferralCode())) {
                        dismissLoadingDialog();
                        String message = getString(R.string.oops) + "\n" + getString(R.string.oops_summary);
                        Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final String referralCode = userInfo.getReferralCode();
                    // Stores true while the referral expiry time still lies in the future.
                    PreferenceStore.getInstance().putBoolean("mobi.meldalio.weather.referralCode", userInfo.getReferralExpired() > System.currentTimeMillis());

                    try {
                        ImageCompressor compressor = new ImageCompressor(activityContext).setMaxWidth(1080).setMaxHeight(1080)
                                .setQuality(70)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG);
                        Bitmap bitmap = compressor.compressToBitmap(activityContext, photoUri);
                        // A missing or recycled bitmap ends the share silently, with only the
                        // loading dialog dismissed.
                        if (bitmap == null || bitmap.isRecycled()) {
                            dismissLoadingDialog();
                            return;
                        }
                        try {
                            ImageLabeler labeler = ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS);
                            labeler.process(InputImage.fromBitmap(bitmap, 0))
                                    .addOnSuccessListener(new OnSuccessListener<List<ImageLabel>>() {
                                        @Override
                                        public void onSuccess(List<ImageLabel> labels) {
                                            HashSet<String> labelSet = new HashSet<>();
                                            for (ImageLabel label : labels) {
                                                Tracker.logEvent("labelPhoto", label.getText());
                                                labelSet.add(label.getText());
                                            }

                                            // Person labels win over weather labels. For example,
                                            // {Sky, Smile} is rejected, {Sky} uploads as category
                                            // 0, and {Car} uploads as category 1.
                                            if (hasWeatherLabels(labelSet) && !hasPersonLabels(labelSet)) {
                                                uploadPhoto(referralCode, bitmap, 0);
                                            } else if (hasPersonLabels(labelSet)) {
                                                Toast.makeText(activityContext, R.string.invalid_photo, Toast.LENGTH_LONG).show();
                                                dismissLoadingDialog();
                                            } else {
                                                uploadPhoto(referralCode, bitmap, 1);
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(activityContext, R.string.oops_summary, Toast.LENGTH_LONG).show();
                                            dismissLoadingDialog();
                                        }
                                    });
                        } catch (Exception e) {
                            Toast.makeText(activityContext, R.string.oops_summary, Toast.LENGTH_LONG).show();
                            dismissLoadingDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activityContext, R.string.oops_summary, Toast.LENGTH_LONG).show();
                        dismissLoadingDialog();
                    }
                }
            });
            return;
        }
    }

    /**
     * Status 0 means success: the activity returns RESULT_OK and closes. Any other status keeps
     * the screen open with an error toast. The loading dialog is dismissed in both cases.
     */
    @Override
    public void onUploadResult(int statusCode) {
        if (statusCode == 0) {
            if (fromShareIntent) {
                Toast.makeText(activityContext, getString(R.string.share_photo_mgs), Toast.LENGTH_LONG).show();
            }

            setResult(RESULT_OK);
            finish();
        } else {
            String message = getString(R.string.oops) + "\n" + getString(R.string.oops_summary);
            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();
        }

        dismissLoadingDialog();
    }

    @Override
    public void onUploadStarted() {
    }

    /**
     * A disabled row never reaches this method. The location row opens the place search, and its
     * selection is marked as a manual pick; the time row opens the time picker, which then opens
     * the date picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemLocation: {
                placePicker = new PlaceSearchDialog(activityContext, new PlaceAdapter.PlaceSelectListener() {
                    @Override
                    public void onPlaceSelected(Location2 placeInfo, int position) {
                        placePicker.dismissDialog();
                        PhotoShareActivity.this.placeInfo = placeInfo;
                        PhotoShareActivity.this.placeChanged = true;
                        updateLocationView();
                    }
                });
                placePicker.showDialog();
                break;
            }
            case R.id.itemConditions: {
                showConditionsDialog(activityContext);
                break;
            }
            case R.id.itemTime: {
                showTimePicker();
                break;
            }
        }
    }
}
