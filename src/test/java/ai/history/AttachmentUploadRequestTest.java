/*
 * Sends one text file as an attachment of action item 201 through the ATTACHMENT request, then
 * requests the ai_team_work list for team work 1 through the action item request. It checks that
 * item 201 comes first and counts two attachments. setUp signs in before each test and tearDown
 * stops that session. send fails the test when no answer comes or when an error is recorded.
 */
package ai.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.FileInfo;
import app.model.Track;
import app.request.BaseRequest;
import app.service.DataFactory;
import com.brilalor.android.app.actionitem.ActionItemRequest;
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
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadRequestTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Fails with the action named in the message when StandIn.send returns false, and also when
     * the session holds an error after answering.
     */
    private void send(BaseRequest request, String action, HashMap<String, Object> params) throws InterruptedException {
        assertTrue("no answer to " + action, standIn.send(request, action, params));
        assertNull(standIn.error);
    }

    @Test
    public void sentFilesAreAttachedToTheItem() throws Exception {
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "Ship it".getBytes(StandardCharsets.UTF_8));
        FileInfo info = new FileInfo();
        info.setFile(file);
        info.setName("notes.txt");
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
        // The listing request keeps its parsed team work, so the item is read back from the same
        // instance that was sent.
        Track item = items.getTeamWork().getActionItems().get(0);
        assertEquals(201, item.getActivityId());
        assertEquals(2, item.getAttachmentCount());
    }
}
