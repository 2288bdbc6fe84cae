/*
 * Builds a screen whose content_frame lives inside a DrawerLayout, with a ListView that opens one
 * of three other screens and an ActionBarDrawerToggle that links the drawer to the action bar.
 * onCreate sets up the layout, the toggle and the list. onPostCreate then syncs the toggle's
 * indicator. Later, the home button and the back key both check the drawer first.
 */
package com.leaf.fasttransfer.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leaf.fasttransfer.feedback.FeedbackActivity;
import com.leaf.fasttransfer.privacy.PrivacyActivity;
import com.leaf.fasttransfer.receive.RevActivity;

import supershare.file.transfer.R;

/**
 * A BaseActivity whose content_frame sits in a navigation drawer. The drawer lists the screens
 * nothing else opens; the action bar's home button shows the drawer indicator and opens or closes
 * it, and the back key closes it before it leaves the screen.
 */
public class BaseDrawerActivity extends BaseActivity {

    /**
     * Set in onCreate; onPostCreate, onOptionsItemSelected and onBackPressed all assume onCreate
     * has already run.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_drawer_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is added as a drawer listener so the home indicator follows the drawer as it
        // slides; the two strings describe the open and close actions for accessibility.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        // Row labels come from R.array.drawer_items, and the click handler maps rows by position,
        // so the array's order must match the branches below.
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries follow R.array.drawer_items: files from the computer, feedback, privacy.
                Intent intent;
                // Position 0 opens RevActivity with type_source 1, the source that RevFragment
                // reads; position 1 opens feedback, and every later position opens privacy.
                if (position == 0) {
                    intent = new Intent(BaseDrawerActivity.this, RevActivity.class).putExtra("type_source", 1);
                } else if (position == 1) {
                    intent = new Intent(BaseDrawerActivity.this, FeedbackActivity.class);
                } else {
                    intent = new Intent(BaseDrawerActivity.this, PrivacyActivity.class);
                }
                startActivity(intent);
                // The drawer is closed after the new screen starts, so it is already shut when the
                // user comes back.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called once the activity has restored its state, so the indicator matches whether the
        // drawer was left open or closed.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle takes the home press, it opens or closes the drawer and the base
        // handling is skipped; any other item falls through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
