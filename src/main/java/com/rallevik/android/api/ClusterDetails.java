/*
 * Holds one cluster's title, site name, time, document id and review count, plus a list of such
 * entries. Its parser reads nothing and returns false.
 */
package com.rallevik.android.api;

import java.io.Serializable;
import java.util.ArrayList;

public class ClusterDetails extends BaseBean implements Serializable {
	
	public ArrayList<ClusterDetails> datas = new ArrayList<ClusterDetails>();
	public String irUrltitle;
	public String irSitename;
	public String irUrltime;
	public String documentId;
	public int reviewCount;
	
	@Override
	public boolean parser(String source) {
		return false;
	}
	
}
