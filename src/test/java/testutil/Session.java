package testutil;

import static org.junit.Assert.assertTrue;

import com.priratra.globallibs.business.MainMgr;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.listener.IUploadListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** The state the app's server jobs start from, and what uploads leave behind. */
public final class Session {
    private Session() {
    }

    /** Signs in a new user and runs the app's start-up config load (which points uploads at the OSS stand-in); gives the uid. */
    public static int newUser() {
        MainMgr mgr = MainMgr.getInstance();
        mgr.logout();
        Wait.Answer<Boolean> login = new Wait.Answer<>();
        mgr.googleLogin(UUID.randomUUID().toString(), new JSONObject(), login);
        assertTrue(login.ok());
        CompletableFuture<Boolean> inited = new CompletableFuture<>();
        AppEvent.getInstance().addListener(100, message -> inited.complete(true));
        mgr.appInit();
        Wait.until(inited::isDone);
        return mgr.getUserinfo().uid;
    }

    /** The bytes served at a URL. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An upload listener that records the answer (as Wait.Answer) and the progress reported. */
    public static class Upload extends Wait.Answer<String> implements IUploadListener {
        public final List<Float> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(float fraction) {
            progress.add(fraction);
        }
    }
}
