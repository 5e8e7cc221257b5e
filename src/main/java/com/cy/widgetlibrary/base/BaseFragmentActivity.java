/*
 * Base activity with a fixed startup order in onCreate: it fills its fields, calls
 * setContentView(getLayoutId), runs initViews and then initData, and registers with EventBus2 and
 * ActivityLifecycleBus. It tracks its own LifecycleState and hosts fragments in the view given by
 * getContainerId. Window focus, key and activity-result events are forwarded to the fragments in
 * its manager. It also provides keyboard, toast and content-dialog helpers, plus the same
 * startFragment launchers as BaseFragment, which open fragments in AtyFragmentContainer.
 */
package com.cy.widgetlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.res.AppResources;
import com.cy.widgetlibrary.view.content.ContentDialog;
import events.EventBus2;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Activity activity;
    protected LayoutInflater layoutInflater;
    public FragmentManager fragmentManager = null;
    /**
     * Points to this from construction, so the toast helpers have a context even before onCreate
     * assigns it again.
     */
    protected Activity context = this;
    private Resources resources = null;
    private ContentDialog contentDialog;
    public String className = this.getClass().getSimpleName();
    /**
     * Assigned in the constructor, onCreate, onResume, onPause, onStop and onDestroy; onStart
     * leaves it unchanged.
     */
    public BaseFragmentActivity.LifecycleState lifecycleState;

    public BaseFragmentActivity() {
        this.lifecycleState = BaseFragmentActivity.LifecycleState.INIT;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added, because requestWindowFeature throws once
        // setContentView has run.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = this;
        this.layoutInflater = this.getLayoutInflater();
        this.resources = this.context.getResources();
        this.fragmentManager = this.getSupportFragmentManager();
        // The layout is set before initViews so subclasses can look up views there; initData then
        // runs after the views are ready.
        this.setContentView(this.getLayoutId());
        this.initViews();
        this.initData();
        // Registered after initData and unregistered in onDestroy, so subscribers receive events
        // only between those points.
        EventBus2.getInstance().register(this);
        ActivityLifecycleBus.getInstance().onActivityCreated(this);
        // CREATED is set only after setup and both registrations have finished.
        this.lifecycleState = BaseFragmentActivity.LifecycleState.CREATED;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Zero means no container, and the add and replace helpers then do nothing.
     * AtyFragmentContainer overrides this to return its fragment_container id.
     */
    public int getContainerId() {
        return 0;
    }

    /**
     * Arguments are set only when non-null, so a null keeps the fragment's existing arguments.
     * Plain commit throws if the activity's state has already been saved.
     */
    public void addFragmentToView(int viewId, Fragment fragment, Bundle arguments) {
        if (viewId != 0 && fragment != null) {
            if (arguments != null) {
                fragment.setArguments(arguments);
            }

            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.add(viewId, fragment);
            fragmentTransaction.commit();
        }

    }

    public void addFragmentToContainer(Fragment fragment, Bundle arguments) {
        this.addFragmentToView(this.getContainerId(), fragment, arguments);
    }

    public void addFragment(Fragment fragment) {
        this.addFragmentToContainer(fragment, null);
    }

    public void replaceFragmentInView(int viewId, Fragment fragment, Bundle arguments) {
        if (viewId != 0 && fragment != null) {
            if (arguments != null) {
                fragment.setArguments(arguments);
            }

            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.replace(viewId, fragment);
            // Unlike addFragmentToView, this can run after the state is saved, but the change may
            // then be lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    public void replaceFragmentInView(int viewId, Fragment fragment) {
        this.replaceFragmentInView(viewId, fragment, null);
    }

    public void replaceFragment(Fragment fragment) {
        this.replaceFragmentInView(this.getContainerId(), fragment);
    }

    public void replaceFragmentInContainer(Fragment fragment, Bundle arguments) {
        this.replaceFragmentInView(this.getContainerId(), fragment, arguments);
    }

    public void showKeyboard() {
        // Each call starts a new Timer thread, ended after its one task. The toggle runs on that
        // thread after 300 ms, giving a just-shown view time to take focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) BaseFragmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so a keyboard that is already showing
                // is hidden instead.
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300L);
    }

    /**
     * A focused view is needed for the window token; with nothing focused, no hide is requested.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

    }

    public <T extends View> T findView(int resId) {
        return super.findViewById(resId);
    }

    public void showLongToast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates custom_toast and writes msg into its toast_message TextView, which replaces the
     * default toast view. The toast is shown centered on screen.
     */
    public void showCustomToast(String msg) {
        Toast toast = Toast.makeText(this.context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(AppResources.Layouts.custom_toast, null);
        TextView tv = (TextView) v.findViewById(AppResources.Ids.toast_message);
        tv.setText(msg);
        toast.setView(v);
        toast.show();
    }

    /**
     * A gain or loss of window focus is treated as a visibility change and pushed to each
     * top-level BaseFragment, which passes it on to its own children.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            int N = fragments.size();

            for (int i = 0; i < N; ++i) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dispatchVisibilityChanged(hasFocus);
                }
            }

        }
    }

    /**
     * Every result is passed to every non-null fragment whatever the request code, so each
     * fragment must check requestCode itself.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            int N = fragments.size();

            for (int i = 0; i < N; ++i) {
                if (fragments.get(i) != null) {
                    fragments.get(i).onActivityResult(requestCode, resultCode, data);
                }
            }

        }
    }

    /**
     * Every BaseFragment is offered the key, even after another has handled it. For example, if
     * the first of two fragments returns true and the second false, handled is true, the method
     * returns true, and the default handling such as back navigation is skipped. An exception from
     * a fragment is printed and counts as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            boolean handled = false;

            for (int i = 0; i < fragments.size(); ++i) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof BaseFragment) {
                    try {
                        if (((BaseFragment) fragment).dispatchKeyDown(keyCode, event)) {
                            handled = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!handled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return handled;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onResume() {
        // The state changes before super.onResume, so code reached from that call already sees
        // RESUME.
        this.lifecycleState = BaseFragmentActivity.LifecycleState.RESUME;
        super.onResume();
        ActivityLifecycleBus.getInstance().onActivityResumed(this);
    }

    public void onPause() {
        this.lifecycleState = BaseFragmentActivity.LifecycleState.PAUSE;
        super.onPause();
    }

    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        this.lifecycleState = BaseFragmentActivity.LifecycleState.STOP;
        super.onStop();
        ActivityLifecycleBus.getInstance().onActivityStopped(this);
    }

    protected void onDestroy() {
        // The keyboard is hidden and the buses are left before super.onDestroy tears down the
        // window.
        this.hideKeyboard();
        EventBus2.getInstance().unregister(this);
        ActivityLifecycleBus.getInstance().onActivityDestroyed(this);
        this.lifecycleState = BaseFragmentActivity.LifecycleState.DESTORY;
        super.onDestroy();
    }

    public void finish() {
        super.finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The dialog is created once and reused. An empty msg keeps whatever message was set last, and
     * the same path is shared by the resource-id overload.
     */
    public void showContentDialog(String msg) {
        if (this.contentDialog == null) {
            this.contentDialog = new ContentDialog(this);
        }

        if (!TextUtils.isEmpty(msg)) {
            this.contentDialog.getMessageView().setText(msg);
        }

        this.contentDialog.show();
    }

    public void showContentDialog(int resId) {
        String msg = this.getString(resId);
        if (this.contentDialog == null) {
            this.contentDialog = new ContentDialog(this);
        }

        if (!TextUtils.isEmpty(msg)) {
            this.contentDialog.getMessageView().setText(msg);
        }

        this.contentDialog.show();
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void hideContentDialog() {
        if (this.contentDialog != null) {
            this.contentDialog.dismiss();
        }

    }

    /**
     * True only from onResume until onPause, onStop or onDestroy assigns another state.
     */
    public boolean isResumedState() {
        return this.lifecycleState == BaseFragmentActivity.LifecycleState.RESUME;
    }

    public boolean isDestroyedState() {
        return this.lifecycleState == BaseFragmentActivity.LifecycleState.DESTORY;
    }

    public void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
        this.startFragmentWithFlags(cls, bundle, -1);
    }

    protected void startFragmentWithFlags(Class<? extends Fragment> cls, Bundle bundle, int flags) {
        this.startFragmentWithFlags(cls, bundle, -1, flags);
    }

    /**
     * Works like the BaseFragment launcher, but startActivityForResult is called on this activity,
     * so the result comes back to this activity's onActivityResult and from there to every
     * fragment. It relies on activity, which is set in onCreate.
     */
    protected void startFragmentWithFlags(Class<? extends Fragment> cls, Bundle bundle, int requestCode, int flags) {
        if (cls != null) {
            Intent intent = new Intent(this.activity, AtyFragmentContainer.class);
            if (bundle == null) {
                bundle = new Bundle();
            }

            if (flags != -1) {
                intent.setFlags(flags);
            }

            bundle.putString(AtyFragmentContainer.FRAGMENT_CLASS_NAME_KEY, cls.getName());
            intent.putExtras(bundle);
            if (requestCode < 0) {
                this.activity.startActivity(intent);
            } else {
                this.activity.startActivityForResult(intent, requestCode);
            }
        }

    }

    protected void startFragment(Class<? extends Fragment> cls) {
        this.startFragment(cls, null);
    }

    protected void startFragmentForResult(Class<? extends Fragment> cls, int requestCode) {
        this.startFragmentWithFlags(cls, null, requestCode, -1);
    }

    /**
     * The constants follow the activity lifecycle order, but this class never assigns STARTED.
     */
    public enum LifecycleState {
        INIT,
        CREATED,
        STARTED,
        RESUME,
        PAUSE,
        STOP,
        DESTORY
    }
}
