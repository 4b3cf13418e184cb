/*
 * Stand-in: the in-process store that plays the servers behind the chat SDK, the
 * enterprise library (cn.rongcloud.rce.lib) and the moments client. Seeded from
 * stubs/resources/stubstore/seed.json; everything the app changes lives here for the
 * life of the process.
 */
package stubstore;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Store {

    public static class Company {
        public String id;
        public String name;
    }

    public static class Department {
        public String id;
        public String name;
        public String parentId;
        public String companyId;
    }

    public static class Position {
        public String id;
        public String name;
    }

    public static class User {
        public String id;
        public String account;
        public String password;
        public String name;
        public String alias;
        /** STAFF, VISITOR or ROBOT. */
        public String type;
        public String mobile;
        public String tel;
        public String email;
        public String departmentId;
        public List<String> positionIds = new ArrayList<>();
        public List<String> companyIds = new ArrayList<>();
        public String mainCompanyId;
        public String duty;
        public String supervisorId;
        public String portraitUrl;
        public String portraitBigUrl;
        /** 0: weak password that must be changed at the first login. */
        public int pwdSecurity;
        /** Failed login attempts in a row, and the time (ms) until which the account stays locked. */
        public int failedLogins;
        public long lockedUntil;
        /** Executives hide their contact details from people who are not their friends. */
        public boolean executive;
        public String staffNo;
        /** Free JSON the profile screens read (StaffInfo.getExtra). */
        public String extra;
        /** Raised on each change of the profile. */
        public long version = 1;
        /** Left the organisation. */
        public boolean deleted;
    }

    public static class Group {
        public String id;
        public String name;
        /** CUSTOM or DEPARTMENT. */
        public String type;
        public String creatorId;
        public String portraitUrl;
        public List<String> managerIds = new ArrayList<>();
        public List<String> memberIds = new ArrayList<>();
        public String notice;
        public boolean mute;
        public boolean dismissed;
        /** Department groups: the department they belong to. */
        public String departmentId;
        /** Nicknames in the group, by user id. */
        public java.util.Map<String, String> nicknames = new java.util.HashMap<>();
        /** Members on the mute white list (may speak when the group is muted) and on the black list. */
        public List<String> muteWhitelist = new ArrayList<>();
        public List<String> muteBlacklist = new ArrayList<>();
    }

    /** Feature switches and settings that the enterprise server hands out. */
    public static class Config {
        /** By FeatureConfigManager.ConfigType name; a missing name is off. */
        public java.util.Map<String, Boolean> features = new java.util.HashMap<>();
        /** 0: weak passwords must be changed at the first login. */
        public int passwordSecurityLevel;
        public String fileTransferRobotId;
        public String approvalRobotId;
        public boolean conferenceCallStaff;
        public boolean conferenceCallVisitor;
        /** Wrong passwords in a row before the account is locked, and for how long. */
        public int maxLoginFailures = 5;
        public int lockMinutes = 10;
    }

    /** A user's server-side settings of one conversation (type is the chat SDK's ConversationType value). */
    public static class ConversationSetting {
        public String userId;
        public int type;
        public String targetId;
        public boolean top;
        public boolean mute;
    }

    /** A request to join a group that needs the approval of receiverId. */
    public static class JoinRequest {
        public String groupId;
        public String requesterId;
        public String receiverId;
        public boolean read;
    }

    /** A released version of the Android app. */
    public static class AppVersion {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String releaseNote;
        public int forceUpgrade;
        /** Release time, ms. */
        public long createDt;
    }

    /** Friendship between two users; status INVITED (pending, asked by userId) or ACCEPTED. */
    public static class Friend {
        public String userId;
        public String friendId;
        public String status;
    }

    public static class PublicService {
        public String id;
        public String name;
        public String description;
        public String portraitUrl;
        /** Whether the input-area extension (plugins) is shown in its conversation. */
        public boolean extensionEnable = true;
    }

    private static class Seed {
        List<Company> companies = new ArrayList<>();
        List<Department> departments = new ArrayList<>();
        List<Position> positions = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<PublicService> publicServices = new ArrayList<>();
        Config config = new Config();
        List<AppVersion> appVersions = new ArrayList<>();
        List<Friend> friends = new ArrayList<>();
        List<JoinRequest> joinRequests = new ArrayList<>();
        /** Login states other clients hold at start: user id -> (platform -> state). */
        java.util.Map<String, java.util.Map<String, String>> loginStates = new java.util.HashMap<>();
    }

    private static Store instance;

    public final List<Company> companies;
    public final List<Department> departments;
    public final List<Position> positions;
    public final List<User> users;
    public final List<Group> groups;
    public final List<PublicService> publicServices;
    public final Config config;
    public final List<AppVersion> appVersions;
    public final List<Friend> friends;
    public final List<JoinRequest> joinRequests;
    public final List<ConversationSetting> conversationSettings = new ArrayList<>();
    /** Aliases (remark names) that a user gave others: viewer id -> (user id -> alias). */
    public final java.util.Map<String, java.util.Map<String, String>> aliases = new java.util.HashMap<>();
    /** Multi-device settings per user, e.g. "mobile_notify" -> "true". */
    public final java.util.Map<String, java.util.Map<String, String>> deviceSettings = new java.util.HashMap<>();
    /** Login state per user and platform ("Android", "PC", ...): "online", "busy", "left", "offline". */
    public final java.util.Map<String, java.util.Map<String, String>> loginStates = new java.util.HashMap<>();
    /** Time (ms) of the last change of each user's login state. */
    public final java.util.Map<String, Long> loginStateTimes = new java.util.HashMap<>();
    private String currentUserId;

    private Store(Seed seed) {
        companies = seed.companies;
        departments = seed.departments;
        positions = seed.positions;
        users = seed.users;
        groups = seed.groups;
        publicServices = seed.publicServices;
        config = seed.config != null ? seed.config : new Config();
        appVersions = seed.appVersions != null ? seed.appVersions : new ArrayList<AppVersion>();
        friends = seed.friends != null ? seed.friends : new ArrayList<Friend>();
        joinRequests = seed.joinRequests != null ? seed.joinRequests : new ArrayList<JoinRequest>();
        if (seed.loginStates != null) {
            long now = System.currentTimeMillis();
            for (java.util.Map.Entry<String, java.util.Map<String, String>> e : seed.loginStates.entrySet()) {
                loginStates.put(e.getKey(), new java.util.HashMap<>(e.getValue()));
                loginStateTimes.put(e.getKey(), now);
            }
        }
        for (User u : users) {
            if (u.mainCompanyId == null && !u.companyIds.isEmpty()) {
                u.mainCompanyId = u.companyIds.get(0);
            }
        }
    }

    public static synchronized Store get() {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(
                    Store.class.getResourceAsStream("/stubstore/seed.json"), StandardCharsets.UTF_8)) {
                instance = new Store(new Gson().fromJson(reader, Seed.class));
            } catch (Exception e) {
                throw new IllegalStateException("seed.json", e);
            }
        }
        return instance;
    }

    /** Drops every change: the next get() reads the seed again. */
    public static synchronized void reset() {
        instance = null;
    }

    /** The user logged in, or null. */
    public String currentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByAccount(String account) {
        for (User u : users) if (account != null && account.equals(u.account)) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (mobile != null && !mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        return null;
    }

    /** The friendship between two users in either direction, or null. */
    public Friend friend(String a, String b) {
        for (Friend f : friends) {
            if ((f.userId.equals(a) && f.friendId.equals(b)) || (f.userId.equals(b) && f.friendId.equals(a))) return f;
        }
        return null;
    }

    /** The alias the viewer gave the user, else the user's own alias (may be null). */
    public String aliasFor(String viewerId, User user) {
        java.util.Map<String, String> mine = viewerId == null ? null : aliases.get(viewerId);
        String alias = mine == null ? null : mine.get(user.id);
        return alias != null ? alias : user.alias;
    }

    /** The user's settings of a conversation, or null. */
    public ConversationSetting conversationSetting(String userId, int type, String targetId) {
        for (ConversationSetting c : conversationSettings) {
            if (c.userId.equals(userId) && c.type == type && c.targetId.equals(targetId)) return c;
        }
        return null;
    }

    /** The departments from the top of the tree down to the given one. */
    public List<Department> departmentPath(String departmentId) {
        List<Department> path = new ArrayList<>();
        Department d = departmentId == null ? null : department(departmentId);
        while (d != null) {
            path.add(0, d);
            d = d.parentId == null ? null : department(d.parentId);
        }
        return path;
    }

    public Department department(String id) {
        for (Department d : departments) if (d.id.equals(id)) return d;
        return null;
    }

    public Position position(String id) {
        for (Position p : positions) if (p.id.equals(id)) return p;
        return null;
    }

    public Company company(String id) {
        for (Company c : companies) if (c.id.equals(id)) return c;
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    public PublicService publicService(String id) {
        for (PublicService p : publicServices) if (p.id.equals(id)) return p;
        return null;
    }
}
