/*
 * Main reading screen: a ViewPager of book pages, a chapter drawer, and top and bottom menu bars
 * that slide in and out together. onCreate needs a ProtoBook; without one it hands off to the
 * splash screen. Otherwise it builds the action bar and drawer, then the pager, then the menu
 * animators, and finally hides the menus. The animators need the pager holder from initPager, and
 * setMenuState needs the animators, so this order matters. actionBarVisibility records the menu
 * state and is toggled by ToggleMenu. A SoundPool for the click sound lives from onStart to
 * onStop, and pagerHistory feeds the back button.
 */
package com.elvafen.factbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.antonioleiva.navigationdrawercompat.ActionBarDrawerToggleCompat;
import com.elvafen.factbook.CustomViews.ActionBarRelativeLayout;
import com.elvafen.factbook.CustomViews.ProtoBookViewPager;
import com.elvafen.factbook.adapters.LeftMenuListAdapter;
import com.elvafen.factbook.adapters.ScreenSlidePagerAdapter;
import com.elvafen.factbook.fragments.AboutDialogFragment;
import com.elvafen.factbook.fragments.JumpToPageFragment;
import com.elvafen.factbook.interfaces.OnMenuToggle;
import com.elvafen.factbook.singleton.ProtoBook;
import com.elvafen.factbook.transformers.ZoomOutPageTransformer;

import java.util.Stack;

public class MainActivity extends SherlockFragmentActivity implements OnMenuToggle {

    public static final boolean DEV_MODE = false;

    // Stack for storing the page history.
    private Stack<Integer> pagerHistory = new Stack<>();

    /**
     * Returns the live stack, not a copy, so callers can push and pop page numbers directly.
     */
    public Stack<Integer> getPagerHistory() {
        return pagerHistory;
    }

    public void setPagerHistory(Stack<Integer> pagerHistory) {
        this.pagerHistory = pagerHistory;
    }

    /**
     * The pager widget, which implements the paging mechanism for each book page.
     */
    private ProtoBookViewPager mPager;

    /**
     * Shown only when pagerHistory has entries; see initHistoryBar.
     */
    private LinearLayout mPagerBackBar;
    /**
     * Container around the pager; the menu animators move it down by the action bar height when
     * the menus show and back to 0 when they hide.
     */
    private LinearLayout mPagerHolder;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggleCompat mDrawerToggle;
    private ListView mDrawerList;

    private ShareActionProvider mShareActionProvider;
    /**
     * Created in initSound on each onStart and released and set to null in onStop.
     */
    public SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load; PlayClickSound plays this sample.
     */
    public int sound_Click;

    private ActionBarRelativeLayout mActionBarBottom;
    private ProtoBook mProtoBook;

    /**
     * Current menu state; any value other than MENU_GONE counts as open in isMenuOpen.
     */
    private int actionBarVisibility = MainActivity.MENU_GONE;
    public static final int MENU_GONE = 0;
    public static final int MENU_VISIBLE = 1;

    /**
     * Index 0 slides the pager holder down to the action bar height (show); index 1 slides it from
     * that height back to 0 (hide).
     */
    private ObjectAnimator[] menuAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProtoBook = ProtoBook.getInstance(this.getApplicationContext());
        // When no book instance is returned, the splash screen is started without animation and
        // this screen closes, as it has no book to show.
        if (mProtoBook == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mActionBarBottom = (ActionBarRelativeLayout) findViewById(R.id.action_bar_bottom);

        // Start page, in order of preference: the saved state on recreation, then the "GetPage"
        // extra from OverViewActivity, else 0. Bundle.getInt returns 0 for a missing key.
        int mPagerCurrentItem = 0;

        if (savedInstanceState != null) {
            mPagerCurrentItem = savedInstanceState.getInt("CURRENT_PAGE");
        } else if (getIntent().getExtras() != null) {
            mPagerCurrentItem = getIntent().getExtras().getInt("GetPage");

        }


        // Prepare background and navigation
        setBackgroundPattern();
        // The drawer must be set up here because onPostCreate and onConfigurationChanged use
        // mDrawerToggle.
        populateDrawerItems();

        // initPager also assigns mPagerHolder, which the animators below target, so it must run
        // before they are built.
        initPager(mPagerCurrentItem);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Set the menu Animations
        float ActionbarHeight = getResources().getDimension(R.dimen.abs__action_bar_default_height);
        // The show animator gives only an end value, so it starts from the holder's current
        // translation; this lets it pick up partway through an interrupted hide.
        menuAnimator = new ObjectAnimator[]{
                ObjectAnimator.ofFloat(
                        mPagerHolder,
                        "translationY",
                        ActionbarHeight),
                ObjectAnimator.ofFloat(
                        mPagerHolder,
                        "translationY",
                        ActionbarHeight,
                        0)
        };
        // duration of hiding the menu
        menuAnimator[1].setDuration(200);
        // The hide is short and accelerating, while the show below lasts a full second.
        menuAnimator[1].setInterpolator(new AccelerateInterpolator());
        // duration of showing the menu
        menuAnimator[0].setDuration(1000);

        // Every fresh or recreated screen starts with the menus hidden.
        setMenuState(MainActivity.MENU_GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sound is loaded again on each start because onStop releases the pool.
        initSound();
    }

    private void populateDrawerItems() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Turns on the custom view and turns off the plain title, so the inflated title layout
        // below takes the title's place.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setIcon(android.R.color.transparent);

        View v = getLayoutInflater().inflate(R.layout.action_bar_custom_title, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(mProtoBook.getDefaultFont().getTypeface());
        ((TextView) v.findViewById(R.id.pre_title)).setTypeface(mProtoBook.getDefaultFont().getTypeface());

        getSupportActionBar().setCustomView(v);

        TextView menu_left_header_text = (TextView) findViewById(R.id.menu_left_header_text);
        menu_left_header_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Interstate-Bold.ttf"));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so swiping does not open the drawer; it opens only through the home
        // button handled in onOptionsItemSelected(View).
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);


        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);


        mDrawerList.setAdapter(new LeftMenuListAdapter(this));
        // The listener reads this activity back from the list's context, so the list must stay
        // inside MainActivity.
        mDrawerList.setOnItemClickListener(new LeftMenuClickListener());

        mDrawerToggle = new ActionBarDrawerToggleCompat(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_elvafen_list,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle("Test");
                // invalidateOptionsMenu exists only from API 11, which is why the call is guarded
                // and lint is suppressed.
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }

            }

            /** Called when a drawer has settled in a completely open state. */
            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle("Test2");
                if (Build.VERSION.SDK_INT >= 11) {
                    invalidateOptionsMenu();
                }
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Runs the appropriate actions when an support item (action bar/menubar) is clicked
     * @param view The view clicked inside the support bar
     */
    public void onOptionsItemSelected(View view) {

        // A click sound plays after every case, including the default.
        switch (view.getId()) {

            /** Toggle the navigation drawer */
            case R.id.home:
                if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.back_button:
                // An empty history makes the back button do nothing; otherwise it pops the most
                // recent page number and jumps there.
                if (!getPagerHistory().isEmpty()) {
                    int lastPage = getPagerHistory().pop();
                    Log.d("VIEWGETTAG", "BACK to page #" + lastPage);

                    mPager.setCurrentItem(lastPage);
                }
                break;


             /* Goto the prev page */
            case R.id.menu_bottom_prev:
                // Moves one page back or forward from the current item; at the first or last page
                // this asks for a position outside the pager's range.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                break;

            /** Goto the next page */
            case R.id.menu_bottom_next:
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                break;

            /**  Restart the book */
            case R.id.menu_bottom_home:
                runOverviewPage();
                break;

            // Opens the chapter index as a bundled HTML asset in a separate web page activity.
            case R.id.menu_bottom_chapters:
                Intent launcherIntent = new Intent(this, StaticWebPageActivity.class);
                launcherIntent.putExtra("asset", "Pages/page_chapters/info.html");
                startActivity(launcherIntent);
                break;
            default:

                /** Open a page */
                Intent intent = new Intent(this, StaticPageActivity.class);
                // Any other view is treated as a page link: its tag must be a String holding a
                // page id, or the cast throws.
                Log.d("VIEWGETTAG", (String) view.getTag());
                intent.putExtra("CURRENT_PAGE", (String) view.getTag());
                startActivity(intent);
                break;

        }
        PlayClickSound();
    }

    public void runOverviewPage() {
        Intent intent = new Intent(this, OverViewActivity.class);
        // Started with request code 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean act = true;

        // The drawer toggle gets the first chance, so the home/up item opens the drawer before any
        // sound or dialog handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) return true;

        PlayClickSound();
        // the dialogs of the options menu
        if (item.getItemId() == R.id.action_jump) {
            // Jump and about dialogs are shown through the support fragment manager with fixed
            // tags.
            new JumpToPageFragment().show(getSupportFragmentManager(), "jump");
            return true;
        } else if (item.getItemId() == R.id.action_about) {
            new AboutDialogFragment().show(getSupportFragmentManager(), "about");
            return true;
        }
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            act = super.onOptionsItemSelected(item);
        }
        return act;
    }

    /**
     * Builds the pager with a zoom-out transition and the slide adapter, then positions it at
     * startingItem.
     */
    private void initPager(int startingItem) {
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ProtoBookViewPager) findViewById(R.id.pager);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        final FragmentManager fm = getSupportFragmentManager();

        mPagerAdapter = new ScreenSlidePagerAdapter(fm);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(startingItem);

        // Looked up here rather than in onCreate, so the animators can only be built after this
        // method has run.
        mPagerHolder = (LinearLayout) findViewById(R.id.pager_holder);

    }

    /**
     * Public so other code can refresh the back bar; it hides the bar when the history is empty
     * and shows it otherwise.
     */
    public void initHistoryBar() {
        mPagerBackBar = (LinearLayout) findViewById(R.id.back_bar);

        // Set the backbar's availability
        if (getPagerHistory().isEmpty()) {
            mPagerBackBar.setVisibility(View.GONE);
        } else {
            mPagerBackBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by the load-complete callback; until then PlayClickSound does nothing.
     */
    boolean sound_isLoaded = false;
    private void initSound(){
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        // Up to 10 simultaneous streams on the system stream, with quality argument 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                sound_isLoaded = true;
            }
        });
        // load returns at once and decodes in the background, so sound_Click is valid before the
        // sample is ready to play.
        sound_Click = soundPool.load(this, R.raw.click, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setBackgroundPattern() {
        ActionBar actionBar = getSupportActionBar();
        // Decodes the pattern drawable and tiles it in both directions as the action bar
        // background.
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.action_bar_background_pattern));
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(background);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu and gives its share item a fixed plain-text message to send.
        getSupportMenuInflater().inflate(R.menu.main, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();

        // Create and Set IntentCompat
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Asks for the share target to open as its own document entry in the recent apps list.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("text/plain");
        final String txt = "Die Beispielwerk Energie-Kompakt App für iOS & Android. Alle Daten und Fakten zum Thema Energie digital erleben - http://links.example/energie";
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
        mShareActionProvider.setShareIntent(shareIntent);

        return true;
    }

    @Override
    public void ToggleMenu() {
        PlayClickSound();
        // Flips between the two states; any stored value other than MENU_GONE switches the menus
        // off.
        if (actionBarVisibility == MENU_GONE) {
            setMenuState(MENU_VISIBLE);
        } else {
            setMenuState(MENU_GONE);
        }


    }

    public void PlayClickSound(){
        float actualVolume = 0, maxVolume = 0, volume;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (sound_isLoaded) {
            actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            // Scales playback to the system stream's current level; for example 7 of 14 plays at
            // 0.5 on both channels.
            volume = (actualVolume / maxVolume);
            soundPool.play(sound_Click, volume, volume, 1, 0, 1.0f);
        }
    }

    public void setMenuState(int id) {
        Log.d("PROTOBOOK", "setMenuState(" + id +")");
        View LeftMenu = findViewById(R.id.left_drawer_frameLayout);

        // Stored before the branches, so an id that is neither constant is kept but changes
        // nothing on screen.
        actionBarVisibility = id;

        if (id == MainActivity.MENU_GONE) {
            // The slide animations run only where the postHC resource is true; elsewhere the bars
            // just hide or show without moving the pager.
            if (getResources().getBoolean(R.bool.postHC)) {

                // The opposite animator is cancelled first so the two never fight over
                // translationY.
                menuAnimator[0].cancel();
                menuAnimator[1].start();

            }
            getSupportActionBar().hide();
            mActionBarBottom.hide();
        } else if (id == MainActivity.MENU_VISIBLE) {
            if (getResources().getBoolean(R.bool.postHC)) {
                menuAnimator[1].cancel();
                menuAnimator[0].start();
            }
            getSupportActionBar().show();
            mActionBarBottom.show();
            // Only the show branch touches the left drawer frame; hiding the menus leaves its
            // visibility unchanged.
            LeftMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads back, so rotation keeps the current page.
        outState.putInt("CURRENT_PAGE", mPager.getCurrentItem());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isMenuOpen() {
        // Any state other than MENU_GONE counts as open.
        return (actionBarVisibility != MainActivity.MENU_GONE);
    }

    /**
     * Used by LeftMenuClickListener to move to a chapter's first page.
     */
    public ProtoBookViewPager getPager() {
        return mPager;
    }

    public ListView getDrawerList() {
        return mDrawerList;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check allows for a stop with no pool, and setting it to null lets onStart build
        // a fresh one.
        if(soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
