/*
 * Reads the ticket from the intent and shows it in a three-page ViewPager linked to a TabLayout,
 * with one fragment per tab. Tab changes send an analytics event. The rename menu item opens a
 * dialog that saves the new name by ticket id, updates the title and sets the renamed ticket as
 * the activity result. Up and back both finish the screen with whatever result was last set.
 */
package ru.tordarix.lombard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.fragments.ItemsFragment;
import ru.tordarix.lombard.fragments.OperationsFragment;
import ru.tordarix.lombard.fragments.TicketInfoFragment;
import ru.tordarix.lombard.logic.AnalyticUtils;

/**
 * One ticket (the "ticket" extra) in three tabs: information, items and operations. Renaming the
 * ticket stores the name and returns the renamed ticket to the caller.
 */
public class TicketActivity extends BaseActivity {

    /**
     * The order must match the positions in getItem (0 information, 1 items, 2 operations). The
     * same strings serve as tab titles and as analytics labels.
     */
    private static final String[] TAB_NAMES = {"Информация", "Предметы", "Операции"};

    private Ticket mTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        // The extra is required; without it the getNameOfNumber call below throws a
        // NullPointerException.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(mTicket.getNameOfNumber());

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behaviour only the visible fragment reaches the resumed state; the
        // neighbouring pages stay at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return TicketInfoFragment.newInstance(mTicket);
                    case 1:
                        return ItemsFragment.newInstance(mTicket);
                    // Position 2, and any other index, gives the operations tab.
                    default:
                        return OperationsFragment.newInstance(mTicket);
                }
            }

            @Override
            public int getCount() {
                return TAB_NAMES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_NAMES[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires only on a change of page, so opening on the first tab sends no event.
                AnalyticUtils.sendTicketInfoEvent(TAB_NAMES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is treated as back, so a result set by a rename reaches the caller either way.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.rename) {
            showRenameDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRenameDialog() {
        AnalyticUtils.sendNameChangeOpensEvent();
        EditText editText = new EditText(this);
        editText.setText(mTicket.getName());
        new AlertDialog.Builder(this)
                .setTitle("Название билета")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = editText.getText().toString();
                    // The name is stored by ticket id before the in-memory copy is updated; both
                    // changes happen only when OK is pressed.
                    new DBOperations(this).setTicketName(mTicket.getId(), name);
                    AnalyticUtils.sendNameChangedEvent();
                    mTicket.setName(name);
                    setTitle(mTicket.getNameOfNumber());
                    // Set again on each confirmed rename, so the last rename is the one the caller
                    // receives.
                    setResult(RESULT_OK, new Intent().putExtra("ticket", mTicket));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected String getScreenName() {
        return "Залоговый билет";
    }
}
