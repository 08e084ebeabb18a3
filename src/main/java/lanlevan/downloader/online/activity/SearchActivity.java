/*
 * Search screen that switches between a history list and a tabbed pager of result fragments, with
 * isSearching tracking which is visible. A query comes from the "search_key" intent extra, a
 * SearchView submit or a tap on a history entry, and every path ends in search(). That method
 * records the text in HistoryQueue, saves it, shows the results view and posts a KeywordsEvent on
 * the default EventBus. The in-app back icon and the system back first return from results to
 * history, and only then close the screen. The set of tabs depends on a flag in App.getMyMusic()
 * and on whether a SIM is ready.
 */
package lanlevan.downloader.online.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.online.KeywordsEvent;
import com.wcl.lib.common.utils.Util;

import lanlevan.downloader.App;
import lanlevan.downloader.local.activity.DownloadActivity;
import lanlevan.downloader.online.adapter.HistoryAdapter;
import lanlevan.downloader.online.fragments.BaseMusicFragment;
import lanlevan.downloader.online.fragments.JMDFragment;
import lanlevan.downloader.online.fragments.KGFragment;
import lanlevan.downloader.online.fragments.KWFragment;
import lanlevan.downloader.online.fragments.QQFragment;
import lanlevan.downloader.online.fragments.SoundCloudFragment;
import lanlevan.downloader.online.fragments.VKFragment;
import lanlevan.downloader.online.fragments.WYFragment;
import lanlevan.downloader.online.fragments.YNFragment;
import lanlevan.downloader.online.fragments.YTFragment;
import lanlevan.downloader.tools.Preferences;
import lanlevan.downloader.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends AppCompatActivity {

    private LinearLayout viewHistory;
    private LinearLayout viewSearch;
    private RecyclerView rvHistory;
    /**
     * The pager's pages, filled in the MyPagerAdapter constructor; getItem and getCount read them.
     */
    private List<BaseMusicFragment> fragments = new ArrayList<>();
    private String searchKey = null;
    private ViewPager pager;
    private TextView clearText;
    private HistoryQueue historyQueue;
    private HistoryAdapter historyAdapter;
    /**
     * Null until onCreateOptionsMenu runs, which is why the history click handler checks it.
     */
    SearchView searchView;
    MyPagerAdapter pagerAdapter;
    private ImageView backBtn;
    private FloatingActionButton download;
    /**
     * True while the results view shows; back handling reads it to decide between returning to
     * history and finishing.
     */
    private boolean isSearching = false;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private KWFragment kwFragment;
    private KGFragment kgFragment;
    private QQFragment qqFragment;
    private WYFragment wyFragment;
    private SoundCloudFragment soundCloudFragment;
    private JMDFragment jmdFragment;
    private YNFragment ynFragment;
    private YTFragment ytFragment;
    private VKFragment vkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_search);
        backBtn = findViewById(R.id.ic_back);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
        download = findViewById(R.id.float_download);
        viewSearch = findViewById(R.id.view_search);
        viewHistory = findViewById(R.id.view_history);
        rvHistory = findViewById(R.id.rv_history);
        clearText = findViewById(com.wcl.lib.common.R.id.clear_text);
        // A non-empty key triggers a search once the options menu is created.
        searchKey = getIntent().getStringExtra("search_key");
        setSupportActionBar(toolbar);

        // Same logic as onBackPressed, so the toolbar icon and system back behave alike.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearching) {
                    isSearching = false;
                    viewSearch.setVisibility(View.INVISIBLE);
                    viewHistory.setVisibility(View.VISIBLE);
                    historyAdapter.setDatas(historyQueue.list());
                    historyAdapter.notifyDataSetChanged();
                } else {
                    finish();
                }

            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, DownloadActivity.class);
                startActivity(intent);

            }


        });

        // initHistory must run first, because historyQueue has to exist before search() can be
        // called from onCreateOptionsMenu.
        initHistory();
        initPager();

        // With no key, the history view shows; with a key, onCreateOptionsMenu runs the search and
        // switches the views.
        if (TextUtils.isEmpty(searchKey)) {
            viewSearch.setVisibility(View.INVISIBLE);
            viewHistory.setVisibility(View.VISIBLE);
            isSearching = false;
        }
    }


    @Override
    public void onBackPressed() {
        if (isSearching) {
            isSearching = false;
            viewSearch.setVisibility(View.INVISIBLE);
            viewHistory.setVisibility(View.VISIBLE);
            historyAdapter.setDatas(historyQueue.list());
            historyAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lzk_menu_online_search, menu);
        MenuItem searchItem = menu.findItem(com.wcl.lib.common.R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // Opens the search field expanded instead of as an icon.
        searchView.onActionViewExpanded();
        if (!TextUtils.isEmpty(searchKey)) {
            // The query listener is not attached yet, so this submit does not reach
            // onQueryTextSubmit, and the explicit search call below runs it once.
            searchView.setQuery(searchKey, true);
            searchView.clearFocus();
            search(searchKey);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                SearchActivity.this.search(newText);
                searchView.clearFocus();
                return false;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 设置提交搜索框后的逻辑
     *
     * @param text
     */
    private void search(String text) {
        // put does not save by itself, so save must follow it.
        isSearching = true;
        historyQueue.put(text);
        historyQueue.save();
        viewSearch.setVisibility(View.VISIBLE);
        viewHistory.setVisibility(View.INVISIBLE);
        // Posted on the default bus for any registered subscribers to handle.
        EventBus.getDefault().post(new KeywordsEvent(text));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdUtils.showDelay();
    }

    private void initHistory() {
        historyQueue = new HistoryQueue(this);
        // Starts empty; the saved history is loaded into it at the end of this method.
        historyAdapter = new HistoryAdapter(this, new ArrayList<String>(), R.layout.adapter_search_history);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(manager);
        rvHistory.setAdapter(historyAdapter);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() also saves, so the emptied history is persisted at once.
                historyQueue.clear();
                historyAdapter.setDatas(historyQueue.list());
                historyAdapter.notifyDataSetChanged();
            }
        });

        historyAdapter.setOnClickListener(new HistoryAdapter.OnClickListener() {
            @Override
            public void onClick(int position, String item) {
                SearchActivity.this.search(item);
                if (searchView != null) {
                    searchView.setQuery(item, true);
                    searchView.clearFocus();
                }
            }

            @Override
            public void onDelete(int position, String item) {
                // delete() saves, so the removal persists.
                historyQueue.delete(item);
                historyAdapter.setDatas(historyQueue.list());
                historyAdapter.notifyDataSetChanged();
            }
        });

        historyAdapter.setDatas(historyQueue.list());
        historyAdapter.notifyDataSetChanged();
    }

    private void initPager() {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // For more than 3 pages the limit is count-1, so with 5 pages the current page plus 4
        // others stay alive and every tab is kept; with 3 or fewer pages it is the count itself.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() > 3 ? pagerAdapter.getCount() - 1 : pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
    }


    /**
     * Creates each missing fragment once, then picks which of them become pages.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            if (kwFragment == null) {
                kwFragment = new KWFragment();
            }
            if (ytFragment == null) {
                ytFragment = new YTFragment();
            }
            if (qqFragment == null) {
                qqFragment = new QQFragment();
            }
            if (kgFragment == null) {
                kgFragment = new KGFragment();
            }
            if (vkFragment == null) {
                vkFragment = new VKFragment();
            }
            if (ynFragment == null) {
                ynFragment = new YNFragment();
            }
            if (jmdFragment == null) {
                jmdFragment = new JMDFragment();
            }
            if (wyFragment == null) {
                wyFragment = new WYFragment();
            }
            if (soundCloudFragment == null) {
                soundCloudFragment = new SoundCloudFragment();
            }
            // Cleared so that building a new adapter does not append duplicate pages.
            fragments.clear();
            // Both the flag and a ready SIM are needed for the YT tab, which then comes first.
            if (App.getMyMusic().isShowYT && hasSim()) {

                fragments.add(ytFragment);
                fragments.add(vkFragment);
                fragments.add(kwFragment);
                fragments.add(wyFragment);
                fragments.add(soundCloudFragment);
            } else {
                fragments.add(vkFragment);
                fragments.add(soundCloudFragment);
                fragments.add(kwFragment);
                fragments.add(wyFragment);
                fragments.add(jmdFragment);

            }
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the title string with a 1-based index, such as the title string
            // followed by "1" for the first tab.
            return getString(R.string.title) + (position + 1);
        }
    }

    /**
     * Search history, newest first. It is persisted as a JSON string list in Preferences by save(),
     * which delete and clear call themselves; after put the caller saves.
     */
    static class HistoryQueue {
        private List<String> history = new ArrayList<>();
        private Context context;

        HistoryQueue(Context context) {
            this.context = context;
            init();
        }

        /**
         * A missing or empty stored string leaves the history empty.
         */
        private void init() {
            history = new ArrayList<>();
            String historyJson = Preferences.getIns(context).getSearchHistory();
            if (!TextUtils.isEmpty(historyJson)) {
                List<String> list = Util.getGsonIns().fromJson(historyJson, new TypeToken<List<String>>() {
                }.getType());
                // Guards the case where the stored JSON parses to null or to an empty list.
                if (list != null && list.size() > 0) {
                    history.addAll(list);
                }
            }
        }

        void delete(String item) {
            // Removes the first equal entry, if any.
            history.remove(item);
            save();
        }

        void put(String item) {
            // Trims the oldest entry only while more than 50 are stored, so the list holds at most
            // 51 entries after each put.
            if (history.size() > 50) {
                history.remove(history.size() - 1);
            }
            // Removing an existing copy first moves a repeated query to the front instead of
            // duplicating it.
            history.remove(item);
            history.add(0, item);
        }

        List<String> list() {
            // Returns the backing list itself, not a copy.
            return history;
        }


        void clear() {
            history.clear();
            save();
        }

        void save() {

            String historyJson = Util.getGsonIns().toJson(history);
            Preferences.getIns(context).putSearchHistory(historyJson);
        }
    }

    /**
     * Only SIM_STATE_READY counts; an absent, locked or unknown SIM returns false.
     */
    public boolean hasSim() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }
}
