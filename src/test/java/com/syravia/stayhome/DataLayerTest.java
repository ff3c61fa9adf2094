/*
 * Checks that the data layer's static calls on AppUser, TagBLE and Utils reach the test backend
 * and hand back, through their listeners, what the backend stored. Each asynchronous call pairs a
 * listener with a one-element boolean array that the listener sets, and that array is handed to
 * waitFor as its condition. Only after that wait do the tests read the results. Assertions compare
 * the listener results with the backend's own maps and lists. The last test points Value.APIURL at
 * a local socket that accepts connections but never replies, and counts how many connections four
 * inserts open.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkDispatcher;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.BusinessObject.Value;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Code.ObjectInterface.EventListener;
import com.syravia.stayhome.code.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 16: the data layer's calls give back what the backend stored. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends StayHomeTestBase {

    /**
     * Collects the user's newest events. The flag is a one-element array because an anonymous
     * class can only capture effectively final locals, so a plain boolean could not be set from
     * the callback.
     */
    private List<Event> newest(int userID) throws InterruptedException {
        List<Event> events = new ArrayList<>();
        boolean[] done = {false};
        Utils.SelectNewestEvent(app, userID, new EventListener() {
            @Override
            public void OnCompleteListener(ArrayList<Event> lsevent, int Action) {
                events.addAll(lsevent);
                done[0] = true;
            }

            // Errors are ignored, so a failing request never sets the flag and the wait below does
            // not see success.
            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the newest event", () -> done[0]);
        return events;
    }

    @Test
    public void tagInsertGivesBackStoredTag() throws Exception {
        // The name and user name are not passed here, so the asserted values come from what
        // storeTag sends; the ampersand and accented letters in them must survive the round trip.
        TagBLE tag = storeTag("C4:7C:8D:6A:11:22");
        assertTrue(backend.tags.containsKey(tag.getId()));
        assertEquals("C4:7C:8D:6A:11:22", tag.getMacAddress());
        assertEquals("Vòng tay 1&2", tag.getName());
        assertEquals("Lê Văn", tag.getUserName());
        assertNotNull(tag.getCreateDate());
    }

    @Test
    public void newestEventIsTheLastPosted() throws Exception {
        int userID = saveUser("Nguyen Van An", "").getId();
        // Before any post the user has no events, so the list must be empty rather than holding a
        // default entry.
        assertTrue(newest(userID).isEmpty());
        post(userID, 2);
        post(userID, 3);
        List<Event> events = newest(userID);
        // Posts of types 2 then 3 must yield exactly one event, the type 3 one, so the call
        // returns only the latest rather than all events.
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getEventTypeID());
        assertEquals(userID, events.get(0).getUserID());
        assertEquals("1 Le Loi", backend.notifications.get(1).get("message"));
    }

    /** A listener that keeps what the data layer gives back. */
    private static AppUserListener into(List<AppUser> users, boolean[] done) {
        // Both callbacks set the flag, so a wait also ends on error; in that case nothing is added
        // and a later get(0) on the list throws IndexOutOfBoundsException.
        return new AppUserListener() {
            @Override
            public void OnCompleteListener(ArrayList<AppUser> lsAppUser, int Action) {
                users.addAll(lsAppUser);
                done[0] = true;
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
                done[0] = true;
            }
        };
    }

    @Test
    public void userWithoutSafeZoneIsGivenBackByUpdate() throws Exception {
        AppUser user = registerUser("Nguyen Van An", "012345678", "secret", "");
        List<AppUser> updated = new ArrayList<>();
        boolean[] done = {false};
        // The user has no safe zone, yet Update must still answer with the updated record, whose
        // first entry carries the new full name.
        AppUser.Update(app, user.getId(), 0, "", "Nguyen Van Binh", "012345678", "0901234567", "1, A, B, C", "2, D, E, F", 1,
                1990, 3, 5, "an@example.com", "", "secret", 0, into(updated, done));
        waitFor("the update", () -> done[0]);
        assertEquals("Nguyen Van Binh", updated.get(0).getFullName());
    }

    @Test
    public void passwordAndNamesWithSpacesAmpersandsAndAccentsArriveWhole() throws Exception {
        // Spaces, '&', '=' and accented letters corrupt a form or query encoded body unless each
        // value is escaped; the stored name and a login with the same password show both values
        // arrived unchanged.
        AppUser user = registerUser("Lê Văn & Cường", "012345678", "a&b=c d", "");
        assertEquals("Lê Văn & Cường", backend.users.get(user.getId()).get("fullName"));
        List<AppUser> loggedIn = new ArrayList<>();
        boolean[] done = {false};
        AppUser.Login(app, "012345678", "a&b=c d", into(loggedIn, done));
        waitFor("the login", () -> done[0]);
        assertEquals(user.getId(), loggedIn.get(0).getId());
    }

    @Test
    public void callsShareTheirQueues() throws Exception {
        storeTag("C4:7C:8D:6A:11:22");
        registerUser("Nguyen Van An", "012345678", "secret", "");
        // Counts Volley's NetworkDispatcher threads after a first tag insert and registration; a
        // second pair of calls must leave the count unchanged, which holds only if the calls reuse
        // existing request queues instead of starting new ones.
        long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        storeTag("C4:7C:8D:6A:11:33");
        registerUser("Nguyen Van Binh", "012345679", "secret", "");
        assertEquals(before, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void insertsAreSentOnceWhenTheServerAnswersLate() throws Exception {
        List<Socket> accepted = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port on loopback; leaving the try block closes the
        // server, which throws IOException in the accept loop and ends its thread.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Requests built from Value.APIURL now go to this server, which never writes a reply,
            // so each request can only end by timing out.
            Value.APIURL = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // Accepted sockets are kept open so the client waits for an answer instead of seeing
            // the connection dropped.
            new Thread(() -> {
                try {
                    while (true) accepted.add(server.accept());
                } catch (IOException closed) {
                }
            }).start();
            // Four inserts follow, for a user, a tag, an event and a safe zone; their results are
            // discarded because only the connection count is checked.
            AppUser.Insert(app, 0, "", "Nguyen Van An", "012345678", "0901234567", "1, A, B, C", "2, D, E, F", 1,
                    1990, 3, 5, "an@example.com", "", "secret", 0, into(new ArrayList<>(), new boolean[1]));
            new TagBLE(0, "C4:7C:8D:6A:11:22", "Bracelet", "admin", 0, null).Insert(app, null);
            Utils.Insert(app, "1 Le Loi", 2, 1, 10.5, 106.5, 0, 80, 3.3, null);
            AppUser.AddSafeZone(app, 1, 10.7769, 106.7009, into(new ArrayList<>(), new boolean[1]));
            Thread.sleep(3000); // past the 1 s timeout of each request and of a retry
            // One connection per insert: a retry after a timeout opens another connection, so any
            // insert sent twice pushes the count above four.
            assertEquals(4, accepted.size());
            for (Socket socket : accepted) socket.close();
        }
    }
}
