/*
 * Home screen of the app: it starts and binds the music service, asks for storage permission, sets
 * up ads, and fills the home area either with a list of popular tracks fetched as JSON or with
 * tappable labels scraped from a chart web page, chosen by App.getMyMusic().getHot. Both fetches
 * run on OkHttp's background threads and hand their results to the UI thread through
 * runOnUiThread. The search box, the search entries and each label open SearchActivity with a
 * search_key extra. Side items open downloads, sharing and about; the headset key turns the
 * service's status into a broadcast command, and onDestroy stops and unbinds the service started
 * in onCreate.
 */
package lanlevan.downloader.local.activity;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.musicpro.downloader.jics.R;
import com.wcl.lib.common.utils.HttpUtils;

import lanlevan.downloader.App;
import lanlevan.downloader.beans.BaseActivity;
import lanlevan.downloader.beans.FlowLayout;
import lanlevan.downloader.beans.HotMusicAdapter;
import lanlevan.downloader.beans.Song;
import lanlevan.downloader.online.activity.SearchActivity;
import lanlevan.downloader.player.MusicService;
import lanlevan.downloader.store.AboutActivity;
import lanlevan.downloader.store.FeedbackDialogFragment;
import lanlevan.downloader.store.GooglePlayerUtil;
import lanlevan.downloader.tools.Preferences;
import lanlevan.downloader.utils.AdUtils;
import lanlevan.downloader.utils.ColorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends BaseActivity {

    /**
     * Created only on the getHotMusic path; it stays null when chart labels are shown instead.
     */
    protected HotMusicAdapter adapter;
    private RecyclerView rv_hot;
    private FlowLayout flowLayout;
    private View searchView;    //搜索入口
    private EditText editText;  //搜索框
    private ImageButton searchText;
    private ConstraintLayout nav_download,nav_share,about;
    /**
     * Last song index and playback status read from MusicService on a headset press; the index is
     * sent only with command 0.
     */
    private int current_number = 0;
    private int current_status = 2;
    /**
     * Set when the service connection completes and also handed to App.setSimplePlayBinder.
     */
    MusicService.SimplePlayBinder simplePlayBinder;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        rv_hot=findViewById(R.id.rv_hot);
        flowLayout=findViewById(R.id.flow_layout);
        // Asks for write access directly on API 23 and above, and again further down through
        // XXPermissions; a denial of this direct request is answered in
        // onRequestPermissionsResult, which closes the activity.
        hasAccessToExtStorage(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        //start player service
        Intent intent = new Intent(this, MusicService.class);
        // Started as well as bound, so the service does not depend on this binding alone;
        // onDestroy undoes both.
        startService(intent);
        bindService(intent, playServiceConnection, BIND_AUTO_CREATE);
        //create player receive  notification channel
        creatNotificationChannel();
        getPermission();
        Preferences preferences = Preferences.getIns(this);
        initView();
        initMyDrawerLayout();
        initAd();
        showUpdateDialog();
        // The first-launch flag is read before it is cleared below, so the feedback dialog can
        // appear only from the second launch on.
        if (!preferences.getIsFirst()) {
            showFeedbackDialog();
        }
        // getHot equal to 1 shows the fetched track list; any other value hides the list and shows
        // chart labels in the flow layout instead.
        if(App.getMyMusic().getHot==1){
            getHotMusic();
        }else{
            rv_hot.setVisibility(View.GONE);
            flowLayout.setVisibility(View.VISIBLE);
            getHotSearch();
        }
        if (preferences.getIsFirst()) {
            preferences.putIsFirst(false);
        }
    }
    private void getPermission(){
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the user chose not to be asked again, leaving the
                        // system settings page as the only route; a plain denial or a grant does
                        // nothing further.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        }
                    }
                });
    }

    private void initAd() {
        //init ad
        if(App.getMyMusic().cookie.contains("2")){
            AdUtils.initUnityAds(this);
        }
        if (App.getMyMusic().cookie.contains("1")) {
            AdUtils.initAd(this);
        }
    }



    private void getHotMusic() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_hot.setLayoutManager(manager);
        adapter = new HotMusicAdapter(this,new ArrayList<Song>(), R.layout.lzk_local_song_list_item);
        rv_hot.setAdapter(adapter);

        // Asks for 20 tracks tagged happy, grouped by artist and boosted by total popularity.
        final String url="https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=jsonpretty&limit=20&" +
                "tags=happy&groupby=artist_id&boost=popularity_total";
        Request request=new Request.Builder().url(url).build();
        // Filled on the UI thread and then handed to the adapter, which is set to this list even
        // when no track parsed.
        final List<Song> mysongs = new ArrayList<Song>();
        // On failure nothing is shown and the list stays empty; on success the body is read on
        // OkHttp's thread and only the parsed array crosses to the UI thread.
        HttpUtils.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                // A body that is not JSON or has no results array ends here with a stack trace and
                // no UI update.
                try {
                    JSONObject json = new JSONObject(responseText);
                    final JSONArray jsonArray = json.getJSONArray("results");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String musicTitle, musicAuthor, musicNet, musicAlbum, musciImage,musicAlbumId,
                                            musicID;
                                    // An entry missing any of the keys read below is skipped alone
                                    // while the others are still added; since id and album_id are
                                    // read too, their absence also drops the entry.
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        musicID = jsonObject.getString("id");
                                        musicTitle = jsonObject.getString("name");
                                        musicAuthor = jsonObject.getString("artist_name");
                                        musicAlbumId=jsonObject.getString("album_id");
                                        musicAlbum = jsonObject.getString("album_name");
                                        musciImage = jsonObject.getString("album_image");
                                        musicNet = jsonObject.getString("audio");
                                        Song song = new Song();
                                        song.setAlbum(musicAlbum);
                                        song.setArtist(musicAuthor);
                                        // The audio URL becomes the song's data path.
                                        song.setDataPath(musicNet);
                                        song.setImageUrl(musciImage);
                                        song.setTitle(musicTitle);
                                        song.setType(Song.Type.ONLINE);
                                        mysongs.add(song);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            adapter.setDatas(mysongs);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void getHotSearch() {
        // The whole HTML page is fetched and then parsed with Jsoup on the UI thread; network and
        // parse failures are swallowed without any message.
        final String url="https://www.billboard.com/charts/hot-100";
        Request request=new Request.Builder().url(url).build();
        HttpUtils.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Document document = Jsoup.parse(responseText);

                            // The artist selector is built from two pieces; the trailing dot here
                            // joins the class list, giving
                            // span.chart-element__information__artist.text--truncate.color--secondary.
                            String artistPath= "li > button > span.chart-element__information > " +
                                    "span.chart-element__information__artist.";
                            String artistClasses = "text--truncate.color--secondary";

                            Elements all = document.select("ol.chart-list__elements li");
                            String artistSelector=artistPath+artistClasses;

                            List<String> mLables=new ArrayList<>();
                            // Only the first 15 rows are looked at, so at most 15 labels result,
                            // fewer when rows are skipped below; with no matching rows initLabel
                            // is never called.
                            if (all != null && all.size() > 0) {   //判断元素是否存在
                                for (int i = 0; i < all.size(); i++) {
                                    if (i < 15) {
                                        Element song_title = all.get(i).select("button.chart-element__wrapper.display--flex.flex--grow.sort--default span.chart-element__information span.chart-element__information__song.text--truncate.color--primary").first();
                                        Element song_artist = all.get(i).select(artistSelector).first();
                                        // A row without its song or artist gives no label.
                                        if (song_title == null || song_artist == null) {
                                            continue;
                                        }

                                        // Only the title text becomes the label; the artist
                                        // element serves just as the presence check above.
                                        String song = song_title.text().trim();
                                        mLables.add(song);
                                    }
                                }
                                initLabel(mLables);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    private void initLabel(final List<String> mLabels ) {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left and top margins are 30 px, right and bottom 10 px, and the same params object is
        // passed for every label.
        layoutParams.setMargins(30, 30, 10, 10);  //mTopMargin=30;                mBottomMargin=10;


        for(int i=0;i<mLabels.size();i++){
            final TextView textView=new TextView(this);
            // The tag holds the label's index so the click handler can look the text up in
            // mLabels; tag 0 maps to the first title.
            textView.setTag(i);
            textView.setTextSize(15);
            textView.setText(mLabels.get(i));
            textView.setPadding(24,11,24,11);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.lzk_shape_selecter);

            // Expects the selector background to be a StateListDrawable; only its currently shown
            // state drawable is recolored, giving fill and 1 px stroke the same random color.
            StateListDrawable sld = (StateListDrawable) textView.getBackground ();
            Drawable current = sld.getCurrent ();
            if (current instanceof  GradientDrawable) {
                GradientDrawable currentBg = (GradientDrawable) current;
                int color= Color.parseColor(ColorUtil.getRandomColor(this));
                currentBg.setStroke(1,color);
                currentBg.setColor(color);

            }
            flowLayout.addView(textView,layoutParams);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,SearchActivity.class);
                    intent.putExtra("search_key",mLabels.get((Integer) textView.getTag()));
                    startActivity(intent);
                }
            });


        }





    }

    /**
     * 初始化通知渠道,注意：必须先通知渠道后，再创建通知
     */
    private void creatNotificationChannel() {
        //Android8.0(API level 26)以上需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知渠道的id
            String id = "DOWNLOAD_NOTIFICATION_CHANNEL_ID_JB";
            //用户看到的通知渠道的名字
            String name = "downloadMusic";


            // Low importance posts without sound; calling createNotificationChannel on every
            // launch with the same id and values has no effect on an existing channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            //构建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription("download");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognize the answer to
     * hasAccessToExtStorage.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1950;


    /**
     * Returns true when write permission is already held; otherwise it starts the system request
     * and returns false at once, the user's answer arriving later in onRequestPermissionsResult.
     * checkSelfPermission needs API 23, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasAccessToExtStorage(final int requestCode) {
        boolean result = true;
        if (checkSelfPermission(android.Manifest.permission.
                WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode
            );
            result = false;
        }
        return result;
    }

    private void initView() {

        //获取搜索布局
        searchView = findViewById(com.wcl.lib.common.R.id.search_bar);
        searchText = findViewById(R.id.tv_search);
        editText = findViewById(R.id.cet_edit);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search, and an empty box does
                // nothing; false is returned in every case, so the event is never marked as
                // consumed.
                if(actionId==EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = v.getText().toString();
                    if (searchKey.isEmpty()) {

                        return false;
                    }

                    hideKeyboard(editText);
                    //跳转搜索页面
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra("search_key", searchKey);
                    startActivity(intent);
                }
                return false;
            }
        });

        openSearchOnClick(searchView);
        openSearchOnClick(searchText);
    }

    private void openSearchOnClick(final View view) {
        // clicking opens the search page with an empty key
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索页面
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("search_key", "");
                startActivity(intent);
            }
        });
    }

    /**
     * Returns false for a null view, otherwise whether the input method reports it hid the
     * keyboard; HIDE_NOT_ALWAYS leaves a keyboard that was shown forced.
     */
    public boolean hideKeyboard(View view) {
        if (view == null)
            return false;

        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow (view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lzk_menu_main, menu);
        return true;
    }

    /**
     * Consumes every item without acting on any of them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }



    public void initMyDrawerLayout(){
        nav_download=findViewById(R.id.downloaded);
        nav_share = findViewById (R.id.share);
        about = findViewById (R.id.about);
        nav_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,DownloadActivity.class);
                startActivity(intent);
            }
        });
        nav_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isOnAppStore set, a store link is shared as text; otherwise the installed
                // package file itself is copied and shared.
                if(App.getMyMusic().isOnAppStore)
                shareApp();
                else
                    shareMyApp();

            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });

    }

    private void shareApp(){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share App");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.musicpro.downloader.jics");//添加分享内容
        share_intent.setType("text/plain");
        startActivity(share_intent);
    }

    private void shareMyApp(){
        ApplicationInfo applicationInfo = this.getApplicationContext().getApplicationInfo();
        String apkPath = applicationInfo.sourceDir;
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        File sourceFile = new File(apkPath);
        try {
            // The copy goes to ExtractedApk under the external cache; if that folder or the file
            // cannot be created the method returns without sharing.
            File destinationDir = new File(getExternalCacheDir() + "/ExtractedApk");
            if (!destinationDir.isDirectory()) {
                if (!destinationDir.mkdirs())
                    return;
            }
            // The file name is the app label with spaces removed and lower-cased, for example "My
            // Music" becomes mymusic.apk.
            File destinationFile = new File(destinationDir.getPath() + '/' + getString(applicationInfo.labelRes).replace(" ", "").toLowerCase() + ".apk");
            if (!destinationFile.exists()) {
                if (!destinationFile.createNewFile()) {
                    return;
                }
            }
            InputStream in = new FileInputStream(sourceFile);
            // FileOutputStream truncates an existing copy, so every share rewrites the file from
            // the installed package in 1024-byte chunks.
            OutputStream out = new FileOutputStream(destinationFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            System.out.println("File copied.");
            //通过FileProvider创建一个content类型的Uri, with the app's own provider authority
            Uri uri = FileProvider.getUriForFile(this, "com.musicpro.downloader.jics.provider", destinationFile);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            //给目标应用一个临时授权
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share app via"));
        } catch(IOException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a denial: the
            // activity shows a notice and closes.
            if (grantResults.length <= 0 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,
                        "For download music,please give us storage permission",
                        Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in onCreate and drops the binding, so neither keeps the
        // service running.
        stopService(new Intent(this, MusicService.class));
        unbindService(playServiceConnection);
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of calling super, so the activity is not
        // finished here and onDestroy does not stop playback.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
    private void sendBroadcastOnCommand(int command) {
        // Control broadcast carrying the command number; only command 0 also carries the song
        // index from the last headset press.
        Intent intent = new Intent("MusicService.ACTION_CONTROL");
        intent.putExtra("command", command);
        if (command == 0) {
            intent.putExtra("number", current_number);
        }
        sendBroadcast(intent);
    }

    private ServiceConnection playServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Nothing is cleared on disconnect, so the stored binder stays set after the service
            // goes away.
            simplePlayBinder  = (MusicService.SimplePlayBinder) iBinder;
            App.setSimplePlayBinder(simplePlayBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private void showUpdateDialog() {
        // Shown only when the update flag is set and the configured version is above 3, and never
        // while the activity is finishing, so no dialog fragment is added to a closing screen.
        boolean show = App.getMyMusic().update && 3 < App.getMyMusic().version;
        if (!show)
            return;
        if (isFinishing())
            return;
        GooglePlayerUtil.updateDialogFragment fragment = new GooglePlayerUtil.updateDialogFragment();
        fragment.show(getSupportFragmentManager(), "updateAppDialogFromGoogle");
    }


    public void showFeedbackDialog() {
        // Both checks must pass: the probability test on the configured Random value and
        // FeedbackDialogFragment's own check for this context.
        if (AdUtils.generateProbability(App.getMyMusic().Random) && FeedbackDialogFragment.isShowFeedbackDialog(this)) {
            FeedbackDialogFragment fragment = new FeedbackDialogFragment();
            fragment.show(getSupportFragmentManager(), "B_FeedbackDialogFragment");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Headset button: the service's status 0 sends command 1, 1 sends 3, and 2 sends 0 for
        // the service's current song. The key event still reaches the superclass.
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
            // Both values are read fresh from MusicService's static getters on each press and kept
            // in the fields for sendBroadcastOnCommand.
            current_number = MusicService.getCurrent_number();
            current_status = MusicService.getCurrent_status();
            switch (current_status) {
                case 0:
                    Log.w("DisplayActivity", "按下了耳机键");
                    sendBroadcastOnCommand(1);
                    break;
                case 1:
                    sendBroadcastOnCommand(3);
                    break;
                case 2:
                    sendBroadcastOnCommand(0);
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
