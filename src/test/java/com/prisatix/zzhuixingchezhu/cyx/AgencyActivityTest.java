/*
 * Checks that the dealer screen lists each dealer the server returns, in order, with name, address
 * and phone. It waits until the adapter holds three rows, then compares each row built by the
 * adapter with the same index of the API's elements array.
 */
package com.prisatix.zzhuixingchezhu.cyx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AgencyActivityTest extends AppTest {

	@Test
	public void listsEveryDealerWithAddressAndPhone() throws Exception {
		AgencyActivity agency = start(AgencyActivity.class);
		assertEquals("经销商", text(agency, R.id.titleTV));
		ListView rows = agency.findViewById(R.id.agencyList);
		// Dealers arrive asynchronously, so the count is polled rather than read once.
		await(() -> rows.getAdapter().getCount() == 3);
		JSONArray dealers = api("/Api/Dealer.ashx").getJSONArray("elements");
		for (int i = 0; i < 3; i++) {
			// Builds each row straight from the adapter, so rows that are off screen are checked
			// too.
			View row = rows.getAdapter().getView(i, null, rows);
			JSONObject d = dealers.getJSONObject(i);
			assertEquals(d.getString("Name"), ((TextView) row.findViewById(R.id.nameTV)).getText().toString());
			assertEquals(d.getString("Address"), ((TextView) row.findViewById(R.id.addrTV)).getText().toString());
			assertEquals(d.getString("Phone"), ((TextView) row.findViewById(R.id.phoneTV)).getText().toString());
		}
	}
}
