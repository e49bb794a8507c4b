/*
 * Runs a one-to-one chat screen on Firebase Realtime Database, with messages under
 * chats/chat-<listenerId>-<userId> and presence records under users/user-<id>. onCreate binds
 * views, takes the user id from preferences and the listener's id and name from the intent extras,
 * then attaches a live message listener feeding MainAdapter and a value listener tracking the
 * listener's status. Sending writes to the chat node and, while the listener shows as offline,
 * also requests an API notification. The lifecycle methods update the user's own presence record
 * and save a per-chat seen-message count, and onDestroy detaches both listeners.
 */
package com.talsara.fluiido.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talsara.fluiido.chat.ChatUser;
import com.talsara.fluiido.chat.MainAdapter;
import com.talsara.fluiido.chat.MapWrapper;
import com.talsara.fluiido.chat.Message;
import com.talsara.fluiido.chat.SCUtils;
import com.talsara.fluiido.network.ApiClient;
import com.talsara.fluiido.network.ApiInterface;
import com.talsara.fluiido.network.Responces.CommonResponse;
import com.talsara.fluiido.utils.PreferenceHelper;
import com.talsara.fluiido.utils.Utils;
import com.talsara.fluiido.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity {
    private ChatActivity context;
    private Bundle extras;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.progressBarC)
    ProgressBar progressBarC;
    @Bind(R.id.chatRecyclerView)
    RecyclerView chatRecyclerView;
    @Bind(R.id.llBottomC)
    LinearLayout llBottomC;
    @Bind(R.id.etMsgC)
    EditText etMsgC;
    @Bind(R.id.btnSendMsgC)
    Button btnSendMsgC;

    /**
     * Holds the loaded messages in arrival order; the same list is handed to MainAdapter, and the
     * child listener appends to it before refreshing or scrolling the adapter.
     */
    ArrayList<Message> messages = new ArrayList<Message>();
    private MainAdapter adapter;

    private ApiInterface apiService;
    private Call<CommonResponse> sendCall;

    private PreferenceHelper prefs;
    private Gson gson;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    /**
     * Seen-message counts keyed by chat node key, restored from the f_chat_counts preference in
     * onCreate and written back with this chat's count in onPause.
     */
    private HashMap<String, Integer> chatCounts;

    private String username = "testClient";
    private String userKey = "";
    /**
     * Seconds since the epoch of the last send; the starting 0 lets the first message through the
     * three-second throttle.
     */
    private long lastSendTime = 0;
    /**
     * Placeholder key; onCreate replaces it with chat-<listenerId>-<username> once both ids are
     * known, and every later chat read, write and listener removal uses that value.
     */
    private String chatNodeKey = "chat-" + username + "-testListner";
    /**
     * Starts at 1 and sendMessage increments it, so a value above 1 means the user has sent at
     * least one message since the screen was created.
     */
    private int sentCount = 1;
    private String listenerId = "";
    private String listenerName = "";
    private int lastSeenCount = 0;
    /**
     * Last status read from the listener's user record, 0 until the status listener reports;
     * sendMessage calls the notification API only while it is 0.
     */
    private int listenerStatus = 0;
    /** Registered in onCreate, removed in onDestroy. */
    private ChildEventListener messagesListener;
    /**
     * Kept so onDestroy can detach the status listener attached in observeListenerStatus.
     */
    private ValueEventListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        extras = getIntent().getExtras();
        context = this;
        prefs = new PreferenceHelper(context, "f_user_details");
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference();
        apiService = ApiClient.getClient().create(ApiInterface.class);
        gson = new Gson();
        chatCounts = new HashMap<>();
        // Replaces the placeholder username with the stored user id, or with an empty string if
        // none is stored.
        username = prefs.getString("f_Userid", "");

        if (extras != null) {
            listenerId = extras.getString("f_listner_id");
            listenerName = extras.getString("f_listner_name");
        }

        // Example: listener id 42 and user id 7 give chat-42-7; without extras both listener
        // fields stay empty and the key becomes chat--7.
        chatNodeKey = "chat-" + listenerId + "-" + username;
        getSupportActionBar().setTitle(listenerName);
        // The spinner stays visible until the one-shot check below finds the chat empty or the
        // first message arrives.
        progressBarC.setVisibility(View.VISIBLE);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MainAdapter(context, messages, listenerName);
        chatRecyclerView.setAdapter(adapter);
        chatRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Dragging passes true to setHighlighted; the child listener passes false once
                    // the user has sent a message.
                    adapter.setHighlighted(true);
                }
            }
        });

        // One-shot read of the whole chat node, needed only for the empty case, because with
        // existing messages onChildAdded hides the spinner instead.
        databaseReference.child("chats").child(chatNodeKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                //hide the progress bar when the chat has no messages
                if (data.getChildrenCount() == 0) {
                    progressBarC.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Fires once for each of the latest 200 stored messages and then for each new one, so
        // history and live messages take the same path.
        messagesListener = databaseReference.child("chats").child(chatNodeKey).limitToLast(200).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //attach a child listeners to the chat database to receive new messages in real time
                progressBarC.setVisibility(View.GONE);
                Message message = dataSnapshot.getValue(Message.class);
                messages.add(message);

                //the user has sent a message in this session
                if (sentCount > 1) {
                    adapter.scrollToBottom();
                    adapter.setHighlighted(false);
                    adapter.setEnabled(false);

                    //if few messages then no need to auto scroll
                    if (adapter.getItemCount() > 2) {
                        chatRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                } else {
                    //the user has not sent a message yet
                    adapter.notifyDataSetChanged();
                    // Before the user has sent anything, the whole list is refreshed and scrolled
                    // to its last item on every added message.
                    chatRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }

                // Records how many messages are loaded; onPause saves this as the seen count for
                // this chat.
                lastSeenCount = messages.size();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal depends on the list finding an element matching the deserialized
                // Message; if none matches, the list is unchanged but the adapter is still
                // refreshed.
                messages.remove(dataSnapshot.getValue(Message.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        etMsgC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events and the IME send action both go through performClick, so they
                // take the same debounced path to sendMessage as a tap; returning false leaves the
                // editor's own handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    btnSendMsgC.performClick();
                }
                return false;
            }
        });

        // registerUser sets userKey before starting its read, and onResume and onStop then use
        // that key.
        registerUser();
        observeListenerStatus();

        String chatCountsStr = prefs.getString("f_chat_counts", "");
        if (!chatCountsStr.isEmpty()) {
            // Replaces the empty map created above with the saved one, so counts stored for other
            // chats survive the write in onPause.
            chatCounts = gson.fromJson(chatCountsStr, MapWrapper.class).getMap();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The bar's height is known only after layout, so the margin is set from a global layout
        // callback that removes itself after one run; each focus change adds a new one.
        llBottomC.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBottomC.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A bottom margin equal to the input bar's height keeps the last messages out from
                // under the bar; with a 120px bar the list ends 120px above the bottom.
                rlParams.setMargins(0, 0, 0, llBottomC.getHeight());
                chatRecyclerView.setLayoutParams(rlParams);
            }
        });

    }

    private void sendMessage(String msgText) {
        if (msgText.isEmpty()) {
            // Empty input, including input that was only spaces before onClick trimmed it, gets a
            // shake animation and nothing is written.
            btnSendMsgC.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        long currentInMillis = System.currentTimeMillis();
        // Times compare in whole seconds: after a send at 100 s, one at 102 s gives 2 and is
        // rejected, while one at 103 s gives 3 and goes through.
        long currentInSeconds = currentInMillis / 1000;

        //threshold 3 secs
        if (currentInSeconds - lastSendTime < 3) {
            Snackbar snackbar = SCUtils.showSnackbar(context, findViewById(android.R.id.content), "You cannot send messages so fast.");
            snackbar.show();
            return;
        }

        // Only sends that pass both checks are counted, which is what onChildAdded tests through
        // sentCount > 1.
        sentCount++;
        etMsgC.setText("");

        Utils utils = new Utils(context);
        utils.hideKeyboard();

        Message message = new Message(username, msgText, System.currentTimeMillis() / 1000);

        // push() only produces a new unique key here; the message itself is written under
        // chats/<chatNodeKey>, where the child listener picks it up.
        String messageNodeKey = databaseReference.child(chatNodeKey).push().getKey();
        databaseReference.child("chats").child(chatNodeKey).child(messageNodeKey).setValue(message);
        lastSendTime = System.currentTimeMillis() / 1000;

        //listener is offline: send the message through the API
        if (listenerStatus == 0) {
            // The API key comes from preferences; both callbacks are empty, so the outcome of the
            // notification request does not change the screen.
            sendCall = apiService.sendMessageNotification(prefs.getString("f_APIkey", ""), listenerId, msgText);
            sendCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, final Response<CommonResponse> response) {
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                }
            });
        }
    }

    private void registerUser() {
        // Built from the username read in onCreate, this key names the user's presence record for
        // every later write.
        userKey = "user-" + username;

        databaseReference.child("users").child(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                // A missing record is created with status 1; an existing one supplies the stored
                // user id, which replaces username, and is then rewritten with the preference name
                // and status 1.
                if (!data.exists()) {
                    createUser();
                } else {
                    ChatUser user = data.getValue(ChatUser.class);
                    username = user.getuID();
                    String name = user.getuName();

                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Logged in as " + name, Snackbar.LENGTH_SHORT);
                    snackbar.show();

                    //store the user's details and mark them online
                    databaseReference.child("users").child(userKey).setValue(new ChatUser(username, prefs.getString("f_Name", ""), 1, 0));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void observeListenerStatus() {
        String listenerKey = "user-" + listenerId;

        // Stays attached until onDestroy and fires on every change to the listener's record, so
        // the subtitle and listenerStatus follow the listener's presence live.
        statusListener = databaseReference.child("users").child(listenerKey).limitToLast(10000).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                if (data.exists()) {
                    ChatUser user = data.getValue(ChatUser.class);
                    listenerStatus = user.getUserStatus();
                    updateStatusSubtitle(listenerStatus);
                } else {
                    // A missing record shows Offline but leaves listenerStatus at its previous
                    // value.
                    updateStatusSubtitle(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void updateStatusSubtitle(int userStatus) {
        // Only 0 and 1 change the subtitle; any other status leaves the current subtitle shown.
        switch (userStatus) {
            case 0:
                getSupportActionBar().setSubtitle("Offline");
                break;
            case 1:
                getSupportActionBar().setSubtitle("Online");
                break;
        }
    }

    private void createUser() {
        // The new record uses status 1, the same value registerUser and onResume write for an
        // active user.
        ChatUser user = new ChatUser(username, prefs.getString("f_Name", ""), 1, 0);
        databaseReference.child("users").child(userKey).setValue(user);
    }

    @OnClick(R.id.btnSendMsgC)
    public void onClick() {
        // The text is trimmed, so input of only spaces counts as empty in sendMessage.
        sendMessage(etMsgC.getText().toString().trim());
    }

    @Override
    protected void onStop() {
        // Writes status 0 to the user's presence record whenever the screen stops being visible;
        // onResume writes 1 again.
        databaseReference.child("users").child(userKey).setValue(new ChatUser(username, prefs.getString("f_Name", ""), 0, 0));
        super.onStop();
    }

    @Override
    protected void onPause() {
        MapWrapper mapWrapper = new MapWrapper();
        // Example: with 57 messages loaded this chat's entry becomes 57, and the whole map is
        // saved as JSON through MapWrapper under f_chat_counts.
        chatCounts.put(chatNodeKey, lastSeenCount);
        mapWrapper.setMap(chatCounts);
        prefs.beginEdit();
        prefs.setString("f_chat_counts", gson.toJson(mapWrapper));
        prefs.commitEdit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.beginEdit();
        // f_chatapp is true while this screen is resumed and is set to false in onDestroy.
        prefs.setBoolean("f_chatapp", true);
        prefs.commitEdit();
        // The guard skips the presence write while userKey is still empty.
        if (!userKey.isEmpty()) {
            databaseReference.child("users").child(userKey).setValue(new ChatUser(username, prefs.getString("f_Name", ""), 1, 0));
        }
    }

    @Override
    protected void onDestroy() {
        prefs.beginEdit();
        prefs.setBoolean("f_chatapp", false);
        prefs.commitEdit();
        // Each listener is removed through a query built the same way as the one it was attached
        // to in onCreate.
        databaseReference.child("chats").child(chatNodeKey).limitToLast(200).removeEventListener(messagesListener);
        databaseReference.child("users").child("user-" + listenerId).limitToLast(10000).removeEventListener(statusListener);
        super.onDestroy();
    }
}
