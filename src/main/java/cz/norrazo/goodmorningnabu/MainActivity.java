/*
 * Hosts the settings pages in one container and switches between them from a drawer list built
 * from the navigation_items string array. onCreate wires the drawer toggle and the list's click
 * listener, and both the listener and the first start go through onNavigationDrawerItemSelected.
 * That method replaces the container's fragment, sets the title to the entry's text and closes the
 * drawer. The toggle is synced in onPostCreate and gets the options-menu taps, so the home button
 * opens and closes the drawer.
 */
package cz.norrazo.goodmorningnabu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.norrazo.goodmorningnabu.model.NavigationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activity: shows one settings page at a time, chosen in the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The two string ids are the accessibility texts for opening and closing the drawer; both
        // are app_name here.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // final so the anonymous listener can read it; an entry's index here is the position the
        // switch below maps to a page.
        final List<NavigationItem> items = new ArrayList<>();
        for (String text : getResources().getStringArray(R.array.navigation_items)) {
            items.add(new NavigationItem(text));
        }
        ListView drawerList = (ListView) findViewById(R.id.navigation);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onNavigationDrawerItemSelected(position, items.get(position));
            }
        });

        // Only a fresh start selects page 0; after recreation the fragment manager has already put
        // back the container's page, and selecting here would replace it.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0, items.get(0));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state, which is
        // known only once onCreate has finished.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button and opens or closes the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, NavigationItem navigationItem) {
        Fragment fragment;
        // Positions follow the order of navigation_items: 1 date, 2 weather, 3 calendar, and 0 or
        // any other position the general page; tapping the third entry (position 2) shows
        // WeatherFragment.
        switch (position) {
            case 1:
                fragment = DateFragment.newInstance();
                break;
            case 2:
                fragment = WeatherFragment.newInstance();
                break;
            case 3:
                fragment = CalendarFragment.newInstance();
                break;
            default:
                fragment = GeneralFragment.newInstance();
        }
        // replace drops the previous page, so one settings page at a time lives in the container;
        // commit is applied on a later pass of the main looper, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        setTitle(navigationItem.getText());
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
