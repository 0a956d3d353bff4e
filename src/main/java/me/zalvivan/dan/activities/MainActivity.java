/*
 * Hosts the app's main screens in one frame and switches between them from a navigation drawer.
 * onNavigationItemSelected records the chosen menu id in selectedItemId. It then either replaces
 * the fragment in R.id.frame or, for the two external-site items, starts WebActivity and leaves
 * the drawer open. onBackPressed uses selectedItemId to close the drawer first, then to return to
 * the news screen, and only after that to leave. onCreate wires a custom toolbar button to open
 * the drawer and picks one of two drawer menus according to
 * MyanmarFontHelper.isUnicodeSupported().
 */
package me.zalvivan.dan.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.fragments.AboutFragment;
import me.zalvivan.dan.fragments.DisastersFragment;
import me.zalvivan.dan.fragments.NewsFragment;
import me.zalvivan.dan.fragments.PdfFragment;
import me.zalvivan.dan.fragments.PhoneFragment;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreate. onBackPressed takes item 0 of its menu as the news item, so both drawer
     * menus must list news first.
     */
    NavigationView navigationView;

    /**
     * Starts as news to match the fragment that onCreate shows.
     */
    int selectedItemId = R.id.nav_news;

    private void showFragment(Fragment fragment) {
        // The fragment is replaced without addToBackStack, so Back never pops fragments;
        // onBackPressed handles the return to news instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stored before the switch, so the two web items also update it even though the frame
        // doesn't change. A later Back then loads news again.
        selectedItemId = item.getItemId();
        switch (selectedItemId) {
            case R.id.nav_news:
                showFragment(NewsFragment.newInstance());
                break;
            case R.id.nav_dodont:
                showFragment(DisastersFragment.newInstance());
                break;
            case R.id.nav_pdf:
                showFragment(PdfFragment.newInstance());
                break;
            case R.id.nav_phone:
                showFragment(PhoneFragment.newInstance());
                break;
            case R.id.nav_about:
                showFragment(AboutFragment.newInstance());
                break;
            case R.id.nav_mdld:
                // Returning here skips the drawer close below, so the drawer is still open when
                // the user comes back.
                startActivity(WebActivity.newIntent(getBaseContext(),"http://www.disaster-info.example/"));
                return true;
            case R.id.nav_dmh:
                startActivity(WebActivity.newIntent(getBaseContext(),"http://www.dmhwarning.gov.mm/"));
                return true;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (selectedItemId != R.id.nav_news) {
                // setChecked returns the same MenuItem, so the checked news item goes straight
                // back into onNavigationItemSelected. That call shows news, closes the drawer and
                // sets selectedItemId to news, so a second Back exits.
                onNavigationItemSelected(navigationView.getMenu().getItem(0).setChecked(true));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The default drawer indicator is replaced by a custom icon. With the indicator disabled
        // the toggle no longer opens the drawer on its own, which is why the click listener below
        // opens it.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only one of the two drawer menus is inflated, chosen by whether Myanmar Unicode text is
        // supported.
        if (MyanmarFontHelper.isUnicodeSupported())
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        else
            navigationView.inflateMenu(R.menu.activity_main_drawer_zg);

        // Runs on every create, which keeps the frame in step with the initial selectedItemId.
        showFragment(NewsFragment.newInstance());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than action_about are reported as handled without reaching super.
        boolean rtn = true;

        switch (item.getItemId()) {
            case R.id.action_about:
                selectedItemId = R.id.nav_about;
                navigationView.setCheckedItem(R.id.nav_about);
                showFragment(AboutFragment.newInstance());
                rtn = super.onOptionsItemSelected(item);
                break;
        }
        return rtn;
    }
}
