/*
 * Hosts one fragment chosen at runtime. The starting Intent carries a fragment class name under
 * FRAGMENT_CLASS_NAME_KEY. initData instantiates that class by reflection and adds it to the
 * fragment_container view, passing the remaining extras as its arguments. The startFragment
 * methods of BaseFragment and BaseFragmentActivity build such Intents.
 */
package com.cy.widgetlibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.res.AppResources;

public class AtyFragmentContainer extends BaseFragmentActivity {
    public static String FRAGMENT_CLASS_NAME_KEY = "target_fragment_class_name";
    protected Fragment fragment;
    protected String fragmentClassName;

    @Override
    protected int getLayoutId() {
        return AppResources.Layouts.aty_fragment_container;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        if (this.getIntent() != null) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                this.fragmentClassName = bundle.getString(FRAGMENT_CLASS_NAME_KEY);

                try {
                    // Needs a public no-argument constructor. Any failure, such as a null or
                    // unknown name or a class that is not a Fragment, is printed and the page
                    // stays empty.
                    this.fragment = (Fragment) Class.forName(this.fragmentClassName).newInstance();
                    // The key is removed before the bundle becomes the fragment's arguments, so
                    // the fragment sees only the caller's extras.
                    bundle.remove(FRAGMENT_CLASS_NAME_KEY);
                    this.addFragmentToContainer(this.fragment, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public int getContainerId() {
        return AppResources.Ids.fragment_container;
    }

    @Override
    protected String getPageName() {
        // Reports the hosted fragment's simple name once it exists, and otherwise the activity's
        // own name.
        return this.fragment != null ? this.fragment.getClass().getSimpleName() : this.getClass().getSimpleName();
    }
}
