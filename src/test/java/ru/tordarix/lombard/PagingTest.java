/*
 * Appends 230 tickets to the first member of the second pawnshop in the local server's data file,
 * then adds that member's account and expects all 230 to be stored. Because the file is rewritten
 * before the account is added, the sync reads the enlarged data.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.AccountUtils;
import ru.tordarix.lombard.logic.PreferencesUtils;

/** Job 3's sync rule: a member's tickets beyond the server's page of 100 are fetched too. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    @Test
    public void allPagesOfAMembersTicketsAreStored() throws Exception {
        TestHost.freshProcess();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(TestHost.dataFile()), StandardCharsets.UTF_8));
        JSONObject pawnshop = data.getJSONArray("pawnshops").getJSONObject(1);
        // A ticket body from another member serves as the template; each copy is given its own id
        // "P-i" and name "П i".
        JSONObject ticket = data.getJSONArray("pawnshops").getJSONObject(0).getJSONArray("members")
                .getJSONObject(1).getJSONArray("tickets").getJSONObject(0).getJSONObject("ticket");
        JSONArray tickets = pawnshop.getJSONArray("members").getJSONObject(0).getJSONArray("tickets");
        // 230 is two full pages of 100 plus 30, so storing every ticket needs a third page to be
        // requested.
        for (int i = 0; i < 230; i++) {
            tickets.put(new JSONObject().put("id_ticket", "P-" + i).put("ticket", new JSONObject(ticket.toString()).put("name", "П " + i)));
        }
        Files.write(TestHost.dataFile(), data.toString().getBytes(StandardCharsets.UTF_8));

        new PreferencesUtils(TestHost.app()).setGoogleId("paging-device");
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("2001").isError());
        // The count of 230 holds only if this member has no tickets of its own in the data file.
        assertEquals(230, new DBOperations(TestHost.app()).getTickets().size());
    }
}
