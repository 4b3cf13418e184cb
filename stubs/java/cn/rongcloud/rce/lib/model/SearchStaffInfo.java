// Stand-in for the enterprise library's SearchStaffInfo: a person found by a search, with the matched ranges.
package cn.rongcloud.rce.lib.model;

public class SearchStaffInfo {
    private String id;
    private String name;
    private String alias;
    private String portraitUrl;
    private String position;
    private boolean executive;
    private int count;
    private int nameMatchStart = -1;
    private int nameMatchEnd = -1;
    private int aliasMatchStart = -1;
    private int aliasMatchEnd = -1;
    private int positionMatchStart = -1;
    private int positionMatchEnd = -1;

    public SearchStaffInfo(String id, String name, String alias, String portraitUrl, String position, boolean executive) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.portraitUrl = portraitUrl;
        this.position = position;
        this.executive = executive;
    }

    /** Marks where the keyword occurs in name, alias and position (end exclusive, -1 when absent). */
    public void match(String keyword) {
        int[] r = range(name, keyword);
        nameMatchStart = r[0];
        nameMatchEnd = r[1];
        r = range(alias, keyword);
        aliasMatchStart = r[0];
        aliasMatchEnd = r[1];
        r = range(position, keyword);
        positionMatchStart = r[0];
        positionMatchEnd = r[1];
    }

    private static int[] range(String text, String keyword) {
        if (text == null || keyword == null || keyword.isEmpty()) {
            return new int[]{-1, -1};
        }
        int i = text.toLowerCase().indexOf(keyword.toLowerCase());
        return i < 0 ? new int[]{-1, -1} : new int[]{i, i + keyword.length()};
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPosition() {
        return position;
    }

    public boolean isExecutive() {
        return executive;
    }

    /** How many people the search matched in all. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    public int getAliasMatchStart() {
        return aliasMatchStart;
    }

    public int getAliasMatchEnd() {
        return aliasMatchEnd;
    }

    public int getPositionMatchStart() {
        return positionMatchStart;
    }

    public int getPositionMatchEnd() {
        return positionMatchEnd;
    }
}
