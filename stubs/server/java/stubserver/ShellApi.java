// Stand-in for the conference API server (not the real one): login, session, app shell, events, members, notifications.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Endpoint;
import stubserver.StubServer.Req;

/** Endpoints of login and session, the app shell, events, members and notifications. */
final class ShellApi {

    private ShellApi() {
    }

    static void register(Map<String, Endpoint> e) {
        e.put("login", ShellApi::login);
        e.put("useTokenLogin", ShellApi::useTokenLogin);
        e.put("logout", ShellApi::logout);
        e.put("setToken", ShellApi::setToken);
        e.put("getAppsVersion", r -> obj("apps_version", pick(r.st.appsVersion, "hard_version", "soft_version", "link", "link2"),
                "sessionExpiryHour", r.st.sessionExpiryHour));
        e.put("GetSystemMessage", r -> obj("system_message", pick(r.st.systemMessage, "message_tc", "message_en",
                "message_sc", "isMaintenance", "maintenanceMessage_tc", "maintenanceMessage_en", "maintenanceMessage_sc")));
        e.put("GuestWifi", r -> obj("guestWifi", pick(r.st.guestWifi, "name", "password")));
        e.put("GetFeatureAnnouncement", ShellApi::getFeatureAnnouncement);
        e.put("ReadFeatureAnnouncement", ShellApi::readFeatureAnnouncement);
        e.put("getMenuLabel", ShellApi::getMenuLabel);
        e.put("getEventList", ShellApi::getEventList);
        e.put("getEventDetail", ShellApi::getEventDetail);
        e.put("getMemberInfo", ShellApi::getMemberInfo);
        e.put("getMemberList", ShellApi::getMemberList);
        e.put("GetGroupList", ShellApi::getGroupList);
        e.put("memberFollow", ShellApi::memberFollow);
        e.put("SetMemberSignature", ShellApi::setMemberSignature);
        e.put("notificationList", ShellApi::notificationList);
        e.put("updateNotificationStatus", ShellApi::updateNotificationStatus);
    }

    // ---- login and session ----------------------------------------------------------------------

    private static Map<String, Object> loggedIn(Req r, Map<String, Object> member) {
        Map<String, Object> info = r.st.memberView(member, s(member, "id"), null);
        info.put("sessionkey", r.st.newSession(s(member, "id")));
        info.put("token", s(member, "token"));
        member.put("device_type", r.p("deviceType"));
        member.put("version_no", r.p("versionNo"));
        return obj("member_info", info);
    }

    private static Map<String, Object> login(Req r) {
        String email = r.p("email").trim();
        if (email.isEmpty() || r.p("password").isEmpty())
            throw new ApiError(0, "Please enter your email and password.");
        for (Map<String, Object> mb : r.st.members)
            if (s(mb, "email").equalsIgnoreCase(email)) {
                if (!s(mb, "password").equals(r.p("password"))) break;
                return loggedIn(r, mb);
            }
        throw new ApiError(0, "Incorrect email or password.");
    }

    private static Map<String, Object> useTokenLogin(Req r) {
        String token = r.p("token");
        for (Map<String, Object> mb : r.st.members)
            if (!token.isEmpty() && s(mb, "token").equals(token)) return loggedIn(r, mb);
        throw new ApiError(0, "This sign-in link is not valid. Please sign in with your email and password.");
    }

    private static Map<String, Object> logout(Req r) {
        r.me();
        r.st.sessions.remove(r.p("sessionkey"));
        return null;
    }

    private static Map<String, Object> setToken(Req r) {
        Map<String, Object> me = r.me();
        if (r.p("token").isEmpty()) throw new ApiError(0, "No push token given.");
        me.put("push_token", r.p("token"));
        me.put("push_token_type", r.p("token_type"));
        me.put("push_status", !"false".equals(r.p("push_status")));
        return null;
    }

    private static Map<String, Object> getFeatureAnnouncement(Req r) {
        String me = s(r.me(), "id");
        List<Map<String, Object>> list = new ArrayList<>();
        int unread = 0;
        for (Map<String, Object> f : r.st.features) {
            boolean read = strings(f.get("read_by")).contains(me);
            if (!read) unread++;
            list.add(obj("id", n(f, "id"), "title", s(f, "title"), "start_time", s(f, "start_time"),
                    "content", s(f, "content"), "read", read));
        }
        return obj("feature_announcement", obj("list", list, "unread_count", unread, "read_count", list.size() - unread));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readFeatureAnnouncement(Req r) {
        String me = s(r.me(), "id");
        Map<String, Object> f = find(r.st.features, r.p("contentId"));
        if (f == null) throw new ApiError(0, "Announcement not found.");
        if (!(f.get("read_by") instanceof List)) f.put("read_by", new ArrayList<String>());
        List<Object> readBy = (List<Object>) f.get("read_by");
        if (!strings(readBy).contains(me)) readBy.add(me);
        return null;
    }

    private static Map<String, Object> getMenuLabel(Req r) {
        Map<String, Object> event = r.ev();
        if (r.st.noMenuLabel) return null;
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("id", s(event, "id"));
        label.put("landing_page", "activity_feed");
        for (String k : new String[] {"agenda", "speaker", "participant", "media_library", "activity_feed",
                "leaderboard", "feedback", "pre_meeting", "switch_event"}) {
            label.put(k + "_show", true);
            label.put(k, null);
        }
        Map<String, Object> own = m(event, "menu_label");
        for (String k : own.keySet()) label.put(k, k.endsWith("_show") ? (Object) b(own, k) : own.get(k));
        return obj("menu_label", label);
    }

    // ---- events ---------------------------------------------------------------------------------

    static Map<String, Object> eventView(Store st, Map<String, Object> e, boolean info) {
        Map<String, Object> v = pick(e, "id", "title", "address", "timezone");
        v.put("start_date", start(e).toString());
        v.put("end_date", end(e).toString());
        v.put("is_public", b(e, "is_public"));
        v.put("share_to_public", b(e, "share_to_public"));
        if (info) {
            v.put("image", st.url(s(e, "image")));
            v.putAll(pick(e, "content", "url", "url_name"));
        }
        return v;
    }

    static Map<String, Object> expoInfo(Store st, Map<String, Object> x) {
        if (x == null) return null;
        Map<String, Object> v = pick(x, "id", "name", "start_time", "end_time", "address");
        v.put("image", st.url(s(x, "image")));
        Map<String, Object> event = st.event(s(x, "event_id"));
        v.put("start_date", today(event).plusDays(n(x, "start_offset_days")).toString());
        v.put("end_date", today(event).plusDays(n(x, "end_offset_days")).toString());
        return v;
    }

    private static Map<String, Object> getEventList(Req r) {
        Map<String, Object> me = r.me();
        String type = r.p("type");
        if (!type.equals("current") && !type.equals("past") && !type.equals("upcoming"))
            throw new ApiError(0, "Unknown event list type: " + type);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : r.st.events) {
            if (!admitted(me, s(e, "id"))) continue;
            boolean past = end(e).isBefore(today(e)), upcoming = start(e).isAfter(today(e));
            if (type.equals("past") ? past : type.equals("upcoming") ? upcoming : !past && !upcoming) list.add(e);
        }
        list.sort((a, b) -> type.equals("past") ? start(b).compareTo(start(a)) : start(a).compareTo(start(b)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : list) out.add(eventView(r.st, e, false));
        return obj("event_list", out);
    }

    private static Map<String, Object> getEventDetail(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> expo = of(r.st.expos, "event_id", s(e, "id"));
        return obj("event_info", eventView(r.st, e, true), "expo_info", expo.isEmpty() ? null : expoInfo(r.st, expo.get(0)));
    }

    // ---- members --------------------------------------------------------------------------------

    private static Map<String, Object> getMemberInfo(Req r) {
        Map<String, Object> e = r.ev();
        String me = r.p("m_id");
        Map<String, Object> target = find(r.st.members, r.p("mp_id").isEmpty() ? me : r.p("mp_id"));
        if (target == null) throw new ApiError(0, "Member not found.");
        Map<String, Object> v = r.st.memberView(target, me, s(e, "id"));
        if (s(target, "id").equals(me)) v.put("notification_num", visibleNotifications(r.st, me, s(e, "id"), true).size());
        return obj("member_info", v);
    }

    private static Map<String, Object> getMemberList(Req r) {
        String eventId = s(r.ev(), "id"), me = r.p("m_id");
        String postId = r.p("posts_id"), mp = r.p("mp_id"), followType = r.p("follow_type"), group = r.p("group_id");
        String keyword = r.p("key_word").toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> mb : r.st.members) {
            String id = s(mb, "id");
            if (!postId.isEmpty()) {
                if (!r.st.likers(postId).contains(id)) continue;
            } else if (!admitted(mb, eventId)) continue;
            if (!mp.isEmpty() && followType.equals("follower") && !r.st.follows.contains(id + ">" + mp)) continue;
            if (!mp.isEmpty() && followType.equals("following") && !r.st.follows.contains(mp + ">" + id)) continue;
            if (!group.isEmpty() && !strings(mb.get("groups")).contains(group)) continue;
            if (!keyword.isEmpty() && !s(mb, "name").toLowerCase().contains(keyword)) continue;
            list.add(mb);
        }
        list.sort(byName());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mb : list) out.add(r.st.memberView(mb, me, eventId));
        return obj("member_list", out);
    }

    private static Map<String, Object> getGroupList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : of(r.st.groups, "event_id", s(r.ev(), "id"))) out.add(pick(g, "id", "name"));
        return obj("group_list", out);
    }

    private static Map<String, Object> memberFollow(Req r) {
        r.ev();
        String me = r.p("m_id"), mp = r.p("mp_id");
        if (find(r.st.members, mp) == null) throw new ApiError(0, "Member not found.");
        if (mp.equals(me)) throw new ApiError(0, "You cannot follow yourself.");
        boolean follow = "true".equals(r.p("is_follow"));
        if (follow) r.st.follows.add(me + ">" + mp);
        else r.st.follows.remove(me + ">" + mp);
        return obj("is_follow", follow);
    }

    private static Map<String, Object> setMemberSignature(Req r) {
        r.ev();
        String text = r.p("signature");
        if (text.split("\n", -1).length > 3) throw new ApiError(0, "The status may have at most 3 lines.");
        r.me().put("signature", text);
        return null;
    }

    // ---- notifications --------------------------------------------------------------------------

    private static List<Map<String, Object>> visibleNotifications(Store st, String me, String eventId, boolean unreadOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : st.notifications) {
            boolean forMe = s(x, "to").equals(me) || s(x, "to").equals("*");
            boolean inEvent = s(x, "event_id").isEmpty() || s(x, "event_id").equals(eventId);
            if (forMe && inEvent && !(unreadOnly && strings(x.get("read_by")).contains(me))) out.add(x);
        }
        out.sort(newestFirst());
        return out;
    }

    private static Map<String, Object> notificationList(Req r) {
        Map<String, Object> e = r.ev();
        String me = r.p("m_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : visibleNotifications(r.st, me, s(e, "id"), false)) {
            Map<String, Object> from = find(r.st.members, s(x, "from"));
            Map<String, Object> v = pick(x, "id", "relation_id", "message", "type", "ref_id");
            v.put("member_info", from == null ? null : r.st.memberView(from, me, s(e, "id")));
            v.put("date_time", time(at(x), e));
            v.put("is_read", strings(x.get("read_by")).contains(me));
            out.add(v);
        }
        return obj("notification_list", out);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> updateNotificationStatus(Req r) {
        Map<String, Object> e = r.ev();
        String me = r.p("m_id"), which = r.p("notification_id");
        for (Map<String, Object> x : visibleNotifications(r.st, me, s(e, "id"), true)) {
            if (!which.equals("all") && !s(x, "id").equals(which)) continue;
            if (!(x.get("read_by") instanceof List)) x.put("read_by", new ArrayList<String>());
            ((List<Object>) x.get("read_by")).add(me);
        }
        return null;
    }
}
