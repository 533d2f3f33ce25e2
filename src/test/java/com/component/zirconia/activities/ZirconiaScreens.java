package com.component.zirconia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.component.svara.activities.calima.ModeActivity;
import com.component.zirconia.R;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.SvaraDevice;
import com.selvitia.wrapper.acdeviceconnection.sim.SimulatedFans;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The Zirconia unit's screens as the tests go through them: the stored unit opened from ModeActivity
 * to its home screen, each screen started on top of the one below, rows of their lists.
 */
final class ZirconiaScreens {
    /** The screens opened so far, the top one last. */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private final Consumer<BooleanSupplier> mIdleUntil;

    ZirconiaScreens() {
        this(ZirconiaScreens::idleUntil);
    }

    /** Screens whose waits run the main clock with the given wait (it asserts the condition holds). */
    ZirconiaScreens(Consumer<BooleanSupplier> idleUntil) {
        mIdleUntil = idleUntil;
        // Animations end at once, as with animations off on a phone: Robolectric moves the clock a
        // frame for each frame an animation asks for, so the repeater search's 30 s progress bar
        // ran the clock past the app's 10 s RSSI watchdog while the master was still answering.
        ValueAnimator.setDurationScale(0);
    }

    /** Lets the master answer and the screens lay out (frames need the clock to move). */
    static void idleUntil(BooleanSupplier condition) {
        assertTrue(SimulatedFans.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        }));
    }

    /** The screen started last, opened over the current one, which pauses as on a phone. */
    <T extends Activity> T next(Class<T> screen) {
        mIdleUntil.accept(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (!mScreens.isEmpty()) {
            mScreens.get(mScreens.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    /** The screen below the last one resumes, as after back. */
    void back() {
        mScreens.remove(mScreens.size() - 1).pause().stop().destroy();
        mScreens.get(mScreens.size() - 1).restart().resume();
    }

    /** The unit stored as the device list stores it, and the intent that opens it. */
    static Intent storedUnit() {
        SvaraDevice unit = new SvaraDevice();
        unit.setAddress(SimulatedFans.ZIRCONIA_ADDRESS);
        unit.setDeviceId(SimulatedFans.ZIRCONIA_ADDRESS);
        unit.setName("Easy Connect e16");
        unit.setDisplayName("House");
        unit.setPin(SimulatedFans.STORED_PIN);
        unit.generateId(unit);
        SvaraDatabaseStorage.getInstance(RuntimeEnvironment.getApplication()).writeAddedDevice(unit);
        return new Intent().putExtra("id", unit.getId());
    }

    /** The stored unit opened from the device list, up to its home screen with the clock set. */
    ZirconiaSelectViewActivity openHome() {
        mScreens.add(Robolectric.buildActivity(ModeActivity.class, storedUnit()).setup());
        ZirconiaSelectViewActivity home = next(ZirconiaSelectViewActivity.class);
        mIdleUntil.accept(() -> SimulatedFans.zirconia().systemTime != 0);
        return home;
    }

    SettingsActivity openSettings() {
        row(openHome(), R.id.home_option_list, 3).performClick();
        return next(SettingsActivity.class);
    }

    static View row(Activity screen, int listId, int position) {
        return row((RecyclerView) screen.findViewById(listId), position);
    }

    static View row(RecyclerView list, int position) {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void swipe(RecyclerView recyclerView, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float width = recyclerView.getWidth();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 5 + width * i / 10, y, 0));
        }
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + width, y, 0));
    }
}
