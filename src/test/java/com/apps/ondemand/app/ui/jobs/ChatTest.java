/*
 * Opens ChatActivity for jobs seeded through the AppTest helpers, with control("message", ...)
 * posting the customer's side of the conversation. The tests check the thread loading, the
 * worker's messages going out over the socket and the customer's arriving live. They also check
 * that pulling loads older pages only while the last page was full, and that a finished job's chat
 * cannot be used. chatIntent passes the job id and a job status, and the screen reads the status
 * to decide whether chatting is open.
 */
package com.apps.ondemand.app.ui.jobs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.models.Chat;
import com.apps.ondemand.app.ui.chat.ChatActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A job's chat loads its thread, sends the worker's messages over the socket and shows the customer's as they come. */
public class ChatTest extends AppTest {

    @Test
    public void threadLoadsAndMessagesGoBothWays() throws Exception {
        String cookie = readyWorker("5550601"), job = acceptedJob(cookie, 59.437, 24.753);
        // Both customer messages exist before the screen opens, so they can only arrive through
        // the thread load.
        control("message", "jobId", job, "message", "Are you coming today?");
        control("message", "jobId", job, "message", "The door code is 1234.");
        ChatActivity chat = start(ChatActivity.class, chatIntent(job, 2));
        // The socket must be connected before sending or expecting live messages, or a message
        // sent now could be missed.
        awaitSocket(chat.socketService);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The subtitle is the chat string followed by the customer's name, which acceptedJob sets
        // to Mari Tamm.
        assertEquals(chat.getString(R.string.str_chat_sub) + " Mari Tamm", ((TextView) chat.findViewById(R.id.tv_toolbar_sub_title)).getText().toString());

        // An empty message is not sent; a typed one is, and the field is cleared.
        EditText input = chat.findViewById(R.id.et_chat);
        // This first tap, with the field empty, must add no row: the count only reaches 3 after
        // text is typed and sent.
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("On my way");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());
        await(() -> list.getAdapter().getItemCount() == 3);
        control("message", "jobId", job, "message", "Great, thanks!");
        // The customer's message sent while the screen is open arrives over the socket and becomes
        // the fourth row.
        await(() -> list.getAdapter().getItemCount() == 4);
        // Idling lets the list lay out its rows before their texts are read.
        idle(10);
        String shown = texts(list);
        assertTrue(shown, shown.contains("The door code is 1234.") && shown.contains("On my way") && shown.contains("Great, thanks!"));
        // The server's thread must hold all four messages in order. The worker's message is third,
        // with the sender type 2 its messages carry.
        JsonArray thread = call("GET", "chatting/thread/" + job, null, cookie).getAsJsonObject("data").getAsJsonArray("messages");
        assertEquals(4, thread.size());
        JsonObject sent = thread.get(2).getAsJsonObject();
        assertEquals("On my way", sent.get("message").getAsString());
        assertEquals(2, sent.get("senderType").getAsInt());
    }

    @Test
    public void pullingLoadsOlderMessagesWhileTheLastPageWasFull() throws Exception {
        String job = acceptedJob(readyWorker("5550603"), 59.437, 24.753);
        // 22 messages fill a first page of 20 and leave 2 for a second page.
        for (int i = 1; i <= 22; i++) control("message", "jobId", job, "message", "Message " + i);
        ChatActivity chat = start(ChatActivity.class, chatIntent(job, 2));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout has no public getter for its listener, so its private field is read
        // by reflection to trigger a pull without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The two older messages are put before the loaded ones, so the oldest, Message 1, ends up
        // at position 0.
        await(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("Message 1", ((Chat) ((BaseRecyclerAdapter) list.getAdapter()).getItem(0)).getMessage());
        // The second page was not full, so there is nothing older to load.
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // No request is made, so the spinner is not left running.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void chatOfAFinishedJobIsClosed() throws Exception {
        // The job is already completed, and the intent says so with status 6.
        String job = completedJob(readyWorker("5550602"), "Mari Tamm", 10, null);
        ChatActivity chat = start(ChatActivity.class, chatIntent(job, 6));
        // Once loading is done, input is disabled and the info text says no chat is found.
        awaitRequests();
        assertFalse(chat.findViewById(R.id.et_chat).isEnabled());
        TextView info = chat.findViewById(R.id.tv_info);
        assertTrue(info.isShown());
        assertEquals(chat.getString(R.string.str_no_chat_found), info.getText().toString());
    }

    private static Intent chatIntent(String job, int status) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("key_job_id", job).putExtra("key_job_status", status);
    }
}
