package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.BusinessObject.NotificationPost;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.ObjectInterface.EventListener;
import com.syravia.stayhome.code.Code.ObjectInterface.NotificationListener;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;
import com.syravia.stayhome.code.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the data layer's calls give back what the backend stored. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends StayHomeTestBase {

    private static <T> List<T> collect(List<T> into, List<T> from) {
        into.addAll(from);
        return into;
    }

    private List<Event> newest(int userID) throws InterruptedException {
        List<Event> events = new ArrayList<>();
        boolean[] done = {false};
        Utils.SelectNewestEvent(app, userID, new EventListener() {
            @Override
            public void OnCompleteListener(ArrayList<Event> lsevent, int Action) {
                collect(events, lsevent);
                done[0] = true;
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the newest event", () -> done[0]);
        return events;
    }

    @Test
    public void tagInsertGivesBackStoredTag() throws Exception {
        List<TagBLE> tags = new ArrayList<>();
        new TagBLE(0, "C4:7C:8D:6A:11:22", "Bracelet", "admin", 0, null).Insert(app, new TagBLEListener() {
            @Override
            public void OnCompleteListener(ArrayList<TagBLE> lstag, int Action) {
                collect(tags, lstag);
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the tag", () -> !tags.isEmpty());
        assertTrue(backend.tags.containsKey(tags.get(0).getId()));
        assertEquals("C4:7C:8D:6A:11:22", tags.get(0).getMacAddress());
        assertEquals("Bracelet", tags.get(0).getName());
        assertEquals("admin", tags.get(0).getUserName());
        assertNotNull(tags.get(0).getCreateDate());
    }

    @Test
    public void newestEventIsTheLastPosted() throws Exception {
        int userID = saveUser("Nguyen Van An", "").getId();
        assertTrue(newest(userID).isEmpty());
        for (int type : new int[]{2, 3}) {
            int before = backend.events.size();
            Utils.Insert(app, "1 Le Loi", type, userID, 10.5, 106.5, 0, 80, 3.3, new NotificationListener() {
                @Override
                public void OnCompleteListener(ArrayList<NotificationPost> lstNoti, int Action) {
                }

                @Override
                public void OnErrorListener(String Action, String ErrorDescription) {
                }
            });
            waitFor("the notification", () -> backend.events.size() > before);
        }
        List<Event> events = newest(userID);
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getEventTypeID());
        assertEquals(userID, events.get(0).getUserID());
        assertEquals("1 Le Loi", backend.notifications.get(1).get("message"));
    }
}
