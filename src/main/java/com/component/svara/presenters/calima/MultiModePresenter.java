/*
 * Mirrors a connected ventilation device's settings into the multi-mode screen and writes the
 * user's changes back to the device. When the view is taken, it gets the device from
 * ACDeviceConnectionManager, subscribes to connection-state emissions, fills the UI once through
 * refreshDataFromDeviceAndSet and starts a two-second poll of the current trigger. Most @Subscribe
 * handlers turn an event-bus event into setParam calls followed by one programParams write, which
 * runs on the io scheduler and reports on the main thread; failures go to onError, which shows a
 * lost connection. The handlers share the display unit, the test-boost flag and two subscriptions,
 * and onDropView cancels both subscriptions.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.component.svara.R;
import com.component.svara.activities.calima.MultiModeActivity;
import com.component.svara.events.AddToBackStackEvent;
import com.component.svara.events.AutomaticCyclesCheckedEvent;
import com.component.svara.events.BasicVentilationWeekDaysChecked;
import com.component.svara.events.BasicVentilationWeekEndsChecked;
import com.component.svara.events.BoostEvent;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.DelayedStartChangedEvent;
import com.component.svara.events.FanSpeedEvent;
import com.component.svara.events.FanSpeedItemClicked;
import com.component.svara.events.HumiditySensitivityChangedEvent;
import com.component.svara.events.LevelSelectedEvent;
import com.component.svara.events.OptionsClickedEvent;
import com.component.svara.events.PresenceSensitivityChangedEvent;
import com.component.svara.events.RunningTimeChangedEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.component.svara.events.SensorCheckedEvent;
import com.component.svara.events.SilentHoursCheckedEvent;
import com.component.svara.events.TestEvent;
import com.component.svara.events.TimeFromSelectedEvent;
import com.component.svara.events.TimeToSelectedEvent;
import com.component.svara.utils.FanSpeedUtils;
import com.component.svara.views.FanSpeedView;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for Multi mode
 */
public class MultiModePresenter extends CalimaBasePresenter<MultiModeActivity> {

  private static final String TAG = "MultiModeActivity";
  /**
   * Display unit passed to the view and used to format the current-trigger text. It starts from
   * the intent extra "unit", or -1 when that extra is absent, and -1 makes setCurrentTriggerString
   * append no speed or unit at all.
   */
  private int mUnit;
  private int mPreviousUnit;
  /**
   * Subscription to the polling timer. startCurrentTriggerPolling assigns it, and
   * stopCurrentTriggerPolling cancels it, both on drop and whenever the connection-state stream
   * emits or fails.
   */
  private Subscription mCurrentTriggerSubscription;
  /**
   * Watch on the device's connection-state stream, created in onTakeView only when a device exists
   * and cancelled in onDropView.
   */
  private Subscription mConnectionStateSubscription;

  /**
   * Id of the device that was active when the view was taken; selectedUnitChanged uses it as the
   * key for storing the unit.
   */
  private String mActiveDeviceId;

  /**
   * Shared success callback for the write chains. It only logs, so no UI refresh follows a write;
   * handlers that need the view updated do it themselves, either before subscribing or through
   * their own callback.
   */
  protected Action1 onSuccess = new Action1() {
    @Override
    public void call(Object o) {
      Log.d("Write", "Wrote values to fan");
    }
  };

  /**
   * Shared failure callback. Any error from programParams is shown as a lost connection, and the
   * null check is needed because the write finishes asynchronously, possibly after the view was
   * dropped.
   */
  protected Action1 onError = new Action1<Throwable>() {
    @Override
    public void call(Throwable throwable) {
      if (getView() != null) getView().connectionLost();
    }
  };

  @Override
  protected void onCreate(Bundle bundle) {
    // Sets the base class's event-bus fields to this presenter before any view is taken, so the
    // @Subscribe methods below are the ones tied to them.
    super.onCreate(bundle);
    mShouldUseEventBus = true;
    mEventContext = this;
  }

  @Override
  @Subscribe
  public void onTakeView(MultiModeActivity view) {
    super.onTakeView(view);
    activeView = view;
    // Reset on every view take, so that an inactive TestEvent arriving in a new session cannot
    // stop a boost that this session did not start.
    mTestEventHasBeenActivated = false;
    mUnit = getView().getIntent().getIntExtra("unit", -1);
    // Snapshot of the last stored unit, first set at view take. selectedUnitChanged persists a unit
    // only when it differs from this value.
    mPreviousUnit = mUnit;
    // Both the manager and its device must exist. Otherwise nothing is subscribed or polled and
    // the view is only told that the connection was lost.
    if (ACDeviceConnectionManager.getInstance() != null && ACDeviceConnectionManager.getInstance().getDevice() != null){
      mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();
      // Any emission or error on the connection-state stream means the link is gone. Polling stops
      // first so that no more updateParam calls go to the dead device, and then the view is told.
      mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
          stopCurrentTriggerPolling();
          if (getView() != null) getView().connectionLost();
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          stopCurrentTriggerPolling();
          if (getView() != null) getView().connectionLost();
        }
      });
      // Fills the UI from the device's current parameter values before polling starts, so the
      // first poll tick finds the screen already set up.
      refreshDataFromDeviceAndSet();
      // A failure while starting the timer is only printed, so it cannot abort onTakeView after
      // the connection watch is already in place.
      try {
        startCurrentTriggerPolling();
      } catch (Throwable throwable){
        throwable.printStackTrace();
      }
    } else {
      if (getView() != null) getView().connectionLost();
    }
  }

  @Override
  protected void onDropView() {
    // Teardown order: stop polling, cancel the connection watch, then disconnect. Without these
    // steps the timer would keep calling the device after the screen is gone.
    super.onDropView();
    stopCurrentTriggerPolling();
    if (mConnectionStateSubscription != null) mConnectionStateSubscription.unsubscribe();
    disconnect();
  }

  /**
   * Get all settings from device and set parts + UI
   */
  public void refreshDataFromDeviceAndSet() {
    Log.d(TAG, "refreshDataFromDeviceAndSet method");
    // Makes no write or update call; every value comes from getParam on the manager's device. Each
    // on/off setting becomes true when its stored number is nonzero.
    BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
    // Set boost
    boolean boostActive = device.getParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), Byte.class) != 0;
    short boostTimeRemaining = device.getParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), Short.class);

    // Set adaptive sensors
    boolean adaptiveSensors = device.getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), Byte.class) != 0 || device.getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), Byte.class) != 0;

    // Set silent hours
    boolean silentHours = device.getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), Byte.class) != 0;

    // Set automatic cycles
    boolean automaticCycles = device.getParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), Integer.class) != 0;

    // Set times
    byte timeFrom = device.getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), Byte.class);
    byte timeTo = device.getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), Byte.class);

    // Automatic cycles level, stored one above the selection index
    int automatic = device.getParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), Integer.class);
    // Reverses the index + 1 encoding of levelSelected: a stored 3 gives index 2. A stored 0
    // (cycles off) also gives index 0, so the automaticCycles flag is what tells "off" apart from
    // the first level.
    int levelSelected = automatic == 0 ? 0 : automatic - 1;

    // Set Fan speeds
    short fanSpeedLow = device.getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class);
    short fanSpeedMedium = device.getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), Short.class);
    short fanSpeedHigh = device.getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), Short.class);

    String fanDescription = device.getParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), String.class);

    // getView() is not null-checked here, so callers must run this while a view is attached, as
    // onTakeView does.
    getView().setToolBarTitle(fanDescription);
    // The six trailing numbers are the same pairs that fanSpeedItemClicked passes for each level:
    // 975/1675 for low, 1675/2100 for medium and 2100/2400 for high.
    getView().showMultiMode(boostActive, boostTimeRemaining, adaptiveSensors, silentHours, automaticCycles, timeFrom, timeTo, levelSelected, fanSpeedLow, fanSpeedMedium, fanSpeedHigh, mUnit, 975, 1675, 1675, 2100, 2100, 2400);
  }

  @Subscribe
  public void onEvent(final AddToBackStackEvent event) {
    getView().addViewWithBackStack(event.getView());
  }

  @Subscribe
  public void onEvent(BoostEvent event) {
    // An active event starts the full-speed boost, which is subject to the night-time check. An
    // inactive event always stops the boost, whoever started it.
    if (event.getActive()) {
      startBoost();
    } else {
      stopBoost();
    }
  }

  /**
   * Stops Boost
   */
  public void stopBoost() {
    // The view is reset before the write and without waiting for its result, so on a failed write
    // the button is already unchecked when connectionLost is shown.
    Log.d(TAG, "stopBoost");
    if (getView() != null) {
      getView().hideBoostAnimation();
      getView().unCheckBoostButton();
    }
    // All three boost values are zeroed and then sent together by the single programParams call
    // below.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 0);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) 0);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 0);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  /**
   * Starts Boost with test speed
   *
   * @param speed boost fan speed
   */
  private void startBoost(int speed) {
    // Test-boost path: it skips the night-time check and writes the speed that the TestEvent gave.
    // The cast to short wraps values above 32767, so 40000 would be sent as -25536.
    Log.d(TAG, "startBoost: " + speed);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 1);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) speed);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  /**
   * Starts Boost with maximum speed
   */
  public void startBoost() {
    // The night-mode flag counts as on only when its byte equals 1; the start and end hours and
    // minutes go to shouldBoostBeBlockedByNightTime. When that returns true, nothing is written;
    // the button is unchecked and a toast is shown.
    if (shouldBoostBeBlockedByNightTime(ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), Byte.class) == 1,
        ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), Byte.class),
        ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_START_MINUTE.getName(), Byte.class),
        ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), Byte.class),
        ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.NIGHT_MODE_END_MINUTE.getName(), Byte.class))) {
      if (getView() != null) getView().unCheckBoostButton();
      Toast.makeText(getView(), getView().getResources().getString(R.string.boost_denied), Toast.LENGTH_SHORT).show();
    } else {
      if (getView() != null) getView().showBoostAnimation();
      // Clearing the flag hands the boost over to the user, so a later inactive TestEvent will not
      // stop this boost.
      mTestEventHasBeenActivated = false;
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_ACTIVE.getName(), (byte) 1);
      // A fixed 2400, the top of the high range used elsewhere in this class, with the same
      // remaining-time value as a test boost.
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_FAN_SPEED.getName(), (short) 2400);
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BOOST_TIME_REMAINING.getName(), (short) 900);
      ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }
  }

  @Subscribe
  public void onEvent(final TimeFromSelectedEvent event) {
    timeFromSelected(event.getSelection());
  }

  /**
   * Sets fan's Time From in Silent Hours
   *
   * @param selection the selected hour
   */
  public void timeFromSelected(int selection) {
    // Only the hour comes from the picker and the minute is forced to 0, so the silent-hours
    // window always starts and ends on whole hours.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), (byte) selection);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_START_MINUTE.getName(), (byte) 0);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  /**
   * Sets fan's Time To in Silent Hours
   *
   * @param selection the selected hour
   */
  public void timeToSelected(int selection) {
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), (byte) selection);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_END_MINUTE.getName(), (byte) 0);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final TimeToSelectedEvent event) {
    timeToSelected(event.getSelection());
  }

  @Subscribe
  public void onEvent(final LevelSelectedEvent event) {
    levelSelected(event.getSelection());
  }

  /**
   * Sets fan's Automatic Cycles
   *
   * @param selection selected level index
   */
  public void levelSelected(int selection) {
    // Stored as index + 1 so that 0 stays free to mean "off". For example, picking the first level
    // (index 0) stores 1; refreshDataFromDeviceAndSet subtracts the 1 again.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), ++selection);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final SensorCheckedEvent event) {
    sensorsChecked(event.getChecked());
  }

  /**
   * Handle sensors' state changed
   *
   * @param isChecked is it on or off
   */
  private void sensorsChecked(boolean isChecked) {
    // One switch drives both sensors: presence and humidity are always set on or off together, and
    // both go out in one write.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    // The low speed is read again after the write is queued; that write does not touch
    // FAN_SPEED_LOW.
    short fanSpeedLow = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class);
    if (isChecked) {
      Log.d("Restoring", "Basic is now: " + fanSpeedLow);
      // While sensors are on, the basic speed shown is capped at the top of the low range. For
      // example, 2000 is shown as 1675 and 1200 stays 1200. This method does not write the capped
      // value to the device itself.
      if (fanSpeedLow >= 1675) fanSpeedLow =1675;
    }
    getView().getMultiModeView().basicVentilationFanSpeedChanged(fanSpeedLow);
  }

  @Subscribe
  public void onEvent(final SilentHoursCheckedEvent event) {
    silentHoursChecked(event.getChecked());
  }

  /**
   * Sets silent hours checked / unchecked
   *
   * @param isChecked checked or not
   */
  private void silentHoursChecked(boolean isChecked) {
    // Only the on/off flag changes; the start and end hours stay as they were stored.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), (byte) (isChecked ? 1 : 0));
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final AutomaticCyclesCheckedEvent event) {
    automaticCyclesChecked(event.getChecked());
  }

  /**
   * Disables or enables automatic cycles mode
   *
   * @param isChecked checked or not
   */
  private void automaticCyclesChecked(boolean isChecked) {
    // Turning cycles on writes 1, which refreshDataFromDeviceAndSet reads back as the first level
    // (index 0), so any earlier level choice is replaced.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), isChecked ? 1 : 0);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  /**
   * Set only when a TestEvent starts a test boost, and cleared by startBoost() and onTakeView. It
   * makes sure an inactive TestEvent stops only a boost that a test started.
   */
  private boolean mTestEventHasBeenActivated = false;

  @Subscribe
  public void onEvent(final TestEvent event) {
    // Example: active with speed 1800 gives a test boost at 1800 and sets the flag. A later
    // inactive event stops the boost only while the flag is still set; an inactive event with the
    // flag clear does nothing.
    if (event.getActive()) {
      mTestEventHasBeenActivated = true;
      startBoost(event.getFanSpeed());
    } else if (mTestEventHasBeenActivated) {
      stopBoost();
    }
  }

  @Subscribe
  public void onEvent(final FanSpeedEvent event) {
    switch (event.getSensorType()) {
      // Both basic-ventilation types write the same low speed. Presence writes the medium speed
      // and humidity the high speed, as the methods below show.
      case BASIC_VENTILATION:
        basicVentilationFanSpeedChanged(event.getFanSpeed());
        break;
      case BASIC_VENTILATION_SENSOR_OFF:
        basicVentilationFanSpeedChanged(event.getFanSpeed());
        break;
      case SENSED_PRESENCE:
        sensedPresenceFanSpeedChanged(event.getFanSpeed());
        break;
      case SENSED_HUMIDITY:
        sensedHumidityFanSpeedChanged(event.getFanSpeed());
        break;
      default:
        break;
    }
  }

  /**
   * Sets fan's Sensed Humidity Fan Speed
   *
   * @param fanSpeedValue new fan speed
   */
  private void sensedHumidityFanSpeedChanged(int fanSpeedValue) {
    // The view is updated at once, without waiting for the write. If the write fails, the screen
    // shows the new speed while onError reports the lost connection.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName(), (short) fanSpeedValue);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    getView().getMultiModeView().sensedHumidityFanSpeedChanged(fanSpeedValue);
  }

  /**
   * Sets fan's Sensed Presence Fan Speed
   *
   * @param fanSpeedValue new fan speed
   */
  private void sensedPresenceFanSpeedChanged(int fanSpeedValue) {
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), (short) fanSpeedValue);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    getView().getMultiModeView().sensedPresenceFanSpeedChanged(fanSpeedValue);
  }

  /**
   * Success callback used only for basic-speed writes. It reads FAN_SPEED_LOW back and pushes it
   * to the view, and the null checks are needed because it runs after the asynchronous write.
   */
  protected Action1 wroteBasicSuccess = new Action1() {
    @Override
    public void call(Object o) {
      if (getView() != null && getView().getMultiModeView() != null){
        short basicSpeed = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class);
        getView().getMultiModeView().basicVentilationFanSpeedChanged(basicSpeed);
      }
    }
  };

  /**
   * Sets fan's Basic Ventilation Fan Speed
   *
   * @param fanSpeedValue new fan speed
   */
  private void basicVentilationFanSpeedChanged(int fanSpeedValue) {
    Log.d("MultiModePresenter", "Trying to write: " + fanSpeedValue);
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), (short) fanSpeedValue);
    // Unlike the medium and high writers, the view refresh here waits for the write to succeed and
    // goes through wroteBasicSuccess.
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(wroteBasicSuccess, onError);
  }

  @Subscribe
  public void onEvent(final FanSpeedItemClicked event) {
    fanSpeedItemClicked(event.getSensorType());
  }

  /**
   * Triggers corresponding view showing logic depending on source
   *
   * @param SENSOR_TYPE source type
   */
  private void fanSpeedItemClicked(FanSpeedView.SENSOR_TYPE SENSOR_TYPE) {
    Log.d("MultiModeActivity", "SENSOR:" + SENSOR_TYPE.toString());
    // All three speeds are read whatever the type, and the switch then picks the one that matches
    // the clicked item, together with its bounds.
    short fanSpeedLow = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class);
    Log.d("Low", "Value: " +fanSpeedLow);
    // The untyped getParam result is cast to Short, so a missing value fails on unboxing and a
    // value of another type fails the cast.
    short fanSpeedMedium = (Short) ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName());
    short fanSpeedHigh = (Short) ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName());
    switch (SENSOR_TYPE) {
      case BASIC_VENTILATION:
        getView().showFanSpeedView(SENSOR_TYPE, fanSpeedLow, mUnit, 975, 1675);
        break;
      case BASIC_VENTILATION_SENSOR_OFF:
        getView().showFanSpeedView(SENSOR_TYPE, fanSpeedLow, mUnit, 975, 1675);
        break;
      case SENSED_PRESENCE:
        getView().showFanSpeedView(SENSOR_TYPE, fanSpeedMedium, mUnit, 1675, 2100);
        break;
      case SENSED_HUMIDITY:
        getView().showFanSpeedView(SENSOR_TYPE, fanSpeedHigh, mUnit, 2100, 2400);
        break;
      default:
        break;
    }
  }



  /**
   * Triggers corresponding view showing logic depending on source type
   *
   * @param type source type
   */
  public void optionsClicked(FanSpeedView.SENSOR_TYPE type) {
    final BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
    // The weekday and weekend bytes are passed on as booleans, true for any nonzero value.
    byte weekdaysChecked = (Byte) device.getParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKDAYS.getName());
    byte weekendsChecked = (Byte) device.getParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKENDS.getName());
    switch (type) {
      case BASIC_VENTILATION:
        getView().showBasicVentilationOptionsView(weekdaysChecked != 0, weekendsChecked != 0 ? true : false);
        break;
      case BASIC_VENTILATION_SENSOR_OFF:
        getView().showBasicVentilationOptionsView(weekdaysChecked != 0, weekendsChecked != 0 ? true : false);
        break;
      case SENSED_PRESENCE:
        byte presenceSensitivity = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName());
        byte presenceActive = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName());
        byte runningTime = (Byte) device.getParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName());
        byte delayedStart = (Byte) device.getParam(CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName());
        // An inactive sensor is shown with sensitivity 0, the same value that
        // presenceSensitivityChanged treats as "off". Running time and delayed start are passed on
        // unchanged.
        getView().showSensedPresenceOptionsView(presenceActive == 1 ? presenceSensitivity : 0, runningTime, delayedStart);
        break;
      case SENSED_HUMIDITY:
        byte humiditySensitivity = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName());
        byte humidityActive = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName());
        // Same encoding as presence: humidity sensitivity is shown as 0 whenever its active flag
        // is not 1.
        getView().showSensedHumidityOptionsView(humidityActive == 1 ? humiditySensitivity : 0);
        break;
      default:
        break;
    }
  }

  @Subscribe
  public void onEvent(final OptionsClickedEvent event) {
    optionsClicked(event.getSensorType());
  }

  @Subscribe
  public void onEvent(final BasicVentilationWeekDaysChecked event) {
    basicVentilationWeekDaysChecked(event.getChecked());
  }

  /**
   * Sets fan's Basic Ventilation Week Days checked/unchecked
   *
   * @param isChecked checked or not
   */
  private void basicVentilationWeekDaysChecked(boolean isChecked) {
    // Writes 1 or 0. Only this flag changes, and the weekend flag is left as it was.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKDAYS.getName(), (byte) (isChecked ? 1 : 0));
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final BasicVentilationWeekEndsChecked event) {
    basicVentilationWeekEndsChecked(event.getChecked());
  }

  /**
   * Sets fan's Basic Ventilation Week Ends checked / unchecked state
   *
   * @param isChecked checked or not
   */
  private void basicVentilationWeekEndsChecked(boolean isChecked) {
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.BASIC_VENTILATION_WEEKENDS.getName(), (byte) (isChecked ? 1 : 0));
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final HumiditySensitivityChangedEvent event) {
    humiditySensitivityChanged(event.getSensitivity());
  }

  /**
   * Sets fan's Humidity Sensitivity
   *
   * @param sensitivity int value of sensitivity
   */
  private void humiditySensitivityChanged(int sensitivity) {
    // A sensitivity of 0 switches the sensor off and leaves the stored sensitivity level
    // unchanged. Any other value switches it on and stores the value as a byte.
    if (sensitivity == 0) {
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 0);
    } else {
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 1);
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName(), (byte) sensitivity);
    }
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    // Runs right after the write is queued and does not wait for its result, so the master switch
    // follows the values just set, whether or not the device accepts them.
    checkIsBothSensorsDisabled();
  }

  /**
   * Update the sensor switch depending on whether humidity or presence sensing is active
   */
  private void checkIsBothSensorsDisabled(){
    // True when either flag is nonzero; the switch goes off only when both humidity and presence
    // are 0.
    boolean areSensorsEnabled = ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), Byte.class) != 0 || ACDeviceConnectionManager.getInstance().getDevice().getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), Byte.class) != 0;
    getView().getMultiModeView().updateSensorSwitch(areSensorsEnabled);
  }

  @Subscribe
  public void onEvent(final PresenceSensitivityChangedEvent event) {
    presenceSensitivityChanged(event.getSensitivity());
  }

  /**
   * Sets fan's Presence Sensitivity
   *
   * @param sensitivity int value of sensitivity
   */
  private void presenceSensitivityChanged(int sensitivity) {
    // Same encoding as humidity: 0 means off and leaves the stored sensitivity level alone, while
    // any other value means on with that level.
    if (sensitivity == 0) {
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 0);
    } else {
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 1);
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName(), (byte) sensitivity);
    }
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
    checkIsBothSensorsDisabled();
  }

  @Subscribe
  public void onEvent(final RunningTimeChangedEvent event) {
    runningTimeChanged(event.getRunningTime());
  }

  /**
   * Sets fan's Presence Running Time
   *
   * @param runningTime int value of time
   */
  private void runningTimeChanged(int runningTime) {
    // The cast keeps only the low byte: 200 is stored as -56, and values from 0 to 127 are sent
    // unchanged.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), (byte) runningTime);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final DelayedStartChangedEvent event) {
    delayedStartChanged(event.getDelayedStart());
  }

  /**
   * Sets fan's Presence Delayed Start
   *
   * @param delayedStart int value of time
   */
  private void delayedStartChanged(int delayedStart) {
    // Same byte cast as runningTimeChanged, so values above 127 wrap to negative numbers.
    ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName(), (byte) delayedStart);
    ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(onSuccess, onError);
  }

  @Subscribe
  public void onEvent(final SelectedUnitChangedEvent event) {
    selectedUnitChanged(event.getUnit());
  }

  /**
   * Sets UI and saves units to database if they are updated.
   *
   * @param unit corresponding unit type
   */
  private void selectedUnitChanged(int unit) {
    // The view always gets the unit, even when it is unchanged; the unit is stored only when it
    // differs from the last stored one.
    if (getView() != null) {
      getView().setUnit(unit);
    }
    this.mUnit = unit;
    // Example: previous 1, new 0 starts a WriteUnitDataToStore task and makes 0 the new previous
    // value; a second 0 then writes nothing.
    if (mUnit != mPreviousUnit) {
      unitWriter = new WriteUnitDataToStore(VolutionBusinessModule.getInstance().getContext(), mActiveDeviceId, mUnit);
      unitWriter.execute();
      mPreviousUnit = mUnit;
    }

  }

  /**
   * Starts Current Trigger UI value polling
   */
  private void startCurrentTriggerPolling() {
    // Without a view, no timer is started. Observable.timer(0, 2, SECONDS) fires at once and then
    // every two seconds, on the io scheduler.
    if (getView() != null) {
      mCurrentTriggerSubscription = Observable.timer(0, 2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
          new Action1<Long>() {
            @Override
            public void call(Long tick) {
              // Each tick asks the device for a fresh current-trigger value and rebuilds the text
              // only when that update succeeds.
              ACDeviceConnectionManager.getInstance().getDevice().updateParam(CalimaDevice.Param.SENSOR_DATA_CURRENT_TRIGGER.getName()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                  Schedulers.io()).subscribe(
                  new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                      setCurrentTriggerString();
                    }
                  }, new Action1<Throwable>() {
                    // Errors are ignored, so a failed read skips one tick and the timer keeps
                    // running.
                    @Override
                    public void call(Throwable throwable) {

                    }
                  });
            }
          });
    }
  }

  /**
   * Updates Current Trigger UI value with freshly polled data
   */
  private void setCurrentTriggerString() {
    // The values read here include the current trigger just updated by the poll; the remaining
    // settings come from the same getParam reads as the rest of this class.
    BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
    byte currentTrigger = (Byte) device.getParam(CalimaDevice.Param.SENSOR_DATA_CURRENT_TRIGGER.getName());
    short fanSpeedData = (Short) device.getParam(CalimaDevice.Param.SENSOR_DATA_FAN_SPEED.getName());
    byte silentHoursOn = (Byte) device.getParam(CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName());
    byte silentHoursStart = (Byte) device.getParam(CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName());
    byte silentHoursEnd = (Byte) device.getParam(CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName());
    byte presenceActive = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName());
    byte humidityActive = (Byte) device.getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName());
    short fanSpeedLow = (Short) device.getParam(CalimaDevice.Param.FAN_SPEED_LOW.getName());
    short fanSpeedMedium = (Short) device.getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM.getName());
    short fanSpeedHigh = (Short) device.getParam(CalimaDevice.Param.FAN_SPEED_HIGH.getName());
    if (getView() != null) {
      StringBuilder currentTriggerString = new StringBuilder();
      // Branch order decides the label. Silent hours win first, then bit 4 (boost), then the low
      // two bits: 1 basic, 2 presence, 3 humidity. For example, a trigger of 19 (binary 10011)
      // shows "boosting" at 2400, even though its low bits are 3.
      if (shouldBoostBeBlockedByNightTime(silentHoursOn == 1, silentHoursStart, 0, silentHoursEnd, 0)) {
        currentTriggerString.append(getView().getResources().getString(R.string.current_trigger_silent_mode));
        // fanSpeedMedium is reused as the speed to display: 0 when the measured fan speed is 0,
        // and the low setting otherwise.
        fanSpeedMedium = fanSpeedData == 0 ? (short) 0 : fanSpeedLow;
      } else if (((currentTrigger >> 4) & 1) == 1) {
        currentTriggerString.append(getView().getResources().getString(R.string.current_trigger_boosting));
        fanSpeedMedium = 2400;
      } else if ((currentTrigger & 3) == 1) {
        currentTriggerString.append(getView().getResources().getString(R.string.current_trigger_basic_ventilation));
        fanSpeedMedium = fanSpeedData == 0 ? (short) 0 : fanSpeedLow;
      } else if ((currentTrigger & 3) == 2 && presenceActive == 1) {
        currentTriggerString.append(getView().getResources().getString(R.string.current_trigger_sensed_presence));
      } else if ((currentTrigger & 3) == 3 && humidityActive == 1) {
        currentTriggerString.append(getView().getResources().getString(R.string.current_trigger_sensed_humidity));
        fanSpeedMedium = fanSpeedHigh;
      } else {
        // No label is added here, so the text starts with the space and speed that the unit switch
        // appends.
        fanSpeedMedium = fanSpeedData == 0 ? (short) 0 : fanSpeedLow;
      }

      // Unit: 0 percent, 1 rpm, 2 litres per second
      switch (mUnit) {
        case 0:
          currentTriggerString.append(" ");
          currentTriggerString.append(getView().getResources().getString(R.string.fan_speed_basic_unit_header));
          currentTriggerString.append(" ");
          currentTriggerString.append(String.valueOf(FanSpeedUtils.convertToPercent(fanSpeedMedium)));
          currentTriggerString.append("%");
          break;
        case 1:
          currentTriggerString.append(" ");
          currentTriggerString.append(String.valueOf(fanSpeedMedium));
          currentTriggerString.append(" ");
          currentTriggerString.append(getView().getResources().getString(R.string.rpm));
          break;
        case 2:
          currentTriggerString.append(" ");
          currentTriggerString.append(String.valueOf(FanSpeedUtils.convertToLPS(fanSpeedMedium)));
          currentTriggerString.append(" ");
          currentTriggerString.append(getView().getResources().getString(R.string.ls));
          break;
        default:
          break;
      }
      if (getView() != null) {
        getView().setCurrentTrigger(currentTriggerString.toString());
      }
    }
  }

  /**
   * Stops Current Trigger UI value polling
   */
  private void stopCurrentTriggerPolling() {
    // Only unsubscribes. The field keeps the old subscription until the next start replaces it.
    if (mCurrentTriggerSubscription != null) mCurrentTriggerSubscription.unsubscribe();
  }

  /**
   * Sets fan's display name.
   *
   * @param name string value as new name
   */
  public void setFanDescription(final String name) {
    // Without a view nothing happens. The name is first saved to the local database under the
    // storage's active device id, then written to the device.
    if (getView() != null) {
      SvaraDatabaseStorage.getInstance(getView()).updateDisplayName(SvaraDatabaseStorage.getInstance(getView()).getActiveDeviceId(), name);
      ACDeviceConnectionManager.getInstance().getDevice().setParam(CalimaDevice.Param.FAN_DESCRIPTION.getName(), name);
      ACDeviceConnectionManager.getInstance().getDevice().programParams().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
          if (getView() != null) {
            // The toolbar title changes only after the device write succeeds. The database name
            // has already been updated even if the write fails.
            getView().setToolBarTitle(name);
          }
        }
      }, onError);
    }
  }

  @Subscribe
  public void onEvent(final ChangeNameClickedEvent event) {
    // Only opens the rename view; the rename itself arrives later through setFanDescription.
    if (getView() != null) {
      getView().showChangeNameView();
    }
  }
}
