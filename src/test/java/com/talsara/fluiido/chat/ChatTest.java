/*
 * Checks the chat screen and the chat list against the Firebase database and the portal. Tests
 * seed chats/chat-<tutor>-<me> with Message values and users/user-<id> with ChatUser presence
 * records through db(), then open screens. They read state back with read(), or read the portal's
 * recorded message notifications through messages(). touch() sends raw touch events to the centre
 * of a row, which drives the taps and long presses on the list.
 */
package com.talsara.fluiido.chat;

import static com.talsara.fluiido.TestSupport.await;
import static com.talsara.fluiido.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talsara.fluiido.R;
import com.talsara.fluiido.TestSupport;
import com.talsara.fluiido.activities.ChatActivity;
import com.talsara.fluiido.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat screen and the chat list, on the database stand-in and the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The signed-in client's id. It completes every chat path and marks the client's own messages.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        FirebaseDatabase.clearForTests();
        me = TestSupport.signedInClient().getId();
    }

    /** Forgets the listeners the screens left behind. */
    @After
    public void tearDown() {
        FirebaseDatabase.clearForTests();
    }

    @Test
    public void chatShowsMessagesSendsAndNotifiesOfflineTutor() {
        // A message seeded before opening must show up as history on the first load.
        db("chats/chat-1-" + me).push().setValue(new Message("1", "Hi, I am Anna", 1000));
        ActivityController<ChatActivity> controller = open("1", "Anna");
        ChatActivity chat = controller.get();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chatRecyclerView);
        // Rows prefix the sender: the tutor's name for their messages and "You" for the client's
        // own.
        await(() -> texts(list).contains("Anna: Hi, I am Anna"));
        assertEquals(MainActivity.class.getName(), chat.getSupportParentActivityIntent().getComponent().getClassName());
        // No users/user-1 record exists yet, so the tutor shows as Offline.
        assertEquals("Offline", chat.getSupportActionBar().getSubtitle());
        // Opening the chat writes the client's own presence with status 1, the value that shows as
        // Online elsewhere in these tests.
        assertEquals(1, read("users/user-" + me).getValue(ChatUser.class).getUserStatus());

        send(chat, "Hello Anna");
        await(() -> texts(list).contains("You: Hello Anna"));
        // Two children: the seeded message plus the one just sent.
        assertEquals(2, read("chats/chat-1-" + me).getChildrenCount());
        // The tutor is offline, so the send also posts a message notification to the portal.
        await(() -> messages("1").contains("Hello Anna"));

        // A closed chat screen stops listening to the messages and to the tutor's presence.
        controller.pause().stop().destroy();
        // After destroy, a new message and the tutor coming online must change neither the row
        // count of 2 nor the subtitle.
        db("chats/chat-1-" + me).push().setValue(new Message("1", "Still there?", 3000));
        db("users/user-1").setValue(new ChatUser("1", "Anna", 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Offline", chat.getSupportActionBar().getSubtitle());
    }

    @Test
    public void chatRefusesEmptyAndFastSendsAndNotifiesOnlyWhenTutorOffline() throws Exception {
        // Presence status 1 shows as "Online" in the chat's subtitle.
        db("users/user-2").setValue(new ChatUser("2", "Bruno", 1, 0));
        ChatActivity chat = open("2", "Bruno").get();
        await(() -> "Online".equals(chat.getSupportActionBar().getSubtitle()));

        ((EditText) chat.findViewById(R.id.etMsgC)).setText("   ");
        // Text made only of spaces counts as empty. The button gets an animation and nothing is
        // written, so "chats" stays absent.
        chat.findViewById(R.id.btnSendMsgC).performClick();
        assertNotNull(chat.findViewById(R.id.btnSendMsgC).getAnimation());
        assertFalse(read("chats").exists());

        send(chat, "First");
        // A second send right after the first is refused with a notice and not stored, so the chat
        // keeps one message.
        send(chat, "Too fast");
        await(() -> texts(chat.getWindow().getDecorView()).contains("You cannot send messages so fast."));
        assertEquals(1, read("chats/chat-2-" + me).getChildrenCount());

        db("users/user-2").setValue(new ChatUser("2", "Bruno", 0, 0));
        await(() -> "Offline".equals(chat.getSupportActionBar().getSubtitle()));
        // Sleeps in real time rather than advancing the looper, so the next send comes after a
        // longer gap than the refused one had.
        Thread.sleep(3000);
        send(chat, "Second");
        await(() -> messages("2").contains("Second"));
        // "First" went out while the tutor was online, so only "Second" produced a notification.
        assertFalse(messages("2").contains("First"));
    }

    @Test
    public void chatListShowsUnreadCountsOpensAndDeletesConversations() {
        db("users/user-1").setValue(new ChatUser("1", "Anna", 0, 0));
        db("users/user-2").setValue(new ChatUser("2", "Bruno", 0, 0));
        db("chats/chat-2-" + me).push().setValue(new Message("2", "Old news", 1000));
        DatabaseReference anna = db("chats/chat-1-" + me);
        anna.push().setValue(new Message("1", "Hi", 2000));
        // The chat screen stores how many messages were seen; two more arrive after it closes.
        ActivityController<ChatActivity> chat = open("1", "Anna");
        await(() -> texts(chat.get().findViewById(R.id.chatRecyclerView)).contains("Hi"));
        chat.pause().stop().destroy();
        // The screen saw 1 message, and 3 exist now, so the list should show an unread count of 3
        // − 1 = 2. The client's own message is counted too.
        anna.push().setValue(new Message(me, "Hello", 2001));
        anna.push().setValue(new Message("1", "How are you?", 2002));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab_chats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_chat_heads);
        await(() -> list.getChildCount() == 2);
        // Row text lines are name, last message, a time line of any text, then the unread count.
        // The conversation with the newer messages is listed first.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).matches("Anna\nHow are you\\?\n.*\n2\n"));
        // The other conversation's row has no unread count line.
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).matches("Bruno\nOld news\n.*\n"));

        // Press, then one second of looper time, then release makes a long press. It selects the
        // row and shows the delete action.
        touch(list, list.getChildAt(1), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, list.getChildAt(1), MotionEvent.ACTION_UP);
        assertTrue(list.getChildAt(1).isSelected());
        main.getWindow().getDecorView().findViewById(R.id.menu_action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getChildCount() == 1);
        assertFalse(read("chats/chat-2-" + me).exists());
        assertTrue(read("chats/chat-1-" + me).exists());

        // Press and release with no wait in between is a plain tap, which opens the chat with the
        // tutor's id and name.
        touch(list, list.getChildAt(0), MotionEvent.ACTION_DOWN);
        touch(list, list.getChildAt(0), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("f_listner_id"));
        assertEquals("Anna", started.getStringExtra("f_listner_name"));
    }

    @Test
    public void chatListTellsWhenThereAreNoConversationsAndIgnoresTouchesOnItsEmptyArea() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tab_chats).performClick();
        // With no conversations, the list shows this notice in the custom toast layout.
        await(() -> texts(main.findViewById(R.id.custom_toast_layout)).contains("You haven't chat with any user."));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView_chat_heads);
        // A tap and then a long press on the empty list area must neither open a chat nor show the
        // delete action.
        touch(list, list, MotionEvent.ACTION_DOWN);
        touch(list, list, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, list, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, list, MotionEvent.ACTION_UP);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.getWindow().getDecorView().findViewById(R.id.menu_action_delete));
    }

    private static ActivityController<ChatActivity> open(String tutorId, String tutorName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("f_listner_id", tutorId).putExtra("f_listner_name", tutorName);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMsgC)).setText(text);
        chat.findViewById(R.id.btnSendMsgC).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the chat notices the portal recorded for the tutor. */
    private static List<String> messages(String tutorId) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> notice : TestSupport.portal().recorded("sendMessageNotification")) {
            // Keeps only the notices addressed to the given tutor, in the order they were
            // recorded.
            if (tutorId.equals(notice.get("userid"))) {
                out.add(notice.get("message"));
            }
        }
        return out;
    }

    private static void touch(RecyclerView list, View row, int action) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the list's frame. getTop gives a child row's offset inside the list,
        // so the event lands at the row's centre.
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        // Returns the pooled event once it has been dispatched.
        event.recycle();
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener pass the snapshot out of the callback.
        final DataSnapshot[] out = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                out[0] = data;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }
}
