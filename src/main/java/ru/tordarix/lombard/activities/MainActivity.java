/*
 * Loads the ticket list from the local database into an adapter that also feeds the sticky header
 * decoration, and reloads both whenever the data may have changed. Data changes after a
 * pull-to-refresh finishes (BaseActivity calls backgroundTask, onTaskStateChanged and onDone),
 * after DataObserver event 0, and after a successful add. A result from a ticket screen updates
 * only that ticket's row.
 */
package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.adapters.TicketAdapter;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.TicketsUtils;
import ru.tordarix.lombard.logic.recycler_view.RecyclerViewHideOnScrollListener;
import ru.tordarix.vdgb_baseobjects.Response;

/**
 * The ticket list: stored tickets under sticky status headers, pull to refresh from the server,
 * the add button and About. With the "isDemo" extra it shows the sample tickets instead.
 */
public class MainActivity extends BaseActivity {

    /**
     * Public request code; onActivityResult matches it against a result that carries the "ticket"
     * extra.
     */
    public static final int REQUEST_TICKET = 100;
    private static final int REQUEST_ADD = 101;

    private boolean mIsDemo;
    private TicketAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mIsDemo = getIntent().getBooleanExtra("isDemo", false);
        // In demo mode the three sample tickets are saved again on each create before the list is
        // loaded, so loadTickets finds them.
        if (mIsDemo) {
            DBOperations dbOperations = new DBOperations(this);
            for (int i = 1; i <= 3; i++) {
                dbOperations.saveDemoTicket(i);
            }
        }

        mAdapter = new TicketAdapter(loadTickets());
        // The decoration takes its header data from the adapter, so it must be built after the
        // adapter and invalidated whenever the adapter's tickets change.
        mHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        RecyclerView listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(mAdapter);
        listView.addItemDecoration(mHeadersDecoration);

        View addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.NEED_RESULT_TAG, true);
            startActivityForResult(intent, REQUEST_ADD);
        });
        // Hides and shows the add button as the list scrolls.
        listView.addOnScrollListener(new RecyclerViewHideOnScrollListener(addButton));

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull starts BaseActivity's task. Its begin and end states drive the spinner through
        // onTaskStateChanged, and its completion reloads the list through onDone.
        mSwipeRefreshLayout.setOnRefreshListener(this::startTask);
    }

    private List<Ticket> loadTickets() {
        DBOperations dbOperations = new DBOperations(this);
        return mIsDemo ? dbOperations.getDemoTickets() : dbOperations.getTickets();
    }

    private void showTickets() {
        mAdapter.setTickets(loadTickets());
        // The decoration caches header views, so without this the status headers would stay as
        // they were for the old list.
        mHeadersDecoration.invalidateHeaders();
    }

    @Override
    protected Response backgroundTask() {
        return new TicketsUtils(this).refreshTickets();
    }

    @Override
    protected void onTaskStateChanged(boolean isBegin) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isBegin);
        }
    }

    @Override
    protected void onDone() {
        showTickets();
    }

    @Override
    public void onEvent(int action, Object data) {
        super.onEvent(action, data);
        if (action == 0) {
            // The reload is posted to the main thread, since adapter changes must happen there
            // whatever thread delivered the event.
            runOnUiThread(this::showTickets);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked here. TicketActivity returns the "ticket" extra only
        // after a rename, so leaving it without renaming gives null data and changes nothing.
        if (requestCode == REQUEST_TICKET && data != null && data.hasExtra("ticket")) {
            mAdapter.onTicketChanged((Ticket) data.getSerializableExtra("ticket"));
        } else if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            showTickets();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "Список билетов";
    }
}
