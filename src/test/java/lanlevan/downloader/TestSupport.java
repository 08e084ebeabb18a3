package lanlevan.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Shared set-up for the Robolectric tests: the stand-in server, FileDownloader's binder, the looper. */
public class TestSupport {
    private static StandInServer server;
    private static FileDownloadService service;

    /** Starts the stand-in server once per JVM and points the app's HTTP client at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("musicpro.server", server.baseUrl());
        return server;
    }

    /** Robolectric is the host: it hands FileDownloader's bindService the real service binder, as Android would. */
    public static void bindFileDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        // FileDownloader is one per process: it drops a previous test's connection, made with that test's service as
        // context (the service's onCreate holds itself as FileDownloader's context), so that it binds again.
        if (service != null)
            FileDownloadServiceProxy.getImpl().unbindByContext(service);
        service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // App and service share one process here, so the service's onCreate took FileDownloader's snapshot flow:
        // the app's side takes it back (as its first task launch does, once per process) so snapshots reach the tasks.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
    }

    /** Runs the main looper in small steps (callbacks come as delayed messages) until cond holds or ms pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
        return cond.getAsBoolean();
    }

    /** androidx FileProvider caches its roots per authority in a static map, made from the first test's folders: drops them. */
    public static void resetFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives every data source a 3-minute length, as a device's decoder would report. */
    public static void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }
}
