/*
 * Runs a camera screen that shows a GPUImage preview under overlays of location, time, weather,
 * compass, sun and moon data, and saves each photo as a screenshot of the whole screen with those
 * overlays drawn in. onCreate binds the views, builds the Google Play services location client and
 * restores saved preferences. onResume opens the camera, installs the zoom filter and starts the
 * clock, sensors and location updates; onPause undoes all of that and saves the preferences.
 * Location fixes flow from onConnected and onLocationChanged into updateLocationUI, which drives
 * weather, sunrise, coordinate text and geocoding. A capture runs capture, the name dialog,
 * screenShotName and then takePicture, which composes and stores the image, while interstitial ads
 * load in the background and show on a timer or a local broadcast.
 */
package com.elnoro.gpscamerafullgpsinfo;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.elnoro.gpscamerafullgpsinfo.utils.CameraGridView;
import com.elnoro.gpscamerafullgpsinfo.utils.CameraLoader;
import com.elnoro.gpscamerafullgpsinfo.utils.Compass;
import com.elnoro.gpscamerafullgpsinfo.utils.CoordinateConverter;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.elnoro.gpscamerafullgpsinfo.utils.RateAppHelper;
import com.elnoro.gpscamerafullgpsinfo.utils.SunMoonCalculator;
import com.elnoro.gpscamerafullgpsinfo.utils.UnitConverter;
import com.elnoro.gpscamerafullgpsinfo.utils.UserDefaults;
import com.elnoro.gpscamerafullgpsinfo.weather.WeatherCallBack;
import com.elnoro.gpscamerafullgpsinfo.weather.WeatherInfo;
import com.elnoro.gpscamerafullgpsinfo.weather.YahooWeatherHelper;
import com.elnoro.gpscamerafullgpsinfo.widgets.RoundedRotateImageView;
import com.elnoro.gpscamerafullgpsinfo.widgets.ScreenshotNameDialog;
import com.elnoro.gpscamerafullgpsinfo.widgets.StartPointSeekBar;
import com.elnoro.gpscamerafullgpsinfo.widgets.TextViewWithFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Serves as its own listener for clicks, sensor events, location client callbacks, location
 * updates, settings results, the screenshot name dialog and the first map's readiness, so all of
 * these arrive on this activity and share its fields.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>, ScreenshotNameDialog.ScreenshotNameCallback,
        OnMapReadyCallback {

    protected static final String TAG = "GpsCamera";
    /**
     * Location update interval of 10 s; the fastest interval below is half of it, 5 s, so fixes
     * requested by other apps can arrive up to twice as often.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Request code passed to startResolutionForResult when the location settings need the user to
     * change them.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Key under which both map views share one saved-state bundle in onCreate and
     * onSaveInstanceState.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Formats sunrise and sunset as 24-hour hours and minutes, whatever the user's time format
     * setting.
     */
    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    private CameraLoader cameraLoader;
    /**
     * True only after a torch change succeeded; turnOnFlash and turnOffFlash use it to skip
     * repeated calls.
     */
    private boolean isFlashOn;
    private CameraGridView cameraGrid;
    private StartPointSeekBar zoomSlider, lightSlider;
    private View layInfo;
    private boolean hasFlash;
    private ViewGroup bottomViews, topBar, bottomBar, imgCompassLay, captureLayout, bottomInfoSettings;
    private ImageView btnSwitchCamera;
    private TextViewWithFont focusBtn;
    private View btnGrid, soonMoonBtn, autoFocusDoneView;
    private ImageView btnCapture, compassBtn, btnSettings, imgCompass;
    private GPUImageView mGPUImageView;
    private RoundedRotateImageView imgGallery;
    private ConstraintLayout layRoot;
    private TextView txtExposure, txtInfo, txtZoom, txtAddress, txtAddress1, txtLat, txtLng, txtTime, txtDate, txtDate1, txtAltitude, txtBearing, txtGMTTime, txtAltitude1, txtSunSet, txtSunRise, txtLowTmp, txtHighTmp, txtTemp, celsiusSymbol, celsiusSymbol1, txtHighTmp1, txtLowTmp1, txtTemp1;
    private TextView removeAds;
    private ViewGroup layInfoSettings, mapLayout;
    private View viewAnim;
    /**
     * Upper bound of currentZoom; zoomIn clamps the combined camera and preview zoom to 1..35.
     */
    private static final float TOTAL_ZOOM = 35;
    /**
     * Exposure as a 0..100 percentage shown in txtExposure; setExposure maps it onto the camera's
     * compensation range.
     */
    private float exposureValue;
    /**
     * Changed in the zoom slider listener only while it lies within 1..TOTAL_ZOOM; the zoom
     * actually applied is currentZoom.
     */
    private float zoomValue;
    private ImageView imgCompassN;
    private ImageView imgFocus;
    private ImageView flashIcon;
    private ImageView imgLand;
    private TextView screenShotName;
    private View divSun, divMoon, icMoon;
    private ImageView icSun, imgHorizon, imgHorizonArrow;

    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * Saved as show_grid and passed to CameraGridView.setShowOnlyTarget; btnGrid shows the inverse
     * as its selected state.
     */
    private boolean showGrid = true;
    private MapView mapView1, mapView2;
    private ImageView mapViewImage1, mapViewImage2;
    private GoogleMap gmap1, gmap2;

    protected Location mCurrentLocation;
    /**
     * Set true by the result callback of startLocationUpdates and false by that of
     * stopLocationUpdates, so it changes only once each request's result arrives.
     */
    protected Boolean mRequestingLocationUpdates = false;

    private Timer timer;
    /**
     * Guards getAddress so only one GetAddressTask runs at a time; it is cleared when a task
     * starts and set again in that task's onPostExecute.
     */
    private boolean loadAddress = true;
    /**
     * Rotation in degrees used when saving; takePicture rotates the saved photo back by it when it
     * is neither 0 nor 180.
     */
    private int screenDegree = 0;

    /**
     * Persisted toggles; each also decides which overlays hideNoScreenshotChildViews and
     * showNoScreenshotChildViews change around a capture.
     */
    private boolean compassEnabled, autoFocusEnabled, soonMoonEnabled;
    private Geocoder geocoder;

    /**
     * False until the first accelerometer event, which only seeds mLastX, mLastY and mLastZ so the
     * next event has something to compare with.
     */
    private boolean mInitialized;
    private float mLastX = 0, mLastY = 0, mLastZ = 0;
    private ViewGroup coordinatesLayout;
    private TextView coordinateType;
    private boolean needFocus;
    private long lastNeedFocus;
    private InterstitialAd interstitialAd;
    private long lastCapture;
    WeatherCallBack callBack;
    private Compass compass;
    /**
     * Size of the GPUImageView in pixels, set by initScreenSize to the screen width and a 16:9
     * height.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * currentZoom is the total zoom factor shown to the user, 1..TOTAL_ZOOM; currentScale is the
     * part of it applied by scaling the preview rather than by the camera. Both are saved and
     * restored through UserDefaults.
     */
    private float currentZoom = 1, currentScale = 1;
    /**
     * Drives the once-a-second clock; startTimer replaces it with a new Handler on every onResume.
     */
    private Handler handler = new Handler();
    private boolean isRecording;
    private GPUImageTransformFilter scaleFilter;
    private GPUImageMovieWriter mMovieWriter;
    private boolean isFront;

    /**
     * False until showInterstitial has shown AdVActivity once on this instance.
     */
    private boolean isOurAdShowed = false;
    /**
     * Minimum gap of 60 000 ms between interstitials, measured against AppManager.lastAdShown.
     */
    private static final long AD_INTERVAL = 1000 * 60;
    /**
     * Schedules hiding of the focus indicator; touchFocus removes pending hides so a new tap is
     * not hidden early.
     */
    private Handler focusHandler = new Handler();

    /**
     * Hides the focus indicator; posted 1000 ms after a focus result.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Receives NVApplication.SHOW_AD local broadcasts; registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };


    /**
     * Wires the views and listeners, creates the helpers that later lifecycle methods rely on
     * (compass, geocoder, location client and request, sensor manager, camera loader), restores
     * saved toggles and zoom, and starts ad loading. The camera itself is opened only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before onResume, because initGpuImageView sizes the preview from previewWidth
        // and previewHeight.
        initScreenSize();
        RateAppHelper.appLaunched(MainActivity.this);

        // Both map views restore from the same bundle, which onSaveInstanceState fills.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView1 = findViewById(R.id.mapView1);
        mapViewImage1 = findViewById(R.id.mapViewImage1);
        mapView1.setDrawingCacheEnabled(true);
        mapView1.onCreate(mapViewBundle);
        // The activity's onMapReady stores the first map in gmap1, and the lambda below stores the
        // second in gmap2; until these callbacks run, both fields are null.
        mapView1.getMapAsync(this);
        mapView2 = findViewById(R.id.mapView2);
        mapViewImage2 = findViewById(R.id.mapViewImage2);
        mapView2.setDrawingCacheEnabled(true);
        mapView2.onCreate(mapViewBundle);
        mapView2.getMapAsync(googleMap -> gmap2 = googleMap);

        cameraGrid = findViewById(R.id.cameraGrid);
        zoomSlider = findViewById(R.id.zoomSlider);
        lightSlider = findViewById(R.id.lightSlider);
        layInfo = findViewById(R.id.layInfo);
        autoFocusDoneView = findViewById(R.id.autoFocusDoneView);
        bottomViews = findViewById(R.id.bottomViews);
        bottomInfoSettings = findViewById(R.id.bottomInfoSettings);
        imgCompassLay = findViewById(R.id.imgCompassLay);
        imgCompass = findViewById(R.id.imgCompass);
        imgCompassN = findViewById(R.id.imgCompassN);
        focusBtn = findViewById(R.id.focusBtn);
        soonMoonBtn = findViewById(R.id.soonMoonBtn);
        compassBtn = findViewById(R.id.compassBtn);
        btnSettings = findViewById(R.id.btnSettings);
        txtExposure = findViewById(R.id.txtExposure);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        imgFocus = findViewById(R.id.imgFocus);
        flashIcon = findViewById(R.id.flashIcon);
        btnGrid = findViewById(R.id.btnGrid);
        btnCapture = findViewById(R.id.btnCapture);
        imgGallery = findViewById(R.id.imgGallery);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        txtAddress = findViewById(R.id.txtAddress);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtLat = findViewById(R.id.txtLat);
        txtLng = findViewById(R.id.txtLng);
        txtGMTTime = findViewById(R.id.txtGMTTime);
        txtBearing = findViewById(R.id.txtBearing);
        txtAltitude = findViewById(R.id.txtAltitude);
        txtAltitude1 = findViewById(R.id.txtAltitude1);
        txtTime = findViewById(R.id.txtTime);
        txtDate = findViewById(R.id.txtDate);
        txtDate1 = findViewById(R.id.txtDate1);
        coordinateType = findViewById(R.id.coordinateType);
        coordinatesLayout = findViewById(R.id.coordinatesLayout);
        txtSunSet = findViewById(R.id.txtSunset);
        txtSunRise = findViewById(R.id.txtSunrise);
        removeAds = findViewById(R.id.removeAds);
        layInfoSettings = findViewById(R.id.layInfoSettings);
        imgLand = findViewById(R.id.imgLand);
        captureLayout = findViewById(R.id.captureLayout);
        screenShotName = findViewById(R.id.screenShotName);
        divSun = findViewById(R.id.divSun);
        divMoon = findViewById(R.id.divMoon);
        icSun = findViewById(R.id.icSun);
        icMoon = findViewById(R.id.icMoon);
        imgHorizon = findViewById(R.id.imgHorizon);
        mapLayout = findViewById(R.id.mapLayout);
        txtTemp = findViewById(R.id.txtTemp);
        txtTemp1 = findViewById(R.id.txtTemp1);
        txtHighTmp = findViewById(R.id.highTemp);
        txtHighTmp1 = findViewById(R.id.highTemp1);
        txtLowTmp = findViewById(R.id.lowTemp);
        txtLowTmp1 = findViewById(R.id.lowTemp1);
        celsiusSymbol = findViewById(R.id.celsiusSymbol);
        celsiusSymbol1 = findViewById(R.id.celsiusSymbol1);

        imgHorizonArrow = findViewById(R.id.imgHorizonArrow);
        // The button is offered only while neither kind of ad removal is active; after the
        // fragment reports back, the button hides itself if removal now holds.
        if (!AppManager.getInstance().isAdsRemovedWithRewardedVideo() && !AppManager.getInstance().isAdsRemoved) {
            // Opens RemoveAdsFragment in adRemovalContainer on the back stack, so Back closes it.
            removeAds.setOnClickListener(view -> getSupportFragmentManager().beginTransaction()
                    .add(R.id.adRemovalContainer, RemoveAdsFragment.getInstance(() -> {
                        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
                            view.setVisibility(View.GONE);
                        }
                    }))
                    .addToBackStack("")
                    .commit());
        } else {
            removeAds.setVisibility(View.GONE);
        }

        btnGrid.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        soonMoonBtn.setOnClickListener(this);
        compassBtn.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // The compass owns the heading, sun and moon overlays; it is started and stopped in
        // onResume and onPause and receives locations through updateSunAndMoon.
        compass = new Compass(this);
        compass.setArrowImageView(imgCompassLay);
        compass.setAzimuthTextView(findViewById(R.id.txtAzimute), findViewById(R.id.txtHeadingSymbol));
        compass.setSunView(icSun);
        compass.setMoonView(icMoon);
        compass.setSunMoonDiv(divSun, divMoon);

        geocoder = new Geocoder(this, Locale.getDefault());

        // The client connects in onStart; the location request must exist before the settings
        // request, which wraps it.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);

        btnSwitchCamera.setOnClickListener(this);
        // On devices with fewer than two cameras the switch button is hidden but keeps its space.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        // Checked once; the flash button reports missing support with a toast instead of touching
        // the camera.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        zoomSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            }

            // Each press passes a signed step; zoomIn divides it by 100, so a step of 50 adds 0.5
            // to the zoom factor.
            @Override
            public void onSeekBarPressed(double zoom) {
                if (zoomValue >= 1 && zoomValue <= TOTAL_ZOOM)
                    zoomValue = (float) (zoomValue + zoom);
                zoomIn((float) zoom);
            }
        });

        // Registered with YahooWeatherHelper for the life of the activity and removed in
        // onDestroy.
        callBack = new WeatherCallBack() {
            @Override
            public void weatherUpdated(WeatherInfo weatherInfo) {
                // Temperatures are printed with one decimal and labelled F; a null result changes
                // nothing.
                if (weatherInfo != null) {
                    celsiusSymbol.setText("F");
                    celsiusSymbol1.setText("F");
                    txtTemp.setText(String.format(Locale.US, "%.1f°", weatherInfo.conditionTemp));
                    txtTemp1.setText(String.format(Locale.US, "%.1f°", weatherInfo.conditionTemp));
                    txtLowTmp.setText(String.format(Locale.US, "L %.1f°", weatherInfo.forecastLow));
                    txtLowTmp1.setText(String.format(Locale.US, "L %.1f°", weatherInfo.forecastLow));
                    txtHighTmp.setText(String.format(Locale.US, "H %.1f°", weatherInfo.forecastHigh));
                    txtHighTmp1.setText(String.format(Locale.US, "H %.1f°", weatherInfo.forecastHigh));
                }
            }

            // Failures are ignored, so the last shown values stay.
            @Override
            public void updateFailed(WeatherInfo weatherInfo, boolean isOffline) {


            }
        };

        lightSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            }

            // Moves exposureValue by a tenth of the slider step and clamps it to 0..100. From 95,
            // a step of 80 adds 8 to give 103, clamped to 100; from 2, a step of -30 subtracts 3
            // to give -1, clamped to 0.
            @Override
            public void onSeekBarPressed(double value) {
                if (value > 0 && exposureValue < 100) {
                    exposureValue = (float) (exposureValue + value / 10);
                }
                if (value < 0 && exposureValue > 0) {
                    exposureValue = (float) (exposureValue - ((-value) / 10));
                }
                if (exposureValue > 100) {
                    exposureValue = 100;
                }
                if (exposureValue < 0) {
                    exposureValue = 0;
                }
                setExposure();
            }
        });

        // Missing values fall back to grid on, zoom 1, and all three overlays on.
        showGrid = UserDefaults.getBoolean(this, "show_grid", true);
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        soonMoonEnabled = UserDefaults.getBoolean(this, "soonMoonEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);

        // Restoring the camera loader's state first lets isFront and the switch button match the
        // camera chosen last time.
        cameraLoader.restoreState(this);
        isFront = cameraLoader.isFrontCamera();

        btnGrid.setSelected(!showGrid);
        btnSwitchCamera.setSelected(isFront);
        focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");
        imgCompassLay.setAlpha(compassEnabled ? 1 : 0);
        imgHorizon.setVisibility(compassEnabled ? View.VISIBLE : View.GONE);
        divMoon.setVisibility(soonMoonEnabled ? View.VISIBLE : View.GONE);
        divSun.setVisibility(soonMoonEnabled ? View.VISIBLE : View.GONE);
        icSun.setAlpha(soonMoonEnabled ? 1f : 0f);
        icMoon.setAlpha(soonMoonEnabled ? 1f : 0f);

        // The done marker appears after 1000 ms, and only if auto focus is still on by then.
        if (autoFocusEnabled) {
            new Handler().postDelayed(() -> {
                if (autoFocusEnabled) {
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            autoFocusDoneView.setVisibility(View.GONE);
        }
        updateGrid();
        loadAds();
        // Lets other parts of the app request an interstitial through a local broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
        YahooWeatherHelper.getInstance().addWeatherListener(callBack);
        // When ads are not removed, the first interstitial attempt comes 10 s after creation and
        // is skipped if no activity of the app is visible at that moment.
        if (!AppManager.getInstance().isAdsRemoved) {
            final CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(final long l) {
                }

                @Override
                public void onFinish() {
                    if (NVApplication.isAnyActivityVisible()) {
                        showInterstitial();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Maps exposureValue onto the camera's exposure compensation index. The span is |max - min -
     * 1|, the int cast truncates toward zero, and non-negative results are raised by one. For min
     * -12 and max 12 the span is 23: at 50% that gives 11.5 - 12 = -0.5, truncated to 0 and raised
     * to 1; at 100% it gives 11, raised to 12; at 0% it stays -12. Parameters are written, and the
     * loader told, only when the index differs from the current one. Camera errors, including no
     * open camera, are swallowed after the label is updated.
     */
    private void setExposure() {
        txtExposure.setText(String.format(Locale.US, "%d%%", (int) exposureValue));
        try {
            final Camera camera = getCamera();
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int current = parameters.getExposureCompensation();
            int range = Math.abs(max - min - 1);
            int newExposure = (int) ((exposureValue / 100) * range + min);
            if (newExposure > -1) {
                newExposure = newExposure + 1;
            }
            if (current != newExposure && newExposure != 0) {
                parameters.setExposureCompensation(newExposure);
                cameraLoader.setCurrentExposure(newExposure);
                camera.setParameters(parameters);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes the listener and receiver registrations made in onCreate and tells both map views to
     * release their resources; a failed unregister is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YahooWeatherHelper.getInstance().removeWeatherListener(callBack);
        mapView1.onDestroy();
        mapView2.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Map views need the low-memory signal passed on explicitly.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView1.onLowMemory();
        mapView2.onLowMemory();
    }

    /**
     * Persists the toggles and zoom under the keys onCreate reads back; called from onPause, so
     * each pause saves the current state.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "show_grid", showGrid);
        UserDefaults.putBoolean(this, "soonMoonEnabled", soonMoonEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        cameraLoader.saveState(this);
    }

    /**
     * Draws the view hierarchy into a new ARGB_8888 bitmap the size of the view; the view must
     * already be laid out, since a zero width or height makes createBitmap throw.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Inverse of setExposure: turns the loader's stored compensation index back into a percentage
     * of max - min. For min -12, max 12 and index 6, (6 + 12) / 24 gives 75%. Nothing happens when
     * the camera does not support exposure compensation.
     */
    private void updateExposureSeekBar() {
        if (cameraLoader.supportExposure()) {
            final Camera camera = getCamera();
            Camera.Parameters parameters = camera.getParameters();
            int exposureValue = cameraLoader.getCurrentExposure();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            float range = Math.abs(max - min);
            int percent = (int) (100 * ((exposureValue - min) / range));
            txtExposure.setText(String.format(Locale.US, "%d%%", percent));
            this.exposureValue = percent;
        }
    }

    /**
     * Location API only; connection results come back to onConnected, onConnectionSuspended and
     * onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The flag is cleared only when the removal result arrives. onResume restarts updates only
     * while the flag is false.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi
                .removeLocationUpdates(mGoogleApiClient, this)
                .setResultCallback(status -> mRequestingLocationUpdates = false);
    }

    /**
     * High-accuracy updates every 10 s, at most every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Used by checkLocationSettings so the system can check that the device settings allow
     * mLocationRequest.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Creates a fresh preview view on each resume and inserts it as the first child of layRoot, so
     * it is drawn under the overlays; the loader renders the camera into it.
     */
    void initGpuImageView() {
        this.mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new ConstraintLayout.LayoutParams(previewWidth, previewHeight));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener((v, event) -> {

            // Tap-to-focus works only while automatic focus is off; in auto mode, movement of the
            // phone triggers focus instead.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!autoFocusEnabled) {
                    float x = event.getRawX();
                    float y = event.getRawY();

                    float viewX = event.getX();
                    float viewY = event.getY();

                    float touchMajor = event.getTouchMajor();
                    float touchMinor = event.getTouchMinor();

                    // The touch area uses the contact ellipse's axes centred on the tap in view
                    // coordinates, while the raw screen point only places the indicator.
                    Rect touchRect = new Rect(
                            (int) (viewX - touchMajor / 2),
                            (int) (viewY - touchMinor / 2),
                            (int) (viewX + touchMajor / 2),
                            (int) (viewY + touchMinor / 2));
                    touchFocus(touchRect, new Point((int) x, (int) y));
                }
            }

            // Returning false leaves the event unconsumed.
            return false;
        });
    }

    /**
     * Chains a transform filter, which scales the preview for zoom beyond the camera's range, into
     * a movie writer, so a recording receives the scaled frames. Installing a new group replaces
     * the old filters, so updateZoom reapplies the current scale to the new transform.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();

        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(mMovieWriter = new GPUImageMovieWriter());
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(filterGroup);

        updateZoom();
    }

    /**
     * Releases everything onResume acquired. The flash is turned off before releaseCamera because
     * turning it off needs the open camera; the preview view is removed and a new one is created
     * on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        // Only a connected client can remove updates.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        compass.stop();
        turnOffFlash();
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
        }
        mSensorManager.unregisterListener(this);
        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        saveUserDefaults();
    }

    /**
     * Both map views write into the one bundle under MAP_VIEW_BUNDLE_KEY, reusing it if the
     * superclass already stored one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView1.onSaveInstanceState(mapViewBundle);
        mapView2.onSaveInstanceState(mapViewBundle);
    }

    /**
     * Missing camera or location permission hands off to PermissionsActivity and finishes, so
     * nothing below runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        // Formats are set before startTimer so the first tick already uses the chosen settings:
        // type 0 gives month first and 24-hour time, any other value gives day first and 12-hour
        // time with AM/PM. The GMT clock uses the same time pattern in UTC.
        dateFormat.applyPattern(AppManager.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
        timeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        startTimer();

        // If the camera cannot be opened, a toast is shown and the rest of the resume is skipped,
        // including the compass, sensors, location updates and the map views' onResume.
        try {
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }
        // Both calls need the open camera, so they must follow openCamera; setFilter ends by
        // reapplying the saved zoom.
        updateExposureSeekBar();
        setFilter();

        compass.start();
        // Accelerometer events at UI rate drive movement-triggered focus in onSensorChanged.
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);

        // Restarts updates stopped by onPause; if the client is not connected yet, onConnected
        // starts them instead.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // Shows the latest saved photo in the gallery thumbnail without the flash animation.
        displayImage(false);
        FileManager.getInstance().initPhotosPaths();
        updateSunAndMoon();

        updateLocationUI();

        // Keep-screen-on follows the setting each time the screen resumes.
        if (AppManager.getInstance().isKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mapView1.onResume();
        mapView2.onResume();
        if (mGPUImageView != null)
            mGPUImageView.onResume();
    }

    /**
     * Loads the newest photo from FileManager into the gallery thumbnail, if there is one. With
     * animate true, viewAnim fades in over 200 ms and is reset to transparent at the end, giving a
     * shutter flash.
     */
    private void displayImage(boolean animate) {
        final String lastPhotoUri = FileManager.getInstance().getLastPhotoUri();
        if (lastPhotoUri != null) {
            ImageLoader.getInstance().displayImage(lastPhotoUri, imgGallery);
        }
        if (animate) {
            viewAnim.animate().alpha(1.0f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatches each button registered in onCreate by view id.
        switch (v.getId()) {
            case R.id.btnGrid:
                // The grid button is selected when the grid is off.
                showGrid = !showGrid;
                btnGrid.setSelected(!showGrid);
                updateGrid();
                break;
            case R.id.flashIcon:
                // Without the flash feature a toast is shown and the camera is not touched.
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnSwitchCamera:
                // Switching needs an open camera. The torch is turned off first because it belongs
                // to the camera being closed; zoom and exposure are then reapplied to the new
                // camera's parameters.
                if (getCamera() == null) {
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                }
                isFront = !isFront;
                btnSwitchCamera.setSelected(isFront);
                cameraLoader.switchCamera();
                updateZoom();
                updateExposureSeekBar();
                break;
            case R.id.imgGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.focusBtn:
                // The done marker follows the toggle at once, unlike the delayed show in onCreate.
                autoFocusEnabled = !autoFocusEnabled;
                focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");
                if (autoFocusEnabled) {
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                } else {
                    autoFocusDoneView.setVisibility(View.GONE);
                }
                break;
            case R.id.soonMoonBtn:
                // Turning the overlay off only makes the icons and dividers transparent; turning
                // it on also sets the dividers VISIBLE, covering the GONE state that onCreate sets
                // for a saved off value.
                soonMoonEnabled = !soonMoonEnabled;
                if (soonMoonEnabled) {
                    icSun.setAlpha(1f);
                    icMoon.setAlpha(1f);
                    divSun.setAlpha(1f);
                    divMoon.setAlpha(1f);
                    divSun.setVisibility(View.VISIBLE);
                    divMoon.setVisibility(View.VISIBLE);
                } else {
                    icSun.setAlpha(0f);
                    icMoon.setAlpha(0f);
                    divSun.setAlpha(0f);
                    divMoon.setAlpha(0f);
                }
                break;
            case R.id.compassBtn:
                // The compass is hidden by alpha so it keeps its place, and the horizon by
                // INVISIBLE.
                compassEnabled = !compassEnabled;
                if (compassEnabled) {
                    imgCompassLay.setAlpha(1f);
                    imgHorizon.setVisibility(View.VISIBLE);
                } else {
                    imgCompassLay.setAlpha(0f);
                    imgHorizon.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnSettings:
                SettingsActivity.start(this);
                break;
        }
    }

    /**
     * CameraGridView receives showGrid as its only-target flag.
     */
    private void updateGrid() {
        cameraGrid.setShowOnlyTarget(showGrid);
    }

    /**
     * Sets torch mode on the open camera; if there is no camera or it refuses, the exception is
     * swallowed and the flag and the icon stay off.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera camera = getCamera();
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                isFlashOn = true;
                flashIcon.setSelected(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Mirror of turnOnFlash with FLASH_MODE_OFF; on failure the flag stays on.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera camera = getCamera();
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                isFlashOn = false;
                flashIcon.setSelected(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts a capture, which ends in the name dialog. Without storage permission it asks for it
     * and stops, and onRequestPermissionsResult retries. lastCapture records the time of the
     * attempt.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) {
            return;
        }
        if (getCamera() == null) {
            return;
        }
        lastCapture = System.currentTimeMillis();
        // While recording, the dialog is shown at once without focusing.
        if (isRecording) {
            showNameDialog();
            return;
        }
        // Continuous-picture mode needs no extra focus step. Other modes run one focus pass and
        // open the dialog from its callback whatever the result, and any camera error still opens
        // the dialog.
        try {
            if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                showNameDialog();
            } else {
                getCamera().autoFocus((success, camera) -> showNameDialog());
            }
        } catch (Exception e) {
            showNameDialog();
        }
    }

    /**
     * Saves the filtered preview through GPUImageView, then builds the stored image from the whole
     * screen: the saved frame is placed in imgLand, the controls are hidden, layRoot is drawn to a
     * bitmap and the controls are restored. The composite is written as a JPEG at quality 100 to
     * Pictures/<folder_name>/<millis>.jpg, added to FileManager, flashed in the thumbnail and
     * registered with the media store.
     */
    private void takePicture() {
        final String saveFolder = getString(R.string.folder_name);
        final String photoName = System.currentTimeMillis() + ".jpg";
        mGPUImageView.saveToPictures(getString(R.string.folder_name), photoName, screenDegree, file -> {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            // For 90 or 270 degrees the frame is rotated back by -screenDegree so it lies the same
            // way as the screen layout; at 0 and 180 it is used as saved.
            if (screenDegree != 0 && screenDegree != 180) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-screenDegree);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            imgLand.setImageBitmap(bmp);

            // Hiding must come before captureView and showing after it, or the buttons would
            // appear in the photo or stay hidden afterwards.
            hideNoScreenshotChildViews();
            Bitmap screenshot = captureView(layRoot);
            showNoScreenshotChildViews();
            imgLand.setImageBitmap(null);

            // The composite uses photoName, the same millisecond-based name passed to
            // saveToPictures.
            final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File screenShot = new File(storageDir, saveFolder + "/" + photoName);
            // On a write error the stack trace is printed and the photo is not listed, animated or
            // added to the gallery.
            try {
                screenShot.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(screenShot);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            FileManager.getInstance().addPhoto(screenShot);
            displayImage(true);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            // The bucket id is the hash of the lower-cased full path, and the bucket name is the
            // lower-cased file name.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, screenShot.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, screenShot.getName().toLowerCase(Locale.US));
            // The raw _data column carries the absolute path of the file.
            values.put("_data", screenShot.getAbsolutePath());
            addToGallery(screenShot, values);
        });
    }

    /**
     * Inserts the row through the content resolver. Only if that throws does it ask the media
     * scanner to index the file, with an empty completion callback.
     */
    private void addToGallery(File screenShot, ContentValues values) {
        boolean addedSystem = false;
        try {
            ContentResolver resolver = getContentResolver();
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            addedSystem = true;
        } catch (Exception ignored) {
        }
        if (!addedSystem) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{screenShot.getAbsolutePath()}, null, (path, uri) -> {
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called by ScreenshotNameDialog with the chosen name. It makes the map layout and name label
     * visible for the composite, asks both maps for snapshots, which arrive through their
     * callbacks, and then starts takePicture.
     */
    @Override
    public void screenShotName(String name) {
        mapLayout.setAlpha(1f);
        screenShotName.setVisibility(View.VISIBLE);
        screenShotName.setText(name);
        gmap1.snapshot(bitmap -> mapViewImage1.setImageBitmap(bitmap));
        gmap2.snapshot(bitmap -> mapViewImage2.setImageBitmap(bitmap));
        takePicture();
    }

    /**
     * The activity is the callback, so screenShotName receives the entered name.
     */
    private void showNameDialog() {
        ScreenshotNameDialog dialog = new ScreenshotNameDialog();
        dialog.setCallback(this);
        dialog.show(getSupportFragmentManager(), "ScreenshotNameDialog");
    }

    private void resetScreenShotName() {
        screenShotName.setVisibility(View.GONE);
        screenShotName.setText("");
    }

    /**
     * Prepares the screen for captureView and removes the control bars. With the sun and moon
     * overlay on, only the dividers vanish; with it off, the icons are made opaque so the photo
     * shows them anyway. With the compass on, the horizon and the compass image are hidden; with
     * it off, the compass layout is made opaque while its image stays hidden. The auto-focus
     * marker is hidden.
     */
    private void hideNoScreenshotChildViews() {
        bottomViews.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        bottomInfoSettings.setVisibility(View.GONE);
        if (soonMoonEnabled) {
            divMoon.setAlpha(0f);
            divSun.setAlpha(0f);
        } else {
            icSun.setAlpha(1f);
            icMoon.setAlpha(1f);
        }
        if (compassEnabled) {
            imgHorizon.setVisibility(View.INVISIBLE);
            imgCompass.setAlpha(0f);
        } else {
            imgCompassLay.setAlpha(1f);
            imgCompass.setAlpha(0f);
        }
        if (autoFocusEnabled) {
            autoFocusDoneView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideNoScreenshotChildViews case by case. It also hides the map layout, clears the
     * name label and drops the map snapshots, undoing what screenShotName set up.
     */
    private void showNoScreenshotChildViews() {
        mapLayout.setAlpha(0f);
        bottomViews.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        bottomInfoSettings.setVisibility(View.VISIBLE);
        resetScreenShotName();

        if (soonMoonEnabled) {
            divMoon.setAlpha(1f);
            divSun.setAlpha(1f);
        } else {
            icSun.setAlpha(0f);
            icMoon.setAlpha(0f);
        }
        if (compassEnabled) {
            imgHorizon.setVisibility(View.VISIBLE);
            imgCompass.setAlpha(1f);
        } else {
            imgCompassLay.setAlpha(0f);
            imgCompass.setAlpha(1f);
        }
        if (autoFocusEnabled) {
            autoFocusDoneView.setVisibility(View.VISIBLE);
        }
        mapViewImage1.setImageBitmap(null);
        mapViewImage2.setImageBitmap(null);
    }

    /**
     * Builds a timestamped path in Pictures/<folder_name>, such as IMG_yyyyMMdd_HHmmss.jpg for
     * images or VID_yyyyMMdd_HHmmss.mp4 for videos. Returns null when the folder cannot be created
     * or the type is neither MEDIA_TYPE_IMAGE nor MEDIA_TYPE_VIDEO. Only the path is built; the
     * file itself is not created.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Adds step / 100 to the zoom factor and clamps it to 1..TOTAL_ZOOM; from 34.8, a step of 50
     * gives 35.3, clamped to 35. currentScale is first set to the whole factor, and updateZoom
     * then splits it between camera and preview; if the camera is unavailable, the preview scale
     * keeps the whole factor.
     */
    public void zoomIn(final float step) {
        currentZoom = currentZoom + step / 100;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Picks the camera zoom index for currentZoom and scales the preview by whatever is left. With
     * ratios 100, 120, 150, 200, 400 and currentZoom 1.3, index 1 is chosen and the preview stays
     * at scale 1; with currentZoom 6, index 4 (4.0x) is chosen and the preview scales by 6 / 4 =
     * 1.5. The label always shows currentZoom with one decimal.
     */
    private void updateZoom() {

        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // An absent ratio list is treated as a single 1.0x ratio, so the whole zoom falls
                // to the preview.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int indexNew = getCurrentZoomIndex(zoomRatios);
                // Parameters are written only when the index changes.
                if (parameters.getZoom() != indexNew) {
                    parameters.setZoom(indexNew);
                    getCamera().setParameters(parameters);
                }
                // Beyond the camera's last zoom ratio the rest is done by scaling the preview
                if (indexNew < zoomRatios.size() - 1) {
                    currentScale = 1;
                } else {
                    float lastZp = (float) zoomRatios.get(indexNew) / 100;
                    currentScale = currentZoom / lastZp;
                }
            }
        } catch (Exception ignored) {
        }

        // A uniform scale in a 4x4 matrix; the filter is null until setFilter runs.
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        android.opengl.Matrix.scaleM(matrix, 0, currentScale, currentScale, currentScale);
        if (scaleFilter != null) {
            scaleFilter.setTransform3D(matrix);
        }

        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first index whose ratio pair, in hundredths, contains currentZoom, so a value on
     * a boundary picks the lower index: 1.2 with ratios 100 and 120 returns 0. Values above the
     * last ratio, or a one-element list, give the last index.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int index = 0; index < zoomRatios.size() - 1; index++) {
            double z1 = (double) zoomRatios.get(index) / 100;
            double z2 = (double) zoomRatios.get(index + 1) / 100;
            if (z1 <= currentZoom && currentZoom <= z2) {
                return index;
            }
        }
        return zoomRatios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Compares each accelerometer reading with the previous one and asks for focus when any axis
     * changed by more than 0.5 m/s² while auto focus is on; 9.8 to 9.2 on one axis is a change of
     * 0.6 and triggers it. The last values are updated on every event.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        } else {
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);
            if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
                needFocus();
            }

            mLastX = x;
            mLastY = y;
            mLastZ = z;
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Creates a new Handler on the calling thread and starts the once-a-second clock with an
     * immediate first tick.
     */
    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    /**
     * Removes pending ticks from the current handler; since startTimer swaps the handler, this
     * must run before the next startTimer.
     */
    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Refreshes the clock texts and reposts itself every 1000 ms until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Records that focus was requested and when, then attempts it.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
        autoFocus();
    }

    /**
     * Runs a focus pass only in AUTO or MACRO mode; its callback switches the indicator to the
     * success or failure image and hides it 1000 ms later. In other modes it returns early and
     * leaves needFocus true; without a camera nothing happens.
     */
    private void autoFocus() {
        if (getCamera() == null) {
            return;
        }
        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus((success, camera) -> {
                    imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                    focusHandler.postDelayed(focusRunnable, 1000);
                });
            } else {
                return;
            }
            needFocus = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets a single focus area from the tapped rectangle, switches to AUTO focus mode and places
     * the indicator at the tap's screen point. Integer division maps view coordinates: on a
     * 1080-pixel-wide view, left 540 maps to 540 * 2000 / 1080 - 1000 = 0, the centre. It ends
     * with needFocus, so a focus pass runs in the new AUTO mode.
     */
    private void touchFocus(final Rect focusRect, final Point focusPoint) {
        if (getCamera() == null) {
            return;
        }
        try {
            focusHandler.removeCallbacks(focusRunnable);
            imgFocus.setImageResource(R.drawable.focus);
            Camera camera = getCamera();
            Camera.Parameters params = camera.getParameters();
            // Cameras reporting zero focus areas skip the area setup, but needFocus below still
            // runs.
            if (params.getMaxNumFocusAreas() != 0) {
                // Map view coordinates to the camera's -1000..1000 focus area space
                Rect targetFocusRect = new Rect();
                targetFocusRect.set(focusRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                        focusRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                        focusRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                        focusRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                // Clips the area to the valid range for taps near the edges.
                targetFocusRect.intersect(-1000, -1000, 1000, 1000);

                ArrayList<Camera.Area> focusList = new ArrayList<>();
                Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
                focusList.add(focusArea);

                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(focusList);
                camera.setParameters(params);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Left and top margins centre the indicator on the raw touch point, using the
                // indicator's current size.
                layoutParams.setMargins(focusPoint.x - imgFocus.getWidth() / 2, focusPoint.y - imgFocus.getHeight() / 2, 0, 0);
                imgFocus.setVisibility(View.VISIBLE);
                imgFocus.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // On a camera error the failure image is shown and hidden 1000 ms later.
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
        needFocus();
    }

    /**
     * Never interrupts a recording, and shows nothing once ads are removed. The first call on this
     * instance shows AdVActivity, but only if some activity is visible; it then sets isOurAdShowed
     * and ignores the interval. Later calls show the loaded interstitial only when more than
     * AD_INTERVAL (60 000 ms) has passed since AppManager.lastAdShown, which is shared with other
     * screens.
     */
    private void showInterstitial() {
        if (isRecording || AppManager.getInstance().isAdsRemoved) return;
        if (!isOurAdShowed) {
            if (NVApplication.isAnyActivityVisible()) {
                isOurAdShowed = true;
                AppManager.getInstance().lastAdShown = System.currentTimeMillis();
                AdVActivity.showAd(this);
            }
            return;
        }
        if (NVApplication.isAnyActivityVisible() && interstitialAd != null) {
            if (System.currentTimeMillis() - AppManager.getInstance().lastAdShown > AD_INTERVAL) {
                AppManager.getInstance().lastAdShown = System.currentTimeMillis();
                interstitialAd.show(MainActivity.this);
            }
        }
    }

    /**
     * Loads one interstitial when no form of ad removal is active. After a shown ad is dismissed,
     * the reference is cleared and the next ad is loaded; a failed load retries after 10 s.
     * Exceptions are reported to Firebase Crashlytics.
     */
    private void loadAds() {
        try {
            if (!AppManager.getInstance().isAdsRemoved && !AppManager.getInstance().isAdsRemovedWithRewardedVideo()) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                loadAds();
                            }
                        };
                InterstitialAd.load(this, getResources().getString(R.string.ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final InterstitialAd interstitialAd) {
                        MainActivity.this.interstitialAd = interstitialAd;
                        MainActivity.this.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(final LoadAdError loadAdError) {
                        new Handler().postDelayed(MainActivity.this::loadAds, 10000);
                    }
                });
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Sizes the preview as the screen width in pixels and a 16:9 height by integer math; 1080 wide
     * gives 1080 * 16 / 9 = 1920.
     */
    public void initScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        previewWidth = width;
        previewHeight = width * 16 / 9;
    }

    /**
     * When write permission for storage is missing, asks for it with request code 100 and returns
     * false; the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        } else {
            return true;
        }
    }

    /**
     * For request 100, when everything is granted, capture is retried after 1000 ms if the preview
     * exists. Any denial shows the info panel with the capture permission text, whose button opens
     * app settings. An empty result array leaves success true, and the retried capture checks the
     * permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean success = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                success = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (success) {
                new Handler().postDelayed(() -> {
                    if (mGPUImageView != null) {
                        capture();
                    }
                }, 1000);
            } else {
                txtInfo.setText(getString(R.string.capture_permission));
                layInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the info panel and opens this app's system details screen, where permissions can be
     * granted.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Back first closes the info panel when it is showing.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts dp to pixels with densityDpi / 160; at 480 dpi, 10 dp gives 30 pixels.
     */
    public float dpToPixel(float dp) {
        Resources r = getResources();
        return dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The SeekBar listener methods are empty; the sliders report through the StartPointSeekBar
     * listeners set in onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * onResume replaces the clock patterns according to the settings; the weekday formats stay
     * fixed as full and short English names.
     */
    private final SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
    private final SimpleDateFormat dayOfWeekFormat1 = new SimpleDateFormat("EEE", Locale.US);

    /**
     * Resets exposure to 50% and zoom to 1x with no preview scaling, then applies both to the
     * camera.
     */
    public void onResetClicked(View v) {
        exposureValue = 50;
        currentZoom = 1;
        currentScale = 1;
        updateZoom();
        setExposure();
    }

    /**
     * Needs fine or coarse location permission and returns quietly without either. The requesting
     * flag is set only in the result callback, and errors are printed rather than thrown.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts updates on every connection. Only while mCurrentLocation is null is the last known
     * location read, shown, given to the compass, used for the settings check and placed on both
     * maps. getLastLocation can return null, in which case the UI and map steps return early.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        startLocationUpdates();
        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            updateLocationUI();
            updateSunAndMoon();
            checkLocationSettings();
            updateMapLocation();
        }
    }

    /**
     * The client connects while the activity is visible and disconnects in onStop, so location
     * callbacks stop with the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        mapView1.onStart();
        mapView2.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        mapView1.onStop();
        mapView2.onStop();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension and failure are only logged; no reconnect is attempted here.
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Handles the check started by checkLocationSettings: a fixable setting starts the system
     * dialog with REQUEST_CHECK_SETTINGS, satisfied settings start updates, and settings that
     * cannot be fixed are only logged.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog toupgrade location settings ");
                try {
                    status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }
    }

    /**
     * Each fix refreshes the text overlays and the compass; the maps are not moved, because
     * updateMapLocation runs only from onConnected.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        updateLocationUI();
        updateSunAndMoon();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gmap1 = googleMap;
    }

    /**
     * Drops a marker on each map at the current position and centres both. The first map uses
     * ic_marker_second as is and keeps its own minimum zoom; the second uses ic_marker scaled to
     * 60 by 60 pixels and a minimum zoom of 12.
     */
    private void updateMapLocation() {
        if (mCurrentLocation == null) {
            return;
        }

        LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_second));
        markerOptions.position(latLng);
        gmap1.addMarker(markerOptions);

        final BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker);
        Bitmap b = Bitmap.createScaledBitmap(drawable.getBitmap(), 60, 60, false);
        MarkerOptions markerOptions2 = new MarkerOptions();
        markerOptions2.icon(BitmapDescriptorFactory.fromBitmap(b));
        markerOptions2.position(latLng);
        gmap2.addMarker(markerOptions2);

        gmap1.setMinZoomPreference(gmap1.getMinZoomLevel());
        gmap1.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        gmap2.setMinZoomPreference(12);
        gmap2.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Needs a location. Asks the weather helper for an update, refreshes sunrise and sunset when
     * enabled, and writes course, altitude and the coordinates in the chosen format; when the
     * address is enabled it also starts a lookup.
     */
    private void updateLocationUI() {
        if (mCurrentLocation == null)
            return;
        YahooWeatherHelper.getInstance().updateWeather(mCurrentLocation);
        if (AppManager.getInstance().isSunsetSunRiseVisible) {
            updateSunriseSunSet();
            txtSunSet.setVisibility(View.VISIBLE);
            txtSunRise.setVisibility(View.VISIBLE);
        } else {
            txtSunSet.setVisibility(View.GONE);
            txtSunRise.setVisibility(View.GONE);
        }
        txtBearing.setText(String.format(Locale.US, "COURSE %d°", (int) mCurrentLocation.getBearing()));
        // Altitude is converted from metres to feet and truncated; the same text goes to both
        // altitude labels.
        txtAltitude.setText(String.format(Locale.US, "ALT %d FT", (int) (UnitConverter.meterToFeet(mCurrentLocation.getAltitude()))));
        txtAltitude1.setText(String.format(Locale.US, "ALT %d FT", (int) (UnitConverter.meterToFeet(mCurrentLocation.getAltitude()))));
        if (AppManager.getInstance().isCoordinatesVisible) {
            coordinatesLayout.setVisibility(View.VISIBLE);
            txtLng.setVisibility(View.VISIBLE);
            // cordType 0 to 4 write latitude and longitude separately, while 5 and 6 put one
            // combined string in txtLat and hide txtLng. Other values leave both texts unchanged.
            // The label comes from the matching index of SettingsActivity's titles.
            switch (AppManager.getInstance().cordType) {
                case 0:
                    coordinateType.setText(SettingsActivity.getArrTitles()[0]);
                    txtLat.setText(CoordinateConverter.decDegs(mCurrentLocation.getLatitude()));
                    txtLng.setText(CoordinateConverter.decDegs(mCurrentLocation.getLongitude()));
                    break;
                case 1:
                    coordinateType.setText(SettingsActivity.getArrTitles()[1]);
                    txtLat.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLongitude(), false));
                    break;
                case 2:
                    coordinateType.setText(SettingsActivity.getArrTitles()[2]);
                    txtLat.setText(CoordinateConverter.decMins(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decMins(mCurrentLocation.getLongitude(), false));
                    break;
                case 3:
                    coordinateType.setText(SettingsActivity.getArrTitles()[3]);
                    txtLat.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLongitude(), false));
                    break;
                case 4:
                    coordinateType.setText(SettingsActivity.getArrTitles()[4]);
                    txtLat.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLongitude(), false));
                    break;
                case 5:
                    coordinateType.setText(SettingsActivity.getArrTitles()[5]);
                    txtLat.setText(CoordinateConverter.utmFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    txtLng.setText("");
                    txtLng.setVisibility(View.GONE);
                    break;
                case 6:
                    coordinateType.setText(SettingsActivity.getArrTitles()[6]);
                    txtLat.setText(CoordinateConverter.mgrsFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    txtLng.setText("");
                    txtLng.setVisibility(View.GONE);
                    break;
            }
        } else {
            coordinatesLayout.setVisibility(View.GONE);
        }
        if (AppManager.getInstance().isAddressVisible) {
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress1.setVisibility(View.VISIBLE);
            getAddress();
        } else {
            txtAddress.setVisibility(View.GONE);
            txtAddress1.setVisibility(View.GONE);
        }
    }

    protected void checkLocationSettings() {
        // The result comes back to this activity's onResult.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Starts at most one geocoding task at a time on the thread pool; fixes that arrive while one
     * is running are not looked up.
     */
    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Double[]{mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()});
        }
    }

    /**
     * Run every second by timerRunnable. Date, local time and GMT time are each written when their
     * setting is on and hidden otherwise. Both date labels put the weekday in capitals before the
     * date, one with the full name and one abbreviated.
     */
    private void updateTimes() {
        Date date = Calendar.getInstance().getTime();
        if (AppManager.getInstance().isDateVisible) {
            txtDate.setVisibility(View.VISIBLE);
            txtDate1.setVisibility(View.VISIBLE);
            txtDate.setText(String.format("%s %s", dayOfWeekFormat.format(date).toUpperCase(Locale.US), dateFormat.format(date)));
            txtDate1.setText(String.format("%s %s", dayOfWeekFormat1.format(date).toUpperCase(Locale.US), dateFormat.format(date)));
        } else {
            txtDate.setVisibility(View.GONE);
            txtDate1.setVisibility(View.GONE);
        }
        if (AppManager.getInstance().isTimeVisible) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(String.format("LOCAL %s", timeFormat.format(date)));
        } else {
            txtTime.setVisibility(View.GONE);
        }
        if (AppManager.getInstance().isGmtTimeVisible) {
            txtGMTTime.setVisibility(View.VISIBLE);
            txtGMTTime.setText(String.format("GMT %s", gmtTimeFormat.format(date)));
        } else {
            txtGMTTime.setVisibility(View.GONE);
        }
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Turns a latitude and longitude pair into one address line off the main thread.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... values) {
            // When offline, no lookup is attempted and the result is empty.
            if (!isOnline()) {
                return "";
            }
            String result = "";
            try {
                // Only the first match is used; no match gives an empty result.
                List<Address> addressList = geocoder.getFromLocation(values[0], values[1], 1);
                if (addressList.size() == 0) {
                    return "";
                }
                Address address = addressList.get(0);
                String addressLine = address.getAddressLine(0), adminArea = address.getAdminArea(), locality = address.getLocality(), country = address.getCountryName(), postalCode = address.getPostalCode();
                // A usable address line, one that is not "Unnamed Road", wins outright. Otherwise
                // the admin area, locality, country and postal code that are present are joined
                // with ", ". For admin area A, no locality, country B and no postal code, this
                // builds "A, B, " and cutting the last two characters gives "A, B".
                if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road")) {
                    result += addressLine;
                } else {
                    if (adminArea != null && adminArea.length() > 0) {
                        result = result + adminArea;
                        result += ", ";
                    }
                    if (locality != null && locality.length() > 0) {
                        result = result + locality;
                        result += ", ";
                    }
                    if (country != null && country.length() > 0) {
                        result = result + country;
                        result += ", ";
                    }
                    if (postalCode != null && postalCode.length() > 0) {
                        result = result + postalCode;
                        result += ", ";
                    }
                    if (result.length() > 0) {
                        result = result.substring(0, result.length() - 2);
                    }
                }
            } catch (IOException e) {
                // On a geocoder I/O error the text collected so far, usually empty, is returned.
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the main thread: re-enables lookups and shows a non-empty address in both
         * labels. On an empty result it keeps an earlier address and hides the labels only when
         * both are still empty.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadAddress = true;
            if (txtAddress != null && txtAddress1 != null) {
                if (s.length() > 0) {
                    txtAddress1.setText(s);
                    txtAddress.setText(s);
                    txtAddress.setVisibility(View.VISIBLE);
                    txtAddress1.setVisibility(View.VISIBLE);
                } else {
                    if (txtAddress.getText().length() == 0 && txtAddress1.getText().length() == 0) {
                        txtAddress.setVisibility(View.GONE);
                        txtAddress1.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Hands the location to the compass, which positions the sun and moon views.
     */
    private void updateSunAndMoon() {
        if (mCurrentLocation == null) {
            return;
        }
        compass.setLocation(mCurrentLocation);
    }

    /**
     * Computes today's sunrise and sunset from the current UTC time and the position in radians,
     * then shows them as HH:mm in the device's local time. Any error is logged and the labels keep
     * their old text.
     */
    private void updateSunriseSunSet() {
        if (mCurrentLocation == null) {
            return;
        }
        DateTime time = DateTime.now(DateTimeZone.UTC);
        int year = time.getYear();
        int month = time.getMonthOfYear();
        int day = time.getDayOfMonth();
        int hour = time.getHourOfDay();
        int minute = time.getMinuteOfHour();
        int second = time.getSecondOfMinute();
        // SunMoonCalculator takes longitude and latitude in radians; 45 degrees becomes about
        // 0.785.
        double longitude = mCurrentLocation.getLongitude() * (Math.PI / 180.0);
        double latitude = mCurrentLocation.getLatitude() * (Math.PI / 180.0);

        try {
            SunMoonCalculator smc = new SunMoonCalculator(year, month, day, hour, minute, second, longitude, latitude);
            smc.calcSunAndMoon();

            // getDate returns year, month, day, hour, minute and second in that order, as
            // getDateTimeGmt reads them.
            int[] sunriseDate = SunMoonCalculator.getDate(smc.sun.rise);
            int[] sunsetDate = SunMoonCalculator.getDate(smc.sun.set);

            txtSunRise = findViewById(R.id.txtSunrise);
            txtSunSet = findViewById(R.id.txtSunset);

            DateTime sunriseUtc = getDateTimeGmt(sunriseDate);
            DateTime sunsetUtc = getDateTimeGmt(sunsetDate);

            DateTime sunriseLoc = getDateTimeLocal(sunriseUtc);
            txtSunRise.setText(String.format("SUNRISE %s", sunriseLoc.toString(TIME_FORMATTER)));

            DateTime sunsetLoc = getDateTimeLocal(sunsetUtc);
            txtSunSet.setText(String.format("SUNSET %s ", sunsetLoc.toString(TIME_FORMATTER)));
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Builds a UTC DateTime from the six fields with zero milliseconds.
     */
    private DateTime getDateTimeGmt(int[] date) {
        return new DateTime(date[0], date[1], date[2], date[3], date[4], date[5], 0, DateTimeZone.UTC);
    }

    /**
     * Keeps the same instant but uses Joda-Time's default time zone, so formatting shows local
     * clock time.
     */
    private DateTime getDateTimeLocal(DateTime dateGmt) {
        return new DateTime(dateGmt.getMillis());
    }
}
