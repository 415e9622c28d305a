/*
 * Holds the shared city menu list and orders it by how often each city was picked. Per-city counts
 * live in shared preferences under "rank_city_" plus the cid. rankCity bumps a count, refreshRank
 * copies all counts into the list and sorts it, and topCity moves one city to the front. sCitylist
 * must be assigned before refreshRank or topCity runs.
 */
package com.rallevik.android.db;

import com.rallevik.android.api.Menus;
import com.rallevik.android.utils.SharedPrefUtils;

import java.util.Collections;
import java.util.Comparator;

public class CityList {
    public static Menus sCitylist = null;

    public static String getLocationCid() {
        // Falls back to "101" when no location has been stored.
        String cid = SharedPrefUtils.getString("difang_cid_v2", "101");
        return cid;
    }

    public static void rankCity(String cid) {
        int rank = SharedPrefUtils.getInt("rank_city_" + cid, 0);
        rank++;
        SharedPrefUtils.setInt("rank_city_" + cid, rank);
    }

    public static void refreshRank() {
        for (int i = 0; i < sCitylist.menuList.size(); i++) {
            String cid = sCitylist.menuList.get(i).cid;
            int rank = SharedPrefUtils.getInt("rank_city_" + cid, 0);
            sCitylist.menuList.get(i).rank = rank;
        }

        Collections.sort(sCitylist.menuList, new Comparator<Menus.Menu>() {
            @Override
            public int compare(Menus.Menu menu, Menus.Menu t1) {
                // Sorts the highest count first: with menu at 3 and t1 at 5 this returns 2, so the
                // 3 goes after the 5. Collections.sort is stable, so tied cities keep their order.
                return t1.rank - menu.rank;
            }
        });
    }

    public static void topCity(String target) {
        for (int i = 0; i < sCitylist.menuList.size(); i++) {
            String cid = sCitylist.menuList.get(i).cid;
            // Only the first matching cid is moved, and an unknown target leaves the list as it
            // was.
            if (cid.equals(target)) {
                Menus.Menu m = sCitylist.menuList.get(i);
                sCitylist.menuList.remove(m);
                sCitylist.menuList.add(0, m);
                break;
            }
        }
    }
}
