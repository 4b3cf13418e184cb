// Stand-in for the enterprise library's SearchPositionInfo: a position found by a search and the people who hold it.
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;

public class SearchPositionInfo {
    private final String position;
    private final int positionMatchStart;
    private final int positionMatchEnd;
    private final ArrayList<SearchStaffInfo> searchStaffInfos = new ArrayList<>();

    public SearchPositionInfo(String position, int positionMatchStart, int positionMatchEnd) {
        this.position = position;
        this.positionMatchStart = positionMatchStart;
        this.positionMatchEnd = positionMatchEnd;
    }

    public String getPosition() {
        return position;
    }

    public int getPositionMatchStart() {
        return positionMatchStart;
    }

    public int getPositionMatchEnd() {
        return positionMatchEnd;
    }

    public int getStaffCount() {
        return searchStaffInfos.size();
    }

    public ArrayList<SearchStaffInfo> getSearchStaffInfos() {
        return searchStaffInfos;
    }

    public ArrayList<String> getSearchStaffIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (SearchStaffInfo s : searchStaffInfos) {
            ids.add(s.getId());
        }
        return ids;
    }
}
