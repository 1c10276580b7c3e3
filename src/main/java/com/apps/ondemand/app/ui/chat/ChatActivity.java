/*
 * Shows the message thread for one job. The thread is loaded in pages of 20 from the chat thread
 * endpoint and is extended live through socket acknowledgements and push notifications. The job id
 * and status come from the launching intent; onResume resets paging and the adapter and requests
 * the first page, and each swipe-to-refresh requests the next older page while hasMore is true.
 * handleSuccess parses a page, sets the toolbar subtitle and avatar, and either builds the
 * ChatAdapter or prepends the older messages to it. A sent message is not added locally: it
 * appears only when the socket acknowledgement returns it, and incoming messages arrive as pushes;
 * both paths go through addChat, which drops ids already shown. Input is locked for job status 6
 * or 9 and for threads the server marks as past.
 */
package com.apps.ondemand.app.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.Chat;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseRecyclerActivity implements View.OnClickListener {
    /**
     * Keeps its default until readIntentExtras finds extras; it is used as the thread id in the
     * load URL and as the jobId of every sent message.
     */
    private String jobId = "";
    private int pendingCount = 0;
    private int retryCount = 0;
    private int loadCount = 0;
    /**
     * Number of pages already fetched; the request offset is pageIndex * pageSize, so with
     * pageIndex 2 and pageSize 20 the next load asks for offset 40, limit 20.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Becomes true only when the last page came back full, and only then does a swipe load another
     * page.
     */
    private boolean hasMore = false;
    private int jobStatus = 0;
    private ChatAdapter adapter;
    private String userImageUrl = "";
    /**
     * Set from the server's isPastChat flag on each page; it locks input and selects the no-chat
     * wording in updateEmptyState.
     */
    private boolean isPastChat = false;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        setContentView(R.layout.activity_chat);

        setToolbarTitleRes(R.string.str_chat);

        readIntentExtras();

        setupRecyclerView();
        setupListeners();

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_send).requestFocus();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_image);

        // Only a URL that URLUtil accepts is loaded; Glide fetches it asynchronously, so the menu
        // item keeps its current icon until the bitmap arrives.
        if (URLUtil.isValidUrl(userImageUrl)) {

            Glide.with(ChatActivity.this)
                    .asBitmap()
                    .load(CommonUtils.buildImageUrl(userImageUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            menuItem.setIcon(new BitmapDrawable(getResources(),
                                    com.apps.ondemand.common.utils.BitmapUtils.toMenuIcon(ChatActivity.this, resource)));
                        }
                    });


        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen restarts paging at offset 0.
        pageIndex = 0;
        pageSize = 20;

        loadThread();

        // Clearing the adapter makes the next displayMessages call build a fresh adapter from the
        // first page instead of prepending to the old list.
        adapter = null;

        setAdapter(null);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // Without extras, jobId and jobStatus keep their field defaults.
            jobId = getIntent().getExtras().getString("key_job_id");
            jobStatus = getIntent().getIntExtra("key_job_status", 0);
        }
    }

    private void setupListeners() {
        findViewById(R.id.btn_send).setOnClickListener(this);

        getEditText(R.id.et_chat).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The send button is enabled only while the field holds at least one character.
                if (charSequence.length() == 0) {
                    findViewById(R.id.btn_send).setEnabled(false);
                } else {
                    findViewById(R.id.btn_send).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Chat input is disabled for job statuses 6 and 9
        if (jobStatus == 6 || jobStatus == 9) {

            getEditText(R.id.et_chat).setEnabled(false);
            getEditText(R.id.et_chat).setFocusable(false);
            getEditText(R.id.et_chat).setFocusableInTouchMode(false);
            findViewById(R.id.btn_send).setEnabled(false);

        }

    }

    private void setupRecyclerView() {
        RecyclerView rvMessages = getRecyclerView();
        rvMessages.setNestedScrollingEnabled(false);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        rvMessages.setHasFixedSize(true);
        rvMessages.setItemViewCacheSize(20);
        rvMessages.setDrawingCacheEnabled(true);
        rvMessages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe fetches the next older page only while hasMore is true; otherwise the
                // spinner is just stopped.
                if (hasMore) {
                    loadThread();
                } else {
                    getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });
    }

    private void loadThread() {
        // The offset and limit come from pageIndex and pageSize, and the user type is the literal
        // "sp".
        String url = String.format("chatting/thread/%s?userType=%s&offset=%s&limit=%s",
                jobId, "sp", pageIndex * pageSize, pageSize);

        ApiRequest apiRequest = new ApiRequest(ApiUrls.buildUrl(url));

        apiRequest.setMethod("GET");
        apiRequest.setAuthToken(CommonUtils.getAuthToken());

        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void handleSuccess(ApiResponse result) {
        super.handleSuccess(result);

        try {

            // The spinner is stopped before any parsing, so it stays stopped even when a malformed
            // body throws below.
            getSwipeRefreshLayout().setRefreshing(false);

            JSONObject response = new JSONObject(result.getBody());

            if (response.getInt("success") == 1) {

                JSONObject data = response.getJSONObject("data");

                // A missing userData field throws JSONException, which skips the rest of this page
                // and is only logged.
                String userName = data.getJSONObject("userData").getString("name");
                String imageUrl = data.getJSONObject("userData").getString("profileImage");

                isPastChat = CommonUtils.readBoolean(data, "isPastChat");

                // A past thread gets the same locked input as job status 6 or 9.
                if (isPastChat) {

                    getEditText(R.id.et_chat).setEnabled(false);
                    getEditText(R.id.et_chat).setFocusable(false);
                    getEditText(R.id.et_chat).setFocusableInTouchMode(false);
                    findViewById(R.id.btn_send).setEnabled(false);

                }

                setSubtitle(getString(R.string.str_chat_sub) + " " + userName);

                // Storing the URL invalidates the options menu, which runs onPrepareOptionsMenu
                // and loads the avatar.
                setUserImageUrl(imageUrl);

                JSONArray chatArray = data.getJSONArray("messages");

                if (chatArray.length() > 0) {

                    Type chatType = new TypeToken<List<Chat>>() {
                    }.getType();

                    // Gson builds Chat objects and stores them in a List<ListItem> through the
                    // TypeToken type.
                    List<ListItem> chatList = new Gson().fromJson(chatArray.toString(), chatType);

                    if (chatList == null) {
                        chatList = new ArrayList<>();
                    }

                    displayMessages(chatList);

                    // A full page of exactly pageSize items means more may exist, so the index
                    // advances; a short page, for example 13 items, ends paging.
                    if (pageSize == chatArray.length()) {
                        hasMore = true;
                        pageIndex += 1;
                    } else {
                        hasMore = false;
                    }

                } else {

                    // An empty first page shows the empty-state text; an empty later page only
                    // ends paging.
                    if (pageIndex == 0) {
                        updateEmptyState();
                    } else {
                        hasMore = false;
                    }

                }
            } else {

                // When success is not 1, the empty state is refreshed and the server's message is
                // shown.
                updateEmptyState();
                showMessage(response.getString("message"));
            }

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    private void setUserImageUrl(String imageUrl) {
        this.userImageUrl = imageUrl;
        invalidateOptionsMenu();
    }

    @Override
    public void handleError(ApiResponse result) {
        super.handleError(result);
        updateEmptyState();
    }

    /**
     * The first call builds the adapter and scrolls to the last message. Later calls treat items
     * as an older page: they drop the items whose id is already shown and prepend the rest.
     */
    private void displayMessages(List<ListItem> items) {
        if (adapter == null) {
            adapter = new ChatAdapter(this, items, this);
            setAdapter(adapter);

            getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        } else {

            int index;

            for (int i = 0; i < adapter.getItemCount(); i++) {

                // Each adapter item removes at most one match from items, compared by id ignoring
                // case.
                index = indexOfChat(items, adapter.getItem(i));

                if (index != -1) {
                    items.remove(index);
                }

            }

            adapter.prependMessages(items);

            // Scrolls to the last prepended message, which sits just above the previous top row;
            // for example, 20 new older messages bring position 19 into view.
            getRecyclerView().scrollToPosition(items.size() - 1);
        }
    }

    /**
     * Linear search that returns the index of the first item whose Chat id equals searchedFor's id
     * ignoring case, or -1; every element is cast to Chat.
     */
    public int indexOfChat(List<ListItem> items, ListItem searchedFor) {

        Chat chat = (Chat) searchedFor;

        for (int i = 0; i < items.size(); i++) {

            if (((Chat) items.get(i)).getId().equalsIgnoreCase(chat.getId())) {
                return i;
            }

        }

        return -1;
    }

    private void updateEmptyState() {
        // The info text is visible only when there is no adapter or the adapter has no items.
        findViewById(R.id.tv_info).setVisibility(isChatEmpty() ? View.VISIBLE : View.GONE);

        // Closed threads get the no-chat wording; open ones get a prompt to start chatting.
        if (jobStatus == 6 || jobStatus == 9 || isPastChat) {
            getTextView(R.id.tv_info).setText(R.string.str_no_chat_found);
        } else {
            getTextView(R.id.tv_info).setText(R.string.str_start_chatting);
        }
    }

    private boolean isChatEmpty() {

        if (adapter == null) {
            return true;
        } else {
            return adapter.getItemCount() == 0;
        }

    }

    @Override
    public void onClick(View view) {
        EditText etChat = (EditText) findViewById(R.id.et_chat);

        String message = etChat.getText().toString();

        // Empty input is ignored; after sending, the field is cleared, and the text watcher then
        // disables the send button.
        if (!message.isEmpty()) {
            sendMessage(message);

            etChat.setText("");
        }
    }

    @Override
    public void handlePushNotification(Intent intent) {
        super.handlePushNotification(intent);

        // Only two push types are acted on; any other type leaves the screen unchanged.
        String type = intent.getExtras().getString("Type");

        if (type.equalsIgnoreCase("messageSendingToReceiverKey")) {

            try {

                // The data extra holds one message object; it is appended first and its _id is
                // then reported as read over the socket.
                JSONObject message = new JSONObject(intent.getStringExtra("data"));

                appendMessageFromJson(message);

                // A missing _id only skips the read receipt, because the message has already been
                // appended.
                try {
                    markAsRead(message.getString("_id"));
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }

            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

        } else if (type.equalsIgnoreCase("userCancelJob")) {
            // A cancelled job closes the chat screen.
            finish();
        }
    }

    private void appendMessageFromJson(JSONObject message) {

        // Gson maps the JSON object to a Chat; a null result adds nothing.
        Chat chat = new Gson().fromJson(message.toString(), Chat.class);

        if (chat == null) {
            return;
        }

        addChat(chat);
    }

    private void markAsRead(String id) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);

            // Emits the markAsRead event with a body of the form {"id": id}.
            sendSocketMessage("markAsRead", jsonObject);

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    private void addChat(Chat chat) {
        // A message can arrive before any page has loaded, so an empty adapter is created on
        // demand.
        if (adapter == null) {
            adapter = new ChatAdapter(this, new ArrayList<ListItem>(), this);
            setAdapter(adapter);
        }

        // A message whose id is already in the list is dropped, so a message delivered through
        // both a page load and a socket event is shown once.
        if (isDuplicate(chat)) {
            Log.d("Duplication", "Removed");
            return;
        }

        // New messages go to the bottom and the list scrolls there; updateEmptyState then hides
        // the info text.
        adapter.addItem(chat);
        adapter.notifyDataSetChanged();
        getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);


        updateEmptyState();
    }

    /**
     * Scans every item without stopping early and returns true if any id matches ignoring case, or
     * false for an empty list; every item is cast to Chat.
     */
    private boolean isDuplicate(Chat chat) {

        boolean isDuplicate = false;

        List<ListItem> parsedList = adapter.getItems();

        if (parsedList != null && adapter.getItems().size() > 0) {

            for (ListItem item : adapter.getItems()) {

                Chat msg = (Chat) item;

                if (msg.getId().equalsIgnoreCase(chat.getId())) {
                    isDuplicate = true;
                }

            }

        }

        return isDuplicate;
    }

    private void sendMessage(String message) {

        JSONObject object = new JSONObject();

        try {
            object.put("jobId", jobId);
            object.put("messageText", message);
            object.put("senderUserType", "sp");
            object.put("receiverUserType", "user");
            // The sender id is read from UserPrefs at send time.
            object.put("senderUserId", UserPrefs.getId());

            // The acknowledgement's first argument is parsed as JSON and the message under
            // "resource" is what gets displayed; a send that gets no acknowledgement adds nothing
            // to the list.
            sendSocketMessageWithCallback("messageSendingKey", object, new io.socket.client.Ack() {
                @Override
                public void call(Object... args) {

                    if (args.length > 0) {

                        // The socket client calls acknowledgements on its own thread, so the
                        // adapter and view work is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject json = new JSONObject(args[0].toString()).getJSONObject("resource");

                                    appendMessageFromJson(json);

                                } catch (JSONException e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        });
                    }

                }
            });
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
