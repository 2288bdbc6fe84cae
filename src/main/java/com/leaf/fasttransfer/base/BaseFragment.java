package com.leaf.fasttransfer.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base fragment. Messages sent to handler run on the main thread and are passed to
 * handleMessage, which does nothing unless a subclass overrides it.
 */
public class BaseFragment extends Fragment {

    protected Handler handler = new FragmentHandler(this);

    protected void handleMessage(Message msg) {
    }

    /**
     * Holds the fragment through a weak reference so queued messages do not keep a destroyed
     * fragment in memory.
     */
    private static final class FragmentHandler extends Handler {

        private final WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
