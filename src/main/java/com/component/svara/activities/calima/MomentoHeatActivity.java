/*
 * Shows a connected device's heating level on a seek bar, lets the user change it and opens the
 * schedule screen. onCreate loads the added devices of every registered component and hides the
 * status icons. After 1.3 s it reads the fan description and heating level from the connection
 * manager's device, sets the title, maps level 0-4 to progress 20-100 and enables the schedule
 * button. Moving the bar maps progress back to a level and, only when that level differs from
 * currentHeatLevel, stages it and programs the device on an io thread with results on the main
 * thread. Back press disconnects the device and clears Control's data.
 */
package com.component.svara.activities.calima;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.presenters.calima.MomentoHeatPresenter;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.listeners.GenericCallbackWithString;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.ScreenUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.device.MomentoDevice;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@RequiresPresenter(MomentoHeatPresenter.class)
public class MomentoHeatActivity extends CalimaBaseActivity<MomentoHeatPresenter>
	implements GenericCallbackWithString {
	private static final String TAG = LogUtils.makeLogTag(MomentoHeatActivity.class);

	TextView editTxt;
	/**
	 * Holds the level last read from the device or last sent. It stays 0 until the delayed read,
	 * so a move into any band other than the first before then still sends a write.
	 */
	int currentHeatLevel;
	/**
	 * Raw byte read from HEATING_LEVEL, copied into currentHeatLevel as an int.
	 */
	private byte heatLvl;
	/**
	 * Starts as an empty list because readAllAddedDevices clears and refills this same field
	 * before it is assigned in onCreate.
	 */
	private List<VolutionDevice> mVolutionDevices = new ArrayList<>();

	VolutionDevice volutionDevice;
	/**
	 * False until the delayed read in onCreate has loaded the device state.
	 */
	boolean isDataLoad;

	SeekBar seekBar;
	@BindView(R.id.momento_image)
	protected ImageView mMomentoImage;
	ImageView calimaIcon;
	ImageView signalIcon;
	Button button;

	private String mFanDescription;
	protected Activity activeView;

	/**
	 * Also finds the schedule button, which onCreate disables right after this call. The toolbar
	 * becomes the action bar only when both the container and the inner toolbar are found.
	 */
	@Override
	void setupLayout(int layoutResource, int toolbarResId) {
		setContentView(layoutResource);
		button = findViewById(R.id.scheduleEvtBtn);
		mRootLayout = findViewById(toolbarResId);
		toolbarRootView = findViewById(R.id.toolbar);
		if (toolbarRootView != null) {
			mToolbar = toolbarRootView.findViewById(R.id.pax_toolbar_top);
			if (mToolbar != null) {
				setSupportActionBar(mToolbar);
			}
		}
	}


	/**
	 * Runs after onCreate, so a paired flag in preferences overrides the hidden icon state set
	 * there. It relies on the icons already having been found in onCreate.
	 */
	@Override
	public void onResume ( ){
		super.onResume();
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
		if(sharedPreferencesManager.isDevicePairedCalima()) {
			calimaIcon.setVisibility(View.VISIBLE);
			signalIcon.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the device list before super.onCreate, using the already initialised field list.
		mVolutionDevices = readAllAddedDevices();
		isDataLoad = false;
		super.onCreate(savedInstanceState);
		ACDeviceConnectionManager.getInstance().getDevice();
		setupLayout(R.layout.momento_heat_activity, R.layout.momento_heat_activity);

		// Calima and signal icons stay hidden until pairing or sync is known
		calimaIcon = findViewById(R.id.calimaIconImg);
		signalIcon = findViewById(R.id.signalImg);
		calimaIcon.setVisibility(View.GONE);
		signalIcon.setVisibility(View.GONE);
		// Stays disabled until the delayed device read finishes and enables it.
		button.setEnabled(false);
		// In night mode a negative colour matrix inverts the image and both icons.
		if (ScreenUtils.IsNightMode(getApplicationContext())) {
			mMomentoImage.setColorFilter(new ColorMatrixColorFilter(ScreenUtils.NEGATIVE));
			calimaIcon.setColorFilter(new ColorMatrixColorFilter(ScreenUtils.NEGATIVE));
			signalIcon.setColorFilter(new ColorMatrixColorFilter(ScreenUtils.NEGATIVE));
		}
		// The icon is shown if any added device has a name other than "Pax Momento".
		// volutionDevice is left holding the last device in the list.
		for (int index = 0; index < mVolutionDevices.size(); index++) {
			volutionDevice = mVolutionDevices.get(index);
			if (!"Pax Momento".equals(volutionDevice.getName())) {
				calimaIcon.setVisibility(View.VISIBLE);
			}
		}

		seekBar = findViewById(R.id.seekbar);
		editTxt = findViewById(R.id.CurrentHeatLvlTxt);
		// Progress is set before the change listener is attached below, so this initial value
		// sends nothing to the device.
		seekBar.setMax(0);
		seekBar.setMax(100);
		seekBar.setProgress(20);

		// Toolbar setup and logo hiding run only on a fresh create, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) {
			setupDisconnectBackToolbar();
			setupMomentoSettings();
			getCenterLogo().setVisibility(View.GONE);
		}

		// Read the device state after a short delay, then enable the schedule button
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					MomentoHeatActivity.this.CheckCalimaSync();
					String fanDescription =
						ACDeviceConnectionManager.getInstance()
							.getDevice()
							.getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class);
					// Stores the device's fan description as the display name of the active device
					// in local storage, then uses it as the title.
					SvaraDatabaseStorage.getInstance(getContext())
						.updateDisplayName(SvaraDatabaseStorage.getInstance(getContext()).getActiveDeviceId(), fanDescription);
					MomentoHeatActivity.this.setTitle(fanDescription);
					MomentoHeatActivity.this.isDataLoad = true;

					MomentoHeatActivity.this.heatLvl =
							ACDeviceConnectionManager.getInstance()
								.getDevice()
								.getParam(MomentoDevice.Param.HEATING_LEVEL.getName(), Byte.class);
					// The byte is widened to int, so a negative byte stays negative and matches no
					// case below.
					MomentoHeatActivity.this.currentHeatLevel = MomentoHeatActivity.this.heatLvl;
					MomentoHeatActivity.this.editTxt = MomentoHeatActivity.this.findViewById(R.id.CurrentHeatLvlTxt);

					// Heating levels 0-4 are shown as 20%-100% on the seek bar
					switch (MomentoHeatActivity.this.currentHeatLevel) {

						// Any value outside 0-4 leaves the bar and text unchanged. For example,
						// level 2 sets progress 60 and the text "60%".
						case 0:
							MomentoHeatActivity.this.seekBar.setProgress(20);
							MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl: 20%");
							break;

						case 1:
							MomentoHeatActivity.this.seekBar.setProgress(40);
							MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl: 40%");
							break;

						case 2:
							MomentoHeatActivity.this.seekBar.setProgress(60);
							MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl: 60%");
							break;

						case 3:
							MomentoHeatActivity.this.seekBar.setProgress(80);
							MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl: 80%");
							break;

						case 4:
							MomentoHeatActivity.this.seekBar.setProgress(100);
							MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl: 100%");
							break;
					}
					MomentoHeatActivity.this.button.setEnabled(true);
				}
			},
			1300);

		seekBar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBarAmt, int progress, boolean isActive) {

					// Shows the raw progress with no "%" sign, unlike the text set after the
					// delayed read.
					MomentoHeatActivity.this.editTxt.setText("Current Heating Lvl:" + progress);
					int heatValue = 0;

					// Map the 0-100 seek bar range onto heating levels 0-4
					if ((progress >= 0) && (progress <= 20)) {
						heatValue = 0;
					} else if ((progress > 20) && (progress <= 40)) {
						heatValue = 1;
					} else if ((progress > 40) && (progress <= 60)) {
						heatValue = 2;
					} else if ((progress > 60) && (progress <= 80)) {
						heatValue = 3;
					} else if ((progress > 80) && (progress <= 100)) {
						heatValue = 4;
					}

					// currentHeatLevel follows the last level read or sent, so a write goes out
					// only when the band changes.
					if (MomentoHeatActivity.this.currentHeatLevel != heatValue) {
						MomentoHeatActivity.this.currentHeatLevel = heatValue;
						// setParam only stages the value. programParams sends the staged params to
						// the device on an io thread. onSuccess and onError do nothing, so the
						// outcome of the write is not acted on.
						ACDeviceConnectionManager.getInstance()
							.getDevice()
							.setParam(MomentoDevice.Param.HEATING_LEVEL.getName(), (byte) heatValue);

						ACDeviceConnectionManager.getInstance()
							.getDevice()
							.programParams()
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeOn(Schedulers.io())
							.subscribe(MomentoHeatActivity.this.onSuccess, MomentoHeatActivity.this.onError);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBarAmt) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBarAmt) {
				}
			});

		button.setOnClickListener(
			(myView) -> {
				Intent SetSchedule = new Intent(getApplicationContext(),  MomentoScheduleActivity.class);
				startActivity(SetSchedule);
			});
	}

	/**
	 * Asks the device to refresh SENSOR_DATA_BUTTON, then reads Control's sync flag on the main
	 * thread. True shows both icons and false hides only the signal icon. Errors are ignored.
	 */
	public void CheckCalimaSync () {
		ACDeviceConnectionManager.getInstance().getDevice()
			.updateParam(MomentoDevice.Param.SENSOR_DATA_BUTTON.getName())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(
				new Action1<Void>() {
					@Override
					public void call(Void v) {
						boolean syncData = Control.getInstance().getIsCalimaSync();
						if (syncData == true) {
							MomentoHeatActivity.this.calimaIcon.setVisibility(View.VISIBLE);
							MomentoHeatActivity.this.signalIcon.setVisibility(View.VISIBLE);
						} else {
							MomentoHeatActivity.this.signalIcon.setVisibility(View.GONE);

						}
					}
				},
				new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {

					}
				});
	}

	/**
	 * super.onBackPressed runs first, then the device is disconnected. On success Control's data
	 * is cleared. On either result super is called again only if the activity is not already
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ACDeviceConnectionManager.getInstance()
			.getDevice()
			.disconnect()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(
				v -> {
					Log.d("Disc", "Success");
					Control.getInstance().clearData();
					if (!MomentoHeatActivity.this.isFinishing()) {
						MomentoHeatActivity.super.onBackPressed();
					}
				},
				e -> {
					Log.e("Disc", "Failure", e);
					if (!MomentoHeatActivity.this.isFinishing()) {
						MomentoHeatActivity.super.onBackPressed();
					}
				});
	}

	@Override
	public void callback(String msg) {

	}

	/**
	 * Success handler for programParams in the seek bar listener; it takes no action.
	 */
	protected Action1 onSuccess = new Action1() {

		@Override
		public void call(Object o) {

		}
	};

	/**
	 * Error handler for the same write; the throwable is ignored.
	 */
	protected Action1 onError = new Action1<Throwable>() {
		@Override
		public void call(Throwable throwable) {

		}
	};

	/**
	 * When the activity comes back, for example from the schedule screen, it re-reads the fan
	 * description and refreshes the stored display name and the title.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		String fanDescription =
			ACDeviceConnectionManager.getInstance()
				.getDevice()
				.getParam(MomentoDevice.Param.FAN_DESCRIPTION.getName(), String.class);
		SvaraDatabaseStorage.getInstance(getContext())
			.updateDisplayName(SvaraDatabaseStorage.getInstance(getContext()).getActiveDeviceId(), fanDescription);
		MomentoHeatActivity.this.setTitle(fanDescription);
	}

	/**
	 * Clears the field and fills it from each component's database storage, then returns that same
	 * list object, so the caller and the field share one list.
	 */
	private List<VolutionDevice> readAllAddedDevices() {
		List<VolutionComponent> volutionComponents =
			VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents();
		mVolutionDevices.clear();
		for (VolutionComponent volutionComponent : volutionComponents) {
			mVolutionDevices.addAll(volutionComponent.getVolutionDatabaseStorage().readAddedDevices());
		}

		return mVolutionDevices;
	}
}
