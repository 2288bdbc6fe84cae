/*
 * Base activity that inflates a layout holding a fragment container and swaps fragments into it by
 * class and tag. Subclasses call showFragment from onCreate after super.onCreate, because the
 * content view and the message handler are set up there. Messages posted to messageHandler are
 * routed back to dispatchMessage, which subclasses may override; here it ignores them.
 */
package com.leaf.fasttransfer.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import supershare.file.transfer.R;

public class BaseNoActionActivity extends AppCompatActivity {

    /**
     * Created in onCreate and null before that. It holds the activity only through a weak
     * reference, so a pending message does not keep a finished activity in memory.
     */
    protected ActivityHandler messageHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_noaction_layout);
        messageHandler = new ActivityHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }


    /**
     * The home (up) button finishes the activity and reports the item as consumed. Every other
     * item returns whatever the superclass decides.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    /**
     * Reuses the fragment already registered under tag unless it is being removed. Otherwise it
     * instantiates clazz with bundle as its arguments. Either way the fragment replaces the
     * container content. A reused fragment keeps its old arguments, and bundle is not applied to
     * it.
     */
    public void showFragment(Class<? extends Fragment> clazz, Bundle bundle, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null || fragment.isRemoving()) {
            fragment = Fragment.instantiate(this, clazz.getName(), bundle);
        }

        replaceFragment(fragment, tag, addToBackStack);
    }

    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry is named from the current time in milliseconds, so entries
            // added in different milliseconds get distinct names.
            transaction.addToBackStack("F#" + System.currentTimeMillis());
        }

        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved. The cost is that the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    protected void dispatchMessage(Message msg) {

    }

    protected final static class ActivityHandler extends Handler {

        private final WeakReference<BaseNoActionActivity> activityRef;

        public ActivityHandler(BaseNoActionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity has already been collected or msg is null.
            if (activityRef == null || activityRef.get() == null || msg == null) {
                return;
            }
            activityRef.get().dispatchMessage(msg);
        }
    }
}
