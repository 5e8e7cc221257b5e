/*
 * Base for fragments hosted in a BaseFragmentActivity. onCreateView inflates getLayoutId, caches
 * the activity, resources and inflater, then calls initView; onActivityCreated sets
 * fragmentManager and then calls initData, so subclasses see the fields filled in that order. An
 * optional alternate view can be stacked over the root view in a FrameLayout and toggled with
 * showRootView and showAlternateView. The host activity pushes visibility and key events in.
 * Navigation helpers either open fragments in a new AtyFragmentContainer or pop the back stack,
 * and toasts and the content dialog are delegated to the host.
 */
package com.cy.widgetlibrary.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected static final int DEFAULT_REQUEST_CODE = 125;
    /**
     * Set in onCreateView only when the fragment is already added. The cast throws if the host
     * activity is not a BaseFragmentActivity.
     */
    protected BaseFragmentActivity activity = null;
    protected Resources resources = null;
    protected LayoutInflater layoutInflater = null;
    protected FragmentManager fragmentManager = null;
    /**
     * Holds the runtime subclass's simple name, not "BaseFragment".
     */
    public String className;
    protected View rootView = null;
    /**
     * Stays null unless getAlternateView or setAlternateLayout supplies a view; while it is null,
     * the show methods leave it alone.
     */
    private View alternateView;

    public BaseFragment() {
        this.className = this.getClass().getSimpleName();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout_ parameters are not resolved
        // against container.
        this.rootView = inflater.inflate(this.getLayoutId(), null);
        // The empty listener makes the root consume clicks, so taps do not reach views behind the
        // fragment. AdapterView is skipped because its setOnClickListener throws.
        if (!(this.rootView instanceof AdapterView)) {
            this.rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }

        if (this.isAdded()) {
            this.layoutInflater = inflater;
            this.activity = (BaseFragmentActivity) this.getActivity();
            this.resources = this.getResources();
        }

        this.initView(this.rootView, inflater, container, savedInstanceState);
        // Both hasAlternateView and a non-null getAlternateView are required. By default
        // getAlternateView returns the field, so a view that setAlternateLayout created inside
        // initView is picked up here.
        if (this.hasAlternateView() && (this.alternateView = this.getAlternateView()) != null) {
            // Both views share one frame, so showRootView and showAlternateView switch between them.
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.addView(this.rootView);
            frame.addView(this.alternateView);
            return frame;
        }
        return this.rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs only while the fragment is still added, and receives the same
        // savedInstanceState.
        if (this.isAdded()) {
            this.fragmentManager = this.activity.getSupportFragmentManager();
            this.initData(savedInstanceState);
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached from BaseFragmentActivity when window focus changes. It notifies this fragment
     * first, then recurses into child BaseFragments, so a nested tree of any depth gets the same
     * flag.
     */
    void dispatchVisibilityChanged(boolean visible) {
        this.onVisibilityChanged(visible);
        FragmentManager fm = this.getChildFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != this && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).dispatchVisibilityChanged(visible);
                    }
                }

            }
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Returning true tells BaseFragmentActivity.onKeyDown that the key was consumed, which skips
     * the activity's default handling.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Finishes the host when the back stack is empty and otherwise pops one entry. It does nothing
     * before onActivityCreated has set fragmentManager.
     */
    protected void goBack() {
        if (this.fragmentManager != null) {
            if (this.fragmentManager.getBackStackEntryCount() == 0 && this.activity != null) {
                this.activity.finish();
            } else {
                this.fragmentManager.popBackStack();
            }
        }

    }

    /**
     * Valid only after onCreateView has set rootView. The result is cast to the caller's type
     * without a check.
     */
    public <T extends View> T findView(int resId) {
        return this.rootView.findViewById(resId);
    }

    protected void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
        // Flags of -1 mean that no Intent flags are set.
        this.startFragmentWithFlags(cls, bundle, -1);
    }

    protected void startFragmentWithFlags(Class<? extends Fragment> cls, Bundle bundle, int flags) {
        // A request code of -1 makes the launch use plain startActivity.
        this.startFragmentWithFlags(cls, bundle, -1, flags);
    }

    /**
     * The class name is written into the given bundle, so the caller's bundle is modified. For
     * example, startFragmentForResult(X.class, 3) arrives here with requestCode 3 and flags -1. It
     * skips setFlags and calls the host's startActivityForResult, so the result returns to the
     * host's onActivityResult, which forwards it to each of its fragments.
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

    /**
     * Returns this for chaining; a null bundle leaves any existing arguments untouched.
     */
    protected BaseFragment withArguments(Bundle bundle) {
        if (bundle != null) {
            this.setArguments(bundle);
        }

        return this;
    }

    protected void startFragment(Class<? extends Fragment> cls) {
        this.startFragment(cls, null);
    }

    protected void startFragmentForResult(Class<? extends Fragment> cls, int requestCode) {
        this.startFragmentWithFlags(cls, null, requestCode, -1);
    }

    /**
     * Sets the result of the host activity, which is what a launcher using startFragmentForResult
     * receives when the host finishes.
     */
    protected void setActivityResult(int resultCode, Intent data) {
        if (data == null) {
            this.activity.setResult(resultCode);
        } else {
            this.activity.setResult(resultCode, data);
        }

    }

    protected void setActivityResultCode(int resultCode) {
        this.setActivityResult(resultCode, null);
    }

    protected void showLongToast(String string) {
        this.activity.showLongToast(string);
    }

    protected void showShortToast(String string) {
        this.activity.showShortToast(string);
    }

    protected void showContentDialog(String msg) {
        this.activity.showContentDialog(msg);
    }

    protected void showContentDialog(int resId) {
        this.activity.showContentDialog(this.getString(resId));
    }

    protected void hideContentDialog() {
        this.activity.hideContentDialog();
    }

    protected boolean hasAlternateView() {
        return false;
    }

    protected View getAlternateView() {
        return this.alternateView;
    }

    /**
     * INVISIBLE rather than GONE keeps the root view's space, so the frame's size does not change
     * when the views switch.
     */
    protected void showAlternateView() {
        if (this.alternateView != null) {
            this.alternateView.setVisibility(View.VISIBLE);
            this.rootView.setVisibility(View.INVISIBLE);
        }

    }

    protected void showRootView() {
        if (this.alternateView != null) {
            this.alternateView.setVisibility(View.INVISIBLE);
        }

        this.rootView.setVisibility(View.VISIBLE);
    }

    protected void setAlternateLayout(int layoutId) {
        // Relies on layoutInflater, which is set only if the fragment was added during
        // onCreateView. The inflated view has no parent; onCreateView attaches it when this runs
        // in initView and hasAlternateView is true, otherwise the caller must attach it.
        this.alternateView = this.layoutInflater.inflate(layoutId, null);
        // A newly set alternate layout is shown at once, hiding the root view.
        if (this.alternateView != null) {
            this.alternateView.setVisibility(View.VISIBLE);
            this.rootView.setVisibility(View.INVISIBLE);
        }

    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Layout inflated as rootView in onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * Runs inside onCreateView after activity, resources and layoutInflater are set, but before
     * fragmentManager. This is the place to call setAlternateLayout so the frame is built.
     */
    protected abstract void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Runs from onActivityCreated after fragmentManager is set.
     */
    protected abstract void initData(Bundle savedInstanceState);
}
