/*
 * Checks how CityList orders the static city list. rankCity counts visits and refreshRank sorts by
 * count, with ties keeping their list order. topCity moves a known cid to the front, and an
 * unknown cid changes nothing. The test assigns CityList.sCitylist directly, so it shares that
 * static state.
 */
package com.rallevik.android.db;

import static org.junit.Assert.assertEquals;

import com.rallevik.android.api.Menus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {

    private static String order() {
        StringBuilder s = new StringBuilder();
        for (Menus.Menu m : CityList.sCitylist.menuList) {
            s.append(m.cid).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void citiesRankByVisitsWithTiesInOrderAndThePickedCityFirst() {
        Menus menus = new Menus();
        menus.parser("{\"error\":200,\"info\":{\"content\":[{\"cid\":\"1\"},{\"cid\":\"2\"},{\"cid\":\"3\"},{\"cid\":\"4\"}]}}");
        CityList.sCitylist = menus;
        CityList.rankCity("3");
        CityList.rankCity("3");
        CityList.rankCity("4");
        CityList.refreshRank();
        // Visits are 3 → 2, 4 → 1, and 1 and 2 → 0, so the order is 3, 4, then 1 and 2 in their
        // list order.
        assertEquals("3 4 1 2", order());

        CityList.topCity("2");
        assertEquals("2 3 4 1", order());
        CityList.topCity("9");
        assertEquals("2 3 4 1", order());
        assertEquals("101", CityList.getLocationCid());
    }
}
