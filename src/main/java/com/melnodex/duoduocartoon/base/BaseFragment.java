/*
 * Base fragment that delays loading until it both has a view and is visible. onCreateView asks the
 * subclass to inflate rootView and marks the view as created, and setUserVisibleHint tracks
 * visibility. Both paths go through tryLazyLoad, which calls initData once both are true. The
 * fragment also keeps the host activity, a page position and title set through init, and a toast
 * helper.
 */
package com.melnodex.duoduocartoon.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * Set only when onCreateView gets a non-null rootView from inflateView.
     */
    public boolean viewCreated;
    /**
     * Set just before initData runs; nothing in this class clears it again.
     */
    public boolean dataLoaded;
    protected boolean visible;
    protected String tag = getClass().getSimpleName();
    protected View rootView;
    protected Activity activity;
    protected String title = "";
    protected int position;

    public int getPosition() {
        return position;
    }

    protected abstract void initData();

    protected abstract void inflateView( LayoutInflater inflater);

    protected void onInvisible() {
    }

    /**
     * All three conditions must hold. For example, a page shown before its view exists waits until
     * onCreateView calls here again. dataLoaded is set before initData, so a nested call made from
     * initData does not load twice.
     */
    protected void tryLazyLoad() {
        if (viewCreated && visible && !dataLoaded) {
            dataLoaded = true;
            this.initData();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must assign rootView here. If it stays null, the fragment has no view and
        // lazy loading never starts from this path.
        inflateView(inflater);
        if (rootView != null) {
            // rootView may still sit in a parent from an earlier layout. All of that parent's
            // children are removed without a layout pass before rootView is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            viewCreated = true;
            tryLazyLoad();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void onVisible() {
        tryLazyLoad();
    }

    /**
     * Returns this so that creation and setup can be chained.
     */
    public BaseFragment init( int position, String title) {
        this.position = position;
        this.title = title;
        return this;
    }

    public void setPosition( int position) {
        this.position = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the stored hint, not the argument, to choose between onVisible and
        // onInvisible.
        if (this.getUserVisibleHint()) {
            this.visible = true;
            this.onVisible();
        } else {
            this.visible = false;
            this.onInvisible();
        }
    }

    public void showToast( String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
