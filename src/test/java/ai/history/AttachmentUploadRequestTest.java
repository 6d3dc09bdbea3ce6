package ai.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.model.FileInfo;
import app.model.Track;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import com.brilalor.android.app.actionitem.ActionItemRequest;
import com.brilalor.android.app.actionitem.ActionItemRequestTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadRequestTest {

    private StubServer server;
    private volatile boolean done;
    private volatile ErrorInfo error;

    private final EmptyResponseListener listener = new EmptyResponseListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess(Object payload) {
        }

        @Override
        public void onError(ErrorInfo errorInfo, Object payload) {
            error = errorInfo;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(BaseRequest request, String action, HashMap<String, Object> params) throws InterruptedException {
        request.setParams(params);
        request.setKey(new CompositeKey("type_ai", action));
        request.setListener(listener);
        done = false;
        error = null;
        request.execute(true);
        for (int i = 0; i < 500 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer to " + action, done);
        assertNull(error);
    }

    @Test
    public void sentFilesAreAttachedToTheItem() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "Ship it".getBytes(StandardCharsets.UTF_8));
        FileInfo info = new FileInfo();
        info.setFile(file);
        info.setMimeType("notes.txt");
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("ai_id", "201");
        params.put("attachment_list", files);
        send(DataFactory.getInstance(DataFactory.DataType.ATTACHMENT), "send_attachment", params);

        HashMap<String, Object> list = new HashMap<>();
        list.put("team_work_id", "1");
        list.put("state", "1");
        ActionItemRequest items = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        send(items, "ai_team_work", list);
        Track item = items.getTeamWork().getY().get(0);
        assertEquals(201, item.getTrackNo());
        assertEquals(2, item.getX());
    }
}
