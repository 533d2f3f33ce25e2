package nucleus.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nucleus.factory.PresenterFactory;
import nucleus.factory.ReflectionPresenterFactory;
import nucleus.presenter.Presenter;

/**
 * Stand-in for nucleus-support-v7's NucleusAppCompatActivity, whose published build extends the
 * old support library's AppCompatActivity: the same presenter lifecycle as nucleus core's
 * NucleusActivity (PresenterLifecycleDelegate), over androidx's AppCompatActivity.
 */
public abstract class NucleusAppCompatActivity<P extends Presenter> extends AppCompatActivity
        implements ViewWithPresenter<P> {

    private static final String PRESENTER_STATE_KEY = "presenter_state";
    private final PresenterLifecycleDelegate<P> presenterDelegate =
            new PresenterLifecycleDelegate<>(ReflectionPresenterFactory.<P>fromViewClass(getClass()));

    @Override
    public PresenterFactory<P> getPresenterFactory() {
        return presenterDelegate.getPresenterFactory();
    }

    @Override
    public void setPresenterFactory(PresenterFactory<P> presenterFactory) {
        presenterDelegate.setPresenterFactory(presenterFactory);
    }

    @Override
    public P getPresenter() {
        return presenterDelegate.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            presenterDelegate.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_STATE_KEY));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterDelegate.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is dropped only here: nucleus's own activity drops it in onPause, so in this
        // stub the presenter keeps its view while the activity is paused.
        presenterDelegate.onDropView();
        presenterDelegate.onDestroy(!isChangingConfigurations());
    }
}
