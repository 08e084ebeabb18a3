/*
 * Screen that shows the download list: onCreate puts a DownloadFragment into the fragment_cont
 * container under a toolbar with an up arrow, and the toolbar's folder item opens a dialog that
 * names the download folder and can copy that name to the clipboard.
 */
package lanlevan.downloader.local.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.musicpro.downloader.jics.R;

import lanlevan.downloader.beans.BaseActivity;
import lanlevan.downloader.local.DownloadFragment;
import lanlevan.downloader.utils.AdUtils;

public class DownloadActivity extends BaseActivity {
    /**
     * Both are filled only when the dialog's copy button is pressed; until then they stay null.
     */
    private ClipboardManager cm;
    private ClipData mClipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lzk_activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_download);
        toolbar.setTitle(R.string.title_download);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The field is declared without a value, so a new activity instance always builds a fresh
        // fragment here; replace also removes any fragment the system restored into the container
        // after recreation, so only one list is shown.
        if(downloadFragment==null)
            downloadFragment=new DownloadFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_cont,downloadFragment);
        // commitAllowingStateLoss lets the transaction go through even after state was saved, at
        // the cost of it being lost on a later restore.
        transaction.commitAllowingStateLoss();

        AdUtils.showDelay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar's folder item, handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.lzk_menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, including ids that match neither
        // case.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.folder:
                getPath();
                break;
            default:
                break;
        }
        return true;
    }
DownloadFragment downloadFragment;


    /**
     * Only shows a message dialog; its sole button copies the folder name, while closing the
     * dialog any other way does nothing.
     */
    private void getPath() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
//设置标题
        builder.setTitle("Download Dir");
//设置要显示的信息
        builder.setMessage("Music downloaded  folder:  Music");
//设置一个按钮
        builder.setNegativeButton("copy", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                mClipData = ClipData.newPlainText("Label", "Music");
                // The copied text is the same folder name shown in the dialog message.
                cm.setPrimaryClip(mClipData);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Already pasted to clipboard", Toast.LENGTH_LONG).show();            }
        });
//显示出该对话框
        builder.create().show();


    }

}
