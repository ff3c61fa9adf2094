package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.ObjectInterface.EventListener;
import com.syravia.stayhome.code.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the data layer's calls give back what the backend stored. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends StayHomeTestBase {

    private List<Event> newest(int userID) throws InterruptedException {
        List<Event> events = new ArrayList<>();
        boolean[] done = {false};
        Utils.SelectNewestEvent(app, userID, new EventListener() {
            @Override
            public void OnCompleteListener(ArrayList<Event> lsevent, int Action) {
                events.addAll(lsevent);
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
        TagBLE tag = storeTag("C4:7C:8D:6A:11:22");
        assertTrue(backend.tags.containsKey(tag.getId()));
        assertEquals("C4:7C:8D:6A:11:22", tag.getMacAddress());
        assertEquals("Bracelet", tag.getName());
        assertEquals("admin", tag.getUserName());
        assertNotNull(tag.getCreateDate());
    }

    @Test
    public void newestEventIsTheLastPosted() throws Exception {
        int userID = saveUser("Nguyen Van An", "").getId();
        assertTrue(newest(userID).isEmpty());
        post(userID, 2);
        post(userID, 3);
        List<Event> events = newest(userID);
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getEventTypeID());
        assertEquals(userID, events.get(0).getUserID());
        assertEquals("1 Le Loi", backend.notifications.get(1).get("message"));
    }
}
