/*
 * Keeps locally stored tickets in step with the server and notifies listeners through DataObserver
 * event 0. refreshTickets fetches the server's ticket hashes, compares them with hashes from the
 * database, and reloads only the ids that are new or changed, in requests of at most 50 ids.
 * addTickets downloads every ticket for one or more accounts, page by page. Both paths gather all
 * responses first, then write them in a single saveTickets call, so a failed request leaves the
 * database unchanged. Each step opens its own DBOperations, and no state is kept between calls.
 */
package ru.tordarix.lombard.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_networklib.ServerConnOperation;
import ru.tordarix.vdgb_networklib.data.ServerResponse;
import ru.tordarix.vdgb_notification.DataObserver;

public class TicketsUtils {
	private Context mContext;
	private ServerOperations mServerOperations;
	/**
	 * Page size assumed for account ticket requests; addTickets keeps asking for more while the
	 * server's total count exceeds the multiples of this value already requested.
	 */
	private static final int TICKETS_LIMIT = 100;

	public TicketsUtils(Context context) {
		mContext = context;
		mServerOperations = new ServerOperations(mContext);
	}

	/**
	 * Compares server ticket hashes with stored ones and reloads only tickets that are new or
	 * whose hash differs. Any error from the hash request is returned as is; a non-object
	 * response yields ERROR_INCORRECT_DATA.
	 */
	public ServerResponse refreshTickets() {
		ServerResponse response = mServerOperations.getTicketsHashes();
		if (response.getError() != ServerConnOperation.ERROR_NONE) {
			return response;
		}

		if (!response.isResponseObject()) {
			return Response.newInstance(ServerResponse.class, ServerConnOperation.ERROR_INCORRECT_DATA);
		}

		DBOperations dbOperations = new DBOperations(mContext);
		List<Ticket> listTickets = dbOperations.getTicketsHashes();

		JSONArray jsonArray;
		JSONObject jsonObject;
		String id_ticket;
		String hash;
		List<String> listModifiedTickets = new ArrayList<>();
		jsonArray = response.optJSONArray("hashes");
		// A JSON or null error stops the scan part way, but the ids collected so far are still
		// refreshed below.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				id_ticket = jsonObject.getString("id_ticket");
				hash = jsonObject.getString("hash");
				// An id is marked for reload when it has no local ticket or its hash differs. For
				// example, local {A:"x"} against server {A:"y", B:"z"} marks A and B. Local
				// tickets that are absent from the server list are left untouched.
				Ticket checkTicket = Ticket.getTicket(listTickets, id_ticket);
				if (checkTicket == null || !checkTicket.getHash().equals(hash)) {
					listModifiedTickets.add(id_ticket);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// An empty list returns ERROR_NONE without any network call, yet observers are still notified
		// below.
		ServerResponse serverResponse = refreshTickets(listModifiedTickets);
		DataObserver.getInstance().sendEvent(0, null);
		return serverResponse;
	}


	public int addTickets() {
		DBOperations dbOperations = new DBOperations(mContext);
		List<String> listAccountsIds = dbOperations.getAccountsIds();
		return addTickets(listAccountsIds);
	}

	public int addTickets(String accountsId) {
		List<String> listAccountsIds = new ArrayList<>();
		listAccountsIds.add(accountsId);
		return addTickets(listAccountsIds);
	}

	/**
	 * Loads tickets for the given accounts page by page, saving only after every page succeeded;
	 * any page error returns its code and nothing is saved. Returns ERROR_NONE on success.
	 */
	public int addTickets(List<String> accountIds) {
		List<ServerResponse> listResponses = new ArrayList<>();
		ServerResponse serverResponse = mServerOperations.getTicketsForMembers(accountIds, 1);
		if (serverResponse.isError()) {
			return serverResponse.getError();
		}

		// count is the server's total for these accounts; parseInt throws NumberFormatException if
		// the value is not an integer string.
		int count = Integer.parseInt(serverResponse.optValue("count"));
		int pages = 1;
		int loadedCount = TICKETS_LIMIT;

		listResponses.add(serverResponse);
		// Trace with count 250: the first call uses 1 and loadedCount is 100; the loop then calls
		// with 101 (loaded 200) and 201 (loaded 300) and stops. That makes three requests in all,
		// and the second argument grows by TICKETS_LIMIT each time.
		while (count > loadedCount) {
			pages += TICKETS_LIMIT;
			serverResponse = mServerOperations.getTicketsForMembers(accountIds, pages);
			if (serverResponse.isError()) {
				return serverResponse.getError();
			} else {
				listResponses.add(serverResponse);
			}

			loadedCount += TICKETS_LIMIT;
		}
		// Reached only when every page succeeded, so a partial download never gets written.
		saveTickets(listResponses);

		DataObserver.getInstance().sendEvent(0, null);
		return ServerConnOperation.ERROR_NONE;
	}

	/**
	 * Merges the "tickets" arrays of all responses into one list in response order, skips entries
	 * that are not JSON objects, and stores the list with a single DBOperations.saveTickets call.
	 */
	private void saveTickets(List<ServerResponse> listResponses) {
		List<JSONObject> tickets = new ArrayList<>();
		JSONArray jsonArray;
		for (ServerResponse response : listResponses) {
			jsonArray = response.optJSONArray("tickets");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					tickets.add(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		DBOperations dbOperations = new DBOperations(mContext);
		dbOperations.saveTickets(tickets);
	}

	/**
	 * Requests the given ids in groups of 50, stopping at the first failing group and returning
	 * its response with nothing saved. A null or empty list succeeds at once.
	 */
	private ServerResponse refreshTickets(List<String> ticketsID) {
		if (ticketsID == null || ticketsID.size() < 1) {
			return Response.newInstance(ServerResponse.class, ServerConnOperation.ERROR_NONE);
		}

		ServerOperations serverOperations = new ServerOperations(mContext);
		ServerResponse serverResponse;
		List<List<String>> listGroupedTicketsId = divideIdsByGroup(ticketsID, 50);
		List<ServerResponse> listResponses = new ArrayList<>();
		for (List<String> listCurrentTicketsId : listGroupedTicketsId) {
			serverResponse = serverOperations.getTickets(listCurrentTicketsId);
			if (serverResponse.isError()) {
				return serverResponse;
			} else {
				listResponses.add(serverResponse);
			}
		}

		saveTickets(listResponses);
		return Response.newInstance(ServerResponse.class, ServerConnOperation.ERROR_NONE);
	}

	/**
	 * Делит список id на группы по maxIdsInGroup
	 */
	private List<List<String>> divideIdsByGroup(List<String> listIds, int maxIdsInGroup) {
		List<List<String>> listGrouped = new ArrayList<>();
		// A list no longer than the limit is returned as the only group, as the same list object
		// rather than a copy.
		if (listIds.size() <= maxIdsInGroup) {
			listGrouped.add(listIds);
			return listGrouped;
		}

		// Ceiling division: 120 ids with a limit of 50 give 2 plus 1 for the remainder of 20, so 3
		// groups covering [0,50), [50,100) and [100,120).
		int groups = listIds.size() / maxIdsInGroup;
		if (listIds.size() % maxIdsInGroup != 0) {
			groups++;
		}

		int startIndex;
		int endIndex;
		for (int i = 0; i < groups; i++) {
			startIndex = i * maxIdsInGroup;
			endIndex = Math.min(startIndex + maxIdsInGroup, listIds.size());
			// subList returns views backed by listIds, so the source list must not be structurally
			// changed while the groups are in use.
			listGrouped.add(listIds.subList(startIndex, endIndex));
		}

		return listGrouped;
	}

}
