/*
 * Connects the sky mode screen to the fan device held by the connection manager. When it takes the
 * view it reads the device's flags into the screen, watches the connection, and polls the live fan
 * speed and trigger every two seconds. UI actions arrive as event bus events. Each handler writes
 * named parameters onto the device object with setParam and then calls programParams, subscribed
 * on the io scheduler and observed on the main thread. Most writes share the onSuccess and onError
 * handlers, where any failure shows the connection-lost state; dropping the view stops polling,
 * releases the connection watcher and disconnects.
 */
package com.component.svara.presenters.calima;

import android.os.Bundle;
import android.util.Log;

import com.component.svara.activities.calima.SkyModeActivity;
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
import com.component.svara.events.PauseEvent;
import com.component.svara.events.PresenceSensitivityChangedEvent;
import com.component.svara.events.RunningTimeChangedEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.component.svara.events.SensorCheckedEvent;
import com.component.svara.events.SilentHoursCheckedEvent;
import com.component.svara.events.SkyAirQualityItemClicked;
import com.component.svara.events.SkyAiringItemClicked;
import com.component.svara.events.SkyConstantSpeedItemClicked;
import com.component.svara.events.SkyHumidityItemClicked;
import com.component.svara.events.SkyLightQualityItemClicked;
import com.component.svara.events.SkyModeDismissed;
import com.component.svara.events.SkyPauseItemClicked;
import com.component.svara.events.SkyTimerItemClicked;
import com.component.svara.events.TestEvent;
import com.component.svara.events.TimeFromSelectedEvent;
import com.component.svara.events.TimeToSelectedEvent;
import com.component.svara.views.FanSpeedView;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;
import com.selvitia.wrapper.acdeviceconnection.device.SkyDevice;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SkyModePresenter extends CalimaBasePresenter<SkyModeActivity>
{
	private static final String TAG = "SkyModePresenter";
	/**
	 * Two-second polling subscription made by startCurrentTriggerPolling and cancelled by
	 * stopCurrentTriggerPolling on connection loss or onDropView; it stays null when no device was
	 * present or no view was attached.
	 */
	private Subscription mCurrentTriggerSubscription;
	/**
	 * Watcher on the device's connectionState stream made in onTakeView; any item or error from it
	 * is handled as a lost connection.
	 */
	private Subscription mConnectionStateSubscription;
	/**
	 * Device id captured in onTakeView and used as the key when selectedUnitChanged stores a new
	 * unit; it stays null if no device was connected at that point.
	 */
	private String mActiveDeviceId;
	/**
	 * Current display unit taken from the "unit" intent extra, -1 when the extra is absent, and
	 * passed to every view this presenter opens.
	 */
	private int mUnit;
	/**
	 * Last unit known to be stored, compared with mUnit so that the store is written only when the
	 * unit really changes.
	 */
	private int mPreviousUnit;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Both fields are inherited and are set here in onCreate, before any view is taken.
		mShouldUseEventBus = true;
		mEventContext = this;
	}

	@Override
	@Subscribe
	public void onTakeView( SkyModeActivity skyModeActivity )
	{
		super.onTakeView( skyModeActivity );
		activeView = skyModeActivity;

		// Reset on every view take, so an inactive TestEvent stops boost only if a test boost has
		// been started since this view arrived.
		mTestEventHasBeenActivated = false;

		// Starting mPreviousUnit equal to mUnit means opening the screen never stores the unit by
		// itself; e.g. an extra of 2 gives 2 and 2, and nothing is written until another unit is
		// selected.
		mUnit = getView().getIntent().getIntExtra("unit", -1 );
		mPreviousUnit = mUnit;

		// Both the manager and a current device must exist; otherwise the view goes straight to
		// the disconnected state and neither subscription is created, so both fields stay null for
		// onDropView.
		if ( ACDeviceConnectionManager.getInstance() != null && ACDeviceConnectionManager.getInstance().getDevice() != null )
		{
			mActiveDeviceId = ACDeviceConnectionManager.getInstance().getDevice().getDeviceId();

			// The content of an item is ignored: both the item callback and the error callback
			// stop polling and report connection loss, observed on the main thread because
			// connectionLost updates the UI.
			mConnectionStateSubscription = ACDeviceConnectionManager.getInstance().getDevice().connectionState()
			                         .observeOn( AndroidSchedulers.mainThread() )
			                         .subscribe( new Action1<Void>()
			                         {
				                         @Override
				                         public void call( Void aVoid )
				                         {
					                         stopCurrentTriggerPolling();
					                         if ( getView() != null ) { getView().connectionLost(); }
				                         }
			                         }, new Action1<Throwable>()
			                         {
				                         @Override
				                         public void call( Throwable throwable )
				                         {
					                         stopCurrentTriggerPolling();
					                         if ( getView() != null ) { getView().connectionLost(); }
				                         }
			                         } );

			// Fills the screen once from the values the device object already holds before live
			// polling begins; it makes no updateParam or programParams call of its own.
			refreshDataFromDeviceAndSet();

			// Any exception while setting up the timer is only printed, so onTakeView still
			// completes with the connection watcher in place.
			try
			{
				startCurrentTriggerPolling();
			} catch ( Throwable throwable )
			{
				throwable.printStackTrace();
			}

		}
		else
		{
			if ( getView() != null ) { getView().connectionLost(); }
		}
	}

	@Override
	protected void onDropView()
	{
		super.onDropView();
		// Polling and the connection watcher are both released before disconnect is called.
		stopCurrentTriggerPolling();
		// Null when onTakeView found no device.
		if ( mConnectionStateSubscription != null )
		{
			mConnectionStateSubscription.unsubscribe();
		}
		disconnect();
	}

	/**
	 * Each byte flag counts as on when it is non-zero, so 1, 2 or -1 all mean on and only 0 means
	 * off. Note the mapping: lightQuality is read from PRESENCE_GAS_ACTIVE and airQuality from
	 * AUTOMATIC_CYCLES_ACTIVE.
	 */
	public void refreshDataFromDeviceAndSet()
	{
		Log.d( TAG, "refreshDataFromDeviceAndSet method" );
		final BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();

		boolean timeFunctions =
				device.getParam( SkyDevice.Param.TIME_FUNCTIONS_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean humidityActive = device.getParam( SkyDevice.Param.HUMIDITY_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean constantSpeed =
				device.getParam( SkyDevice.Param.CONSTANT_OPERATION_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean presenceActive = device.getParam( SkyDevice.Param.PRESENCE_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean lightQuality =
				device.getParam( SkyDevice.Param.PRESENCE_GAS_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean airQuality =
				device.getParam( SkyDevice.Param.AUTOMATIC_CYCLES_ACTIVE.getName(), Byte.class ) != (byte) 0;
		boolean boost =
				device.getParam( SkyDevice.Param.BOOST_ACTIVE.getName(), Byte.class ) != (byte) 0;
		short boostFanTime = device.getParam( SkyDevice.Param.BOOST_FAN_TIME.getName(), Short.class );
		boolean pause = device.getParam( SkyDevice.Param.PAUSE_ACTIVE.getName(), Byte.class ) != (byte) 0;
		byte pauseTime = device.getParam( SkyDevice.Param.PAUSE_TIME.getName(), Byte.class );
		String description = device.getParam( SkyDevice.Param.FAN_DESCRIPTION.getName()
				, String.class );

		getView().setToolBarTitle( description );

		// Only the flags, boost time, pause time, description and mUnit come from the device or
		// the presenter. The sensed speeds are all zero and the bounds are constants, with each
		// range starting where the previous ends: basic 975 to 1675, presence 1675 to 2100,
		// humidity 2100 to 2400.
		int minSensedPresenceSpeed = 0;
		int medSensedPresenceSpeed = 0;
		int maxSensedPresenceSpeed = 0;
		int minSensedHumiditySpeed = 0;
		int medSensedHumiditySpeed = 0;
		int maxSensedHumiditySpeed = 0;
		int basicVentilationFanMinSpeed = 975;
		int basicVentilationFanMaxSpeed = 1675;
		int sensedPresenceFanMinSpeed = 1675;
		int sensedPresenceFanMaxSpeed = 2100;
		int sensedHumidityFanMinSpeed = 2100;
		int sensedHumidityFanMaxSpeed = 2400;

		// showMultiMode takes its arguments by position, so the order of the 27 values must match
		// the view's signature; the third to fifth are fixed as true, false, false.
		getView().showMultiMode(
				boost, boostFanTime, true, false
				, false, minSensedPresenceSpeed, medSensedPresenceSpeed
				, maxSensedPresenceSpeed, minSensedHumiditySpeed, medSensedHumiditySpeed, maxSensedHumiditySpeed
				, mUnit, basicVentilationFanMinSpeed, basicVentilationFanMaxSpeed, sensedPresenceFanMinSpeed
				, sensedPresenceFanMaxSpeed, sensedHumidityFanMinSpeed, sensedHumidityFanMaxSpeed
				, timeFunctions, humidityActive, constantSpeed, presenceActive
				, lightQuality, airQuality, pause, pauseTime );
	}

	/**
	 * Pushes the view carried by the event onto the activity's back stack.
	 */
	@Subscribe
	public void onEvent( AddToBackStackEvent event )
	{
		getView().addViewWithBackStack( event.getView() );
	}

	/**
	 * A true flag starts the default boost at 2500 and a false one stops it.
	 */
	@Subscribe
	public void onEvent( BoostEvent event )
	{
		if ( event.getActive() ) startBoost();
		else stopBoost();
	}

	/**
	 * The view is reset only when one is attached, but the device write runs either way; after it,
	 * only BOOST_ACTIVE is 0, and the device still holds speed 2500 and time 600.
	 */
	public void stopBoost()
	{
		Log.d( TAG, "stopPause" );
		if ( getView() != null )
		{
			getView().hideBoostAnimation();
			getView().unCheckBoostButton();
		}

		// Stopping writes the same fan speed (2500) and time (600) as the boost button starts
		// with, so only BOOST_ACTIVE differs between those two states.
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_ACTIVE.getName(), (byte) 0 );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_SPEED.getName(), (short) 2500 );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_TIME.getName(), (short) 600 );
		// subscribeOn moves the write off the main thread and observeOn returns the result to it
		// so that onError can touch the view; the returned Subscription is not kept, so dropping
		// the view does not cancel a pending write.
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	/**
	 * Used only by TestEvent. The speed comes from the event and is narrowed to a short, while the
	 * time stays 600, and no animation is shown.
	 */
	private void startBoost( int value )
	{
		Log.d( TAG, "startPause: " + value );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_ACTIVE.getName(), (byte) 1 );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_SPEED.getName(), (short) value );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_TIME.getName(), (short) 600 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	/**
	 * Shows the animation before writing, and writes active 1 with speed 2500 and time 600, the
	 * same values stopBoost leaves behind apart from the active flag.
	 */
	public void startBoost()
	{
		Log.d( TAG, "startPause: " + "pressed" );
		getView().showBoostAnimation();

		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_ACTIVE.getName(), (byte) 1 );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_SPEED.getName(), (short) 2500 );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( SkyDevice.Param.BOOST_FAN_TIME.getName(), (short) 600 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( PauseEvent event )
	{
		if ( event.getActive() ) startPause();
		else stopPause();
	}

	/**
	 * Turning pause off also writes PAUSE_TIME 60, whatever time the pause was started with from
	 * preferences.
	 */
	public void stopPause()
	{
		Log.d( TAG, "stopBoost" );
		if ( getView() != null )
		{
			getView().hidePauseAnimation();
			getView().unCheckPauseButton();
		}

		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_ACTIVE.getName(), (byte) 0 );
		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_TIME.getName(), (byte) 60 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	private void startPause( int value )
	{
		Log.d( TAG, "startBoost: " + value );
		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_ACTIVE.getName(), (byte) 1 );
		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_TIME.getName(), (byte) 60 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	/**
	 * The pause time is read from shared preferences rather than from the device, so a value
	 * stored earlier on this phone is used for every fan.
	 */
	public void startPause()
	{
		Log.d( TAG, "startPause: " + "pressed" );
		getView().showPauseAnimation();

		int storedTime = SharedPreferencesManager.getInstance().getPauseValue();

		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_ACTIVE.getName(), (byte) 1 );
		// The stored value is narrowed to a byte, so it must lie between 0 and 127 to reach the
		// device unchanged.
		ACDeviceConnectionManager.getInstance().getDevice().setParam( SkyDevice.Param.PAUSE_TIME.getName(), (byte)storedTime );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( TimeFromSelectedEvent event )
	{
		timeFromSelected( event.getSelection() );
	}

	/**
	 * The selection is used as the hour and the minute is always 0, so night mode starts on the
	 * hour; e.g. 22 gives 22:00.
	 */
	public void timeFromSelected( int selection )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.NIGHT_MODE_START_HOUR.getName(), (byte) selection );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.NIGHT_MODE_START_MINUTE.getName(), (byte) 0 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	/**
	 * Same rule as timeFromSelected for the end of night mode: 7 gives an end time of 07:00.
	 */
	public void timeToSelected( int selection )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.NIGHT_MODE_END_HOUR.getName(), (byte) selection );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.NIGHT_MODE_END_MINUTE.getName(), (byte) 0 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( TimeToSelectedEvent event )
	{
		timeToSelected( event.getSelection() );
	}

	@Subscribe
	public void onEvent( LevelSelectedEvent event )
	{
		levelSelected( event.getSelection() );
	}

	/**
	 * Writes the selection plus one, so a zero-based choice of 0 becomes level 1 and 2 becomes 3;
	 * automaticCyclesChecked writes this same parameter with 0 or 1.
	 */
	public void levelSelected( int selection )
	{
		ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), (int) selection + 1 );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );
	}

	/**
	 * Restores the toolbar title from the device's stored description.
	 */
	@Subscribe
	public void onEvent( SkyModeDismissed dismissed )
	{
		String description = ACDeviceConnectionManager.getInstance().getDevice().getParam( SkyDevice.Param.FAN_DESCRIPTION.getName(), String.class );
		getView().setToolBarTitle( description );

		// Only the view's basic speed display is set to 800; nothing is written to the device
		// here.
		getView().getSkyModeView().basicVentilationFanSpeedChanged( 800 );
	}

	@Subscribe
	public void onEvent( SensorCheckedEvent event )
	{
		sensorsChecked( event.getChecked() );
	}

	/**
	 * Presence and humidity sensing are switched together with one program call, then the view
	 * shows FAN_SPEED_LOW as read from the device object; that parameter is not among the ones
	 * written here.
	 */
	private void sensorsChecked( boolean checked )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) (checked ? 1 : 0 ) );
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) (checked ? 1 : 0 ) );

		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );

		short basic =
				ACDeviceConnectionManager.getInstance().getDevice().getParam( CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class );
		// The cap applies only to the shown value and is never written back: when enabling, 2000
		// shows as 1675 and 1200 shows unchanged; when disabling, the value is shown as read.
		if ( checked )
		{
			Log.d( "Restoring", "Basic is now: " + basic );
			if ( basic >= 1675 )
			{
				basic = 1675;
			}
		}

		getView().getSkyModeView().basicVentilationFanSpeedChanged( basic );
	}

	@Subscribe
	public void onEvent( SilentHoursCheckedEvent event )
	{
		silentHoursChecked( event.getChecked() );
	}

	/**
	 * Writes the night mode flag as 1 or 0 and programs it, with no view update.
	 */
	private void silentHoursChecked( boolean checked )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.NIGHT_MODE_ACTIVE.getName(), (byte) (checked ? 1 : 0 ) );

		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( AutomaticCyclesCheckedEvent event )
	{
		automaticCyclesChecked( event.getChecked() );
	}

	/**
	 * Writes 1 or 0 into the same parameter that levelSelected sets to a level, so turning cycles
	 * on resets the level to 1.
	 */
	private void automaticCyclesChecked( boolean checked )
	{
		ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.AUTOMATIC_CYCLES.getName(), (int) (checked ? 1 : 0 ) );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );

	}

	/**
	 * An active event starts a boost at the event's speed and arms the flag. An inactive one stops
	 * the boost only once the flag is set. The flag is cleared only in onTakeView, so later
	 * inactive events keep calling stopBoost.
	 */
	@Subscribe
	public void onEvent( TestEvent event )
	{
		if ( event.getActive() )
		{
			mTestEventHasBeenActivated = true;
			startBoost( event.getFanSpeed() );
		}
		else if ( mTestEventHasBeenActivated )
		{
			stopBoost();
		}
	}

	/**
	 * Both basic ventilation types write FAN_SPEED_LOW; any other sensor type falls through the
	 * switch and nothing happens.
	 */
	@Subscribe
	public void onEvent( FanSpeedEvent event )
	{
		switch ( event.getSensorType() )
		{
			case BASIC_VENTILATION:
				basicVentilationFanSpeedChanged( event.getFanSpeed() );
				break;
			case BASIC_VENTILATION_SENSOR_OFF:
				basicVentilationFanSpeedChanged( event.getFanSpeed() );
				break;
			case SENSED_PRESENCE:
				sensedPresenceFanSpeedChanged( event.getFanSpeed() );
				break;
			case SENSED_HUMIDITY:
				sensedHumidityFanSpeedChanged( event.getFanSpeed() );
				break;
		}
	}

	/**
	 * Humidity speed goes to FAN_SPEED_HIGH, and the view shows the requested value at once
	 * without waiting for the write to finish.
	 */
	private void sensedHumidityFanSpeedChanged( int fanSpeed )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.FAN_SPEED_HIGH.getName(), (short) fanSpeed );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );

		getView().getSkyModeView().sensedHumidityFanSpeedChanged( fanSpeed );
	}

	/**
	 * Presence speed goes to FAN_SPEED_MEDIUM and is shown at once, as in the humidity case.
	 */
	private void sensedPresenceFanSpeedChanged( int fanSpeed )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.FAN_SPEED_MEDIUM.getName(), (short) fanSpeed );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( onSuccess, onError );

		getView().getSkyModeView().sensedPresenceFanSpeedChanged( fanSpeed );
	}

	/**
	 * Unlike the other two speeds, nothing is shown right away; the view is updated only after the
	 * write succeeds, through wroteBasicSuccess.
	 */
	private void basicVentilationFanSpeedChanged( int fanSpeed )
	{
		Log.d( "MultiModePresenter", "Trying to write: " + fanSpeed );

		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.FAN_SPEED_LOW.getName(), (short) fanSpeed );
		// wroteBasicSuccess replaces onSuccess so the shown value is the one the device object
		// holds after programming.
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				 .observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				 .subscribe( wroteBasicSuccess, onError );

	}

	@Subscribe
	public void onEvent( FanSpeedItemClicked clicked )
	{
		fanSpeedItemClicked( clicked.getSensorType() );
	}

	@Subscribe
	public void onEvent( SkyTimerItemClicked clicked )
	{
		skyTimerItemClicked();
	}

	@Subscribe
	public void onEvent( SkyHumidityItemClicked clicked )
	{
		skyHumidityItemClicked();
	}

	@Subscribe
	public void onEvent( SkyConstantSpeedItemClicked clicked )
	{
		skyConstantSpeedItemClicked();
	}

	@Subscribe
	public void onEvent( SkyLightQualityItemClicked clicked )
	{
		skyLightQualityItemClicked();
	}

	@Subscribe
	public void onEvent( SkyAirQualityItemClicked clicked )
	{
		skyAirQualityItemClicked();
	}

	@Subscribe
	public void onEvent( SkyAiringItemClicked clicked )
	{
		skyAiringItemClicked();
	}

	@Subscribe
	public void onEvent( SkyPauseItemClicked clicked )
	{
		skyPauseItemClicked();
	}

	/**
	 * Every sensor type opens the same speed view with a current speed of 0 and the basic range
	 * 975 to 1675; nothing is read from the device.
	 */
	private void fanSpeedItemClicked( FanSpeedView.SENSOR_TYPE SENSOR_TYPE )
	{
		Log.d( TAG, "SENSOR:" + SENSOR_TYPE.toString() );
		int basicVentilationFanSpeed = 0;
		int basicVentilationFanMinSpeed = 975;
		int basicVentilationFanMaxSpeed = 1675;

		getView().showFanSpeedView(
				SENSOR_TYPE, basicVentilationFanSpeed, mUnit, basicVentilationFanMinSpeed
				, basicVentilationFanMaxSpeed
		);
	}

	/**
	 * This and the item handlers after it each pass a start value of 0, mUnit and the fixed range
	 * 975 to 1675 to their view, and none reads the device.
	 */
	private void skyTimerItemClicked()
	{
		int from = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyTimeModeView( from, mUnit, min, max );
	}

	private void skyHumidityItemClicked()
	{
		int basic = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyHumidityView( basic, mUnit, min, max );
	}

	private void skyConstantSpeedItemClicked()
	{
		int dbm = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyConstantSpeedView( dbm, mUnit, min, max );
	}

	private void skyLightQualityItemClicked()
	{
		int dbm = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyLightSensor( dbm, mUnit, min, max );
	}

	private void skyAirQualityItemClicked()
	{
		int dbm = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyAirQualityView( dbm, mUnit, min, max );
	}

	private void skyAiringItemClicked()
	{
		int dbm = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyAiringView( dbm, mUnit, min, max );
	}

	private void skyPauseItemClicked()
	{
		int dbm = 0;
		int min = 975;
		int max = 1675;

		getView().showSkyPauseView( dbm, mUnit, min, max );
	}

	/**
	 * Weekday and weekend flags are read for every sensor type, even when only the basic case uses
	 * them. The casts to Byte expect getParam to return boxed bytes for these names.
	 */
	public void optionsClicked( FanSpeedView.SENSOR_TYPE SENSOR_TYPE )
	{
		final BaseDevice device = ACDeviceConnectionManager.getInstance().getDevice();
		final byte weekDays = (Byte) device.getParam( CalimaDevice.Param.BASIC_VENTILATION_WEEKDAYS.getName() );
		final byte weekEnds = (Byte) device.getParam( CalimaDevice.Param.BASIC_VENTILATION_WEEKENDS.getName() );

		switch ( SENSOR_TYPE )
		{
			case BASIC_VENTILATION:
			case BASIC_VENTILATION_SENSOR_OFF:
				// Each flag shows as checked when it is non-zero.
				getView().showBasicVentilationOptionsView( (byte) weekDays != 0, (byte) weekEnds != 0 );
				break;

			case SENSED_PRESENCE:
				byte sensitivity =
						(Byte) device.getParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName() );
				byte sensitivityPresence =
						(Byte) device.getParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName() );
				byte runningTime = (Byte) device.getParam( CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName() );
				byte delayedStart = (Byte) device.getParam( CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName() );
				// Sensitivity is shown only when the active flag is exactly 1, otherwise 0; e.g.
				// active 1 with level 3 shows 3, and active 0 shows 0. This is stricter than
				// refreshDataFromDeviceAndSet, which treats any non-zero byte as on.
				getView().showSensedPresenceOptionsView(
						sensitivityPresence == (byte) 1 ? (int) sensitivity : 0, runningTime, delayedStart
				);
				break;

			case SENSED_HUMIDITY:
				sensitivity =
						(Byte) device.getParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName() );
				sensitivityPresence =
						(Byte) device.getParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName() );
				getView()
						.showSensedHumidityOptionsView( sensitivityPresence == (byte) 1 ? (int) sensitivity : 0 );
				break;
		}
	}

	@Subscribe
	public void onEvent( OptionsClickedEvent event )
	{
		optionsClicked( event.getSensorType() );
	}

	@Subscribe
	public void onEvent( BasicVentilationWeekDaysChecked checked )
	{
		basicVentilationWeekDaysChecked( checked.getChecked() );
	}

	private void basicVentilationWeekDaysChecked( boolean checked )
	{
		ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.BASIC_VENTILATION_WEEKDAYS.getName(), (byte) (checked ? 1 : 0 ) );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( BasicVentilationWeekEndsChecked checked )
	{
		basicVentilationWeekEndsChecked( checked.getChecked() );
	}

	private void basicVentilationWeekEndsChecked( boolean checked )
	{
		ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.BASIC_VENTILATION_WEEKENDS.getName(), (byte) (checked ? 1 : 0 ) );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( HumiditySensitivityChangedEvent event )
	{
		humiditySensitivityChanged( event.getSensitivity() );
	}

	/**
	 * Zero means off: only the active flag is cleared and the stored level is left as it was. Any
	 * other value sets the flag and narrows the level to a byte, e.g. 4 writes active 1 and level
	 * 4.
	 */
	private void humiditySensitivityChanged( int sensitivity )
	{
		if ( sensitivity == 0 )
		{
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 0 );
		}
		else
		{
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), (byte) 1 );
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName(), (byte) sensitivity );
		}

		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );

		// Runs right after the write is queued, reading the values just set on the device object
		// rather than waiting for programming to finish.
		checkIsBothSensorsDisabled();
	}

	/**
	 * The view's sensor switch is on when either flag is non-zero and off only when both are 0;
	 * e.g. humidity 0 and presence 1 keeps it on.
	 */
	private void checkIsBothSensorsDisabled()
	{
		boolean isActive =
					ACDeviceConnectionManager.getInstance().getDevice().getParam(
						CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), Byte.class ) != (byte) 0
						|| ACDeviceConnectionManager.getInstance().getDevice().getParam(
							CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), Byte.class ) != (byte) 0;
		getView().getSkyModeView().updateSensorSwitch( isActive );
	}

	@Subscribe
	public void onEvent( PresenceSensitivityChangedEvent event )
	{
		presenceSensitivityChanged( event.getSensitivity() );
	}

	private void presenceSensitivityChanged( int sensitivity )
	{
		if ( sensitivity == 0 )
		{
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 0 );
		}
		else
		{
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), (byte) 1 );
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName(), (byte) sensitivity );
		}

		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );

		checkIsBothSensorsDisabled();
	}

	@Subscribe
	public void onEvent( RunningTimeChangedEvent event )
	{
		runningTimeChanged( event.getRunningTime() );
	}

	/**
	 * The running time is narrowed to a byte before it is written; the same applies to the delayed
	 * start below.
	 */
	private void runningTimeChanged( int runningTime )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), (byte) runningTime );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( DelayedStartChangedEvent event )
	{
		delayedStartChanged( event.getDelayedStart() );
	}

	private void delayedStartChanged( int delayedStart )
	{
		ACDeviceConnectionManager.getInstance().getDevice()
				.setParam( CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START.getName(), (byte) delayedStart );
		ACDeviceConnectionManager.getInstance().getDevice().programParams()
				.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
				.subscribe( onSuccess, onError );
	}

	@Subscribe
	public void onEvent( SelectedUnitChangedEvent event )
	{
		selectedUnitChanged( event.getUnit() );
	}

	/**
	 * The view gets the new unit first and mUnit follows, even when the unit has not changed.
	 */
	private void selectedUnitChanged( int unit )
	{
		if ( getView() != null )
		{
			getView().setUnit( unit );
		}

		mUnit = unit;

		// mPreviousUnit starts as the unit the screen opened with and then follows each stored
		// unit, so the unit is stored only when it differs from the last one stored.
		if ( mUnit != mPreviousUnit )
		{
			// The writer goes into the inherited unitWriter field. It is built with the business
			// module's context rather than the activity, plus the device id captured in
			// onTakeView.
			unitWriter = new WriteUnitDataToStore(
					VolutionBusinessModule.getInstance().getContext(), mActiveDeviceId, mUnit );
			unitWriter.execute();
			mPreviousUnit = mUnit;
		}
	}

	/**
	 * Polling starts only while a view is attached.
	 */
	private void startCurrentTriggerPolling()
	{
		System.out.println( "Current Trigger Devon" );
		if ( getView() != null )
		{
			// timer(0, 2, SECONDS) emits at once and then every two seconds; each tick starts a
			// new refresh of the live fan speed.
			mCurrentTriggerSubscription =
					Observable.timer( 0, 2, TimeUnit.SECONDS ).observeOn( AndroidSchedulers.mainThread() )
							.subscribeOn( Schedulers.io() )
							.subscribe( new Action1<Long>()
							{
								@Override
								public void call( Long aLong )
								{
									setCurrentTriggerString();
								}
							} );
		}
	}

	/**
	 * Requests a refresh of SENSOR_DATA_FAN_SPEED, then reads the fan speed and TRIGGER2 from the
	 * device object and shows them. Errors are dropped, so one failed poll never reaches
	 * connectionLost; the connection watcher reports loss instead.
	 */
	private void setCurrentTriggerString()
	{
		ACDeviceConnectionManager.getInstance().getDevice().updateParam( SkyDevice.Param.SENSOR_DATA_FAN_SPEED.getName() )
				 .observeOn( AndroidSchedulers.mainThread() )
				 .subscribeOn( Schedulers.io() )
				 .subscribe( new Action1<Void>()
				{
					@Override
					public void call( Void aVoid )
					{
						short currentFanSpeed =
								ACDeviceConnectionManager.getInstance().getDevice().getParam( SkyDevice.Param.SENSOR_DATA_FAN_SPEED.getName(), Short.class );

						int triggerCount = ACDeviceConnectionManager.getInstance().getDevice().getParam( SkyDevice.Param.SENSOR_DATA_TRIGGER2.getName(), Byte.class ).intValue();
						// TRIGGER2 arrives as a byte and only its low nibble is shown, e.g.
						// 35 gives 3 and 16 gives 0. A byte above 127 is masked, so it never
						// shows as negative.
						int trigger = triggerCount & 0x0F;
						getView().setCurrentTrigger( trigger, currentFanSpeed );
					}
				}, new Action1<Throwable>()
				{
					@Override
					public void call( Throwable throwable )
					{
						// polling errors are ignored
					}
				} );
	}

	/**
	 * The field is not cleared, so a second call only unsubscribes the same subscription again.
	 */
	private void stopCurrentTriggerPolling()
	{
		if ( mCurrentTriggerSubscription != null )
		{
			mCurrentTriggerSubscription.unsubscribe();
		}
	}

	/**
	 * Does nothing without a view. Otherwise it saves the name locally first, then writes it to
	 * the device, and changes the toolbar title only after programming succeeds.
	 */
	public void setFanDescription( final String description )
	{
		if ( getView() != null )
		{
			// The local display name is stored under the database's own active device id, not
			// mActiveDeviceId, and it is not rolled back if the device write fails.
			SvaraDatabaseStorage.getInstance( getView() ).updateDisplayName( SvaraDatabaseStorage.getInstance( getView() ).getActiveDeviceId(), description );
			ACDeviceConnectionManager.getInstance().getDevice().setParam( CalimaDevice.Param.FAN_DESCRIPTION.getName(), description );
			ACDeviceConnectionManager.getInstance().getDevice().programParams()
					.observeOn( AndroidSchedulers.mainThread() ).subscribeOn( Schedulers.io() )
					.subscribe( new Action1<Void>()
					{
						@Override
						public void call( Void aVoid )
						{
							if ( getView() != null )
							{
								getView().setToolBarTitle( description );
							}
						}
					}, onError );
		}
	}

	@Subscribe
	public void onEvent( ChangeNameClickedEvent event )
	{
		if ( getView() != null )
		{
			getView().showChangeSkyNameView();
		}
	}

	/* Callback Handlers */

	protected Action1 onSuccess = new Action1()
	{
		// Shared success handler for most writes; it only logs and leaves the view unchanged.
		@Override
		public void call( Object o )
		{
			Log.d( "Write", "Wrote values to fan" );
		}
	};

	protected Action1 onError = new Action1<Throwable>()
	{
		// Any failed write is shown as a lost connection; the null check covers a result that
		// arrives after the view was dropped.
		@Override
		public void call( Throwable throwable )
		{
			if ( getView() != null )
			{
				getView().connectionLost();
			}
		}
	};


	/**
	 * Success handler used only for basic speed writes; it returns early when either the view or
	 * its sky mode view is gone.
	 */
	protected Action1 wroteBasicSuccess = new Action1()
	{
		@Override
		public void call( Object o )
		{
			// Re-read the basic ventilation speed from the device and show it
			if ( getView() == null || getView().getSkyModeView() == null ) return;

			short newBasicVentilation =
					ACDeviceConnectionManager.getInstance().getDevice().getParam(
						CalimaDevice.Param.FAN_SPEED_LOW.getName(), Short.class );

			getView().getSkyModeView().basicVentilationFanSpeedChanged(
					newBasicVentilation );
		}
	};

	/**
	 * Set only by an active TestEvent and reset in onTakeView.
	 */
	private boolean mTestEventHasBeenActivated = false;
}
