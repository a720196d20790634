// Stand-in for the conference API server (not the real one): activity feed, comments, likes, tags and media.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Endpoint;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

/** Endpoints of the activity feed: posts, comments, likes, tags and media. */
final class FeedApi {

    private FeedApi() {
    }

    static void register(Map<String, Endpoint> e) {
        e.put("getPostsList", FeedApi::getPostsList);
        e.put("getPostsDetail", FeedApi::getPostsDetail);
        e.put("addPosts", FeedApi::addPosts);
        e.put("updatePosts", FeedApi::updatePosts);
        e.put("deletePosts", FeedApi::deletePosts);
        e.put("addPostsLike", FeedApi::addPostsLike);
        e.put("getPostsComment", FeedApi::getPostsComment);
        e.put("addPostsComment", FeedApi::addPostsComment);
        e.put("updatePostsComment", FeedApi::updatePostsComment);
        e.put("getTagList", FeedApi::getTagList);
        e.put("getPhoto", r -> obj("photo_list", feedMedia(r, "image")));
        e.put("getVideo", r -> obj("video_list", feedMedia(r, "video")));
        e.put("getEventPhoto", r -> obj("eventPhoto_list", media(r, r.st.eventPhotos, "event_id", s(r.ev(), "id"))));
        e.put("getEventVideo", r -> obj("eventVideo_list", media(r, r.st.eventVideos, "event_id", s(r.ev(), "id"))));
        e.put("getPDF", r -> obj("pdf_list", media(r, r.st.pdfs, "event_id", s(r.ev(), "id"))));
    }

    // ---- views ----------------------------------------------------------------------------------

    private static Map<String, Object> postView(Store st, Map<String, Object> p, String viewer) {
        Map<String, Object> event = st.event(s(p, "event_id"));
        Map<String, Object> v = pick(p, "id", "title", "content", "video");
        v.put("member_info", st.memberView(find(st.members, s(p, "member_id")), viewer, s(p, "event_id")));
        v.put("date_time", time(at(p), event));
        v.put("image", st.url(s(p, "image")));
        v.put("image_source", st.url(s(p, "image")));
        v.put("thumbnail", st.url(s(p, "thumbnail")));
        v.put("event_name", s(event, "title"));
        Set<String> likers = st.likers(s(p, "id"));
        List<Map<String, Object>> first = new ArrayList<>();
        for (String id : likers) if (first.size() < 3 && find(st.members, id) != null) first.add(st.likeMember(id));
        v.put("is_like", likers.contains(viewer));
        v.put("like_member_list", first);
        v.put("other_like_num", Math.max(0, likers.size() - first.size()));
        v.put("comment_num", liveComments(st, s(p, "id")).size());
        v.put("jump_to_question", b(p, "jump_to_question"));
        v.put("share_to_public", b(p, "share_to_public"));
        v.put("is_top", b(p, "special"));
        v.put("is_comment", true);
        return v;
    }

    private static List<Map<String, Object>> liveComments(Store st, String postId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.comments) if (s(c, "post_id").equals(postId) && !b(c, "disabled")) out.add(c);
        out.sort((a, b) -> Long.compare(at(a), at(b)) != 0 ? Long.compare(at(a), at(b)) : n(a, "id") - n(b, "id"));
        return out;
    }

    /** A live post; error when it is missing or deleted. */
    private static Map<String, Object> post(Req r) {
        Map<String, Object> p = find(r.st.posts, r.p("posts_id"));
        if (p == null || b(p, "deleted")) throw new ApiError(0, "This post has been removed.");
        return p;
    }

    // ---- posts ----------------------------------------------------------------------------------

    private static Map<String, Object> getPostsList(Req r) {
        Map<String, Object> e = r.ev();
        String me = r.p("m_id"), mp = r.p("mp_id"), tag = r.p("tag"), last = r.p("last_post_id");
        int limit = number(r.p("limit"));
        if (limit <= 0) limit = 20;
        List<Map<String, Object>> list = new ArrayList<>(), special = new ArrayList<>();
        for (Map<String, Object> p : of(r.st.posts, "event_id", s(e, "id"))) {
            if (b(p, "deleted")) continue;
            if (b(p, "special")) {
                if (tag.isEmpty()) special.add(p); // announcements carry no tag: not in a tag's feed
            } else if ((mp.isEmpty() || s(p, "member_id").equals(mp)) && (tag.isEmpty() || strings(p.get("tags")).contains(tag)))
                list.add(p);
        }
        list.sort(newestFirst());
        int from = 0;
        if (!last.isEmpty()) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) if (s(list.get(i), "id").equals(last)) from = i + 1;
        }
        List<Map<String, Object>> page = new ArrayList<>(), specials = new ArrayList<>();
        for (Map<String, Object> p : list.subList(from, Math.min(list.size(), from + limit))) page.add(postView(r.st, p, me));
        special.sort(newestFirst());
        for (Map<String, Object> p : special) specials.add(postView(r.st, p, me));
        List<Map<String, Object>> expo = of(r.st.expos, "event_id", s(e, "id"));
        return obj("posts_list", page, "special_post", specials,
                "expo_info", expo.isEmpty() ? null : ShellApi.expoInfo(r.st, expo.get(0)));
    }

    private static Map<String, Object> getPostsDetail(Req r) {
        r.ev();
        Map<String, Object> p = find(r.st.posts, r.p("posts_id"));
        return obj("posts_detail", p == null || b(p, "deleted") ? null : postView(r.st, p, r.p("m_id")));
    }

    /** Tag names from {"tag":[{"name":..}]}, mentioned ids from {"member":[{"member_id":..}]}. */
    private static List<String> jsonNames(String json, String list, String key) {
        List<String> out = new ArrayList<>();
        if (json.trim().startsWith("{"))
            for (Map<String, Object> x : rows(parse(json), list)) if (!s(x, key).isEmpty()) out.add(s(x, key));
        return out;
    }

    private static void addTags(Store st, String eventId, List<String> names) {
        for (String name : names) {
            boolean exists = false;
            for (Map<String, Object> t : of(st.tags, "event_id", eventId)) exists |= s(t, "name").equals(name);
            if (!exists) st.tags.add(obj("id", st.newId(), "event_id", eventId, "name", name));
        }
    }

    /** Content, tags and mentions of a new or edited post; mentions not made before are notified. */
    private static void writePost(Req r, Map<String, Object> p) {
        List<String> tags = jsonNames(r.p("tag"), "tag", "name"), mentions = jsonNames(r.p("member"), "member", "member_id");
        List<String> before = strings(p.get("mentions"));
        p.put("title", r.p("title"));
        p.put("content", r.p("content"));
        p.put("tags", tags);
        p.put("mentions", mentions);
        addTags(r.st, s(p, "event_id"), tags);
        String name = s(find(r.st.members, r.p("m_id")), "name");
        for (String id : new LinkedHashSet<>(mentions))
            if (!before.contains(id))
                r.st.notify(s(p, "event_id"), id, r.p("m_id"), "post_mentioned", s(p, "id"), name + " mentioned you in a post.");
    }

    /** Sets the media of a post from an uploaded image or video part; false when there is none. */
    private static boolean upload(Req r, Map<String, Object> p) {
        Upload image = r.files.get("image"), video = r.files.get("video");
        if (image != null) {
            p.put("image", r.st.keep(image, "jpg"));
            p.put("video", "");
            p.put("thumbnail", "");
        } else if (video != null) {
            String name = r.st.keep(video, "mp4");
            p.put("video", name);
            p.put("thumbnail", name + ".png");
            r.st.known.add(name + ".png");
            p.put("image", "");
        }
        return image != null || video != null;
    }

    private static Map<String, Object> addPosts(Req r) {
        Map<String, Object> e = r.ev();
        if (StubServer.decode(r.p("content")).trim().isEmpty() && r.files.get("image") == null && r.files.get("video") == null)
            throw new ApiError(0, "Please write something or add a photo or video.");
        Map<String, Object> p = obj("id", r.st.newId(), "event_id", s(e, "id"), "member_id", r.p("m_id"),
                "at", System.currentTimeMillis(), "image", "", "video", "", "thumbnail", "");
        upload(r, p);
        writePost(r, p);
        r.st.posts.add(p);
        r.st.likes.put(s(p, "id"), new LinkedHashSet<>());
        return null;
    }

    private static Map<String, Object> updatePosts(Req r) {
        r.ev();
        Map<String, Object> p = post(r);
        if (!s(p, "member_id").equals(r.p("m_id"))) throw new ApiError(0, "You can only edit your own posts.");
        if (!upload(r, p)) {
            if (r.p("image_name").isEmpty()) p.put("image", "");
            if (r.p("video_name").isEmpty()) {
                p.put("video", "");
                p.put("thumbnail", "");
            }
        }
        writePost(r, p);
        return null;
    }

    private static Map<String, Object> deletePosts(Req r) {
        r.me();
        Map<String, Object> p = post(r);
        if (!s(p, "member_id").equals(r.p("m_id"))) throw new ApiError(0, "You can only delete your own posts.");
        p.put("deleted", true);
        return null;
    }

    private static Map<String, Object> addPostsLike(Req r) {
        r.ev();
        Map<String, Object> p = post(r);
        String me = r.p("m_id");
        Set<String> likers = r.st.likes.computeIfAbsent(s(p, "id"), k -> new LinkedHashSet<>());
        boolean like = "true".equals(r.p("is_like"));
        if (like && likers.add(me))
            r.st.notify(s(p, "event_id"), s(p, "member_id"), me, "like", s(p, "id"),
                    s(find(r.st.members, me), "name") + " liked your post.");
        if (!like) likers.remove(me);
        return obj("is_like", like);
    }

    // ---- comments and tags ----------------------------------------------------------------------

    private static Map<String, Object> getPostsComment(Req r) {
        r.ev();
        Map<String, Object> p = post(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : liveComments(r.st, s(p, "id"))) {
            Map<String, Object> event = r.st.event(s(c, "event_id"));
            Map<String, Object> v = pick(c, "id", "comment");
            v.put("member_info", r.st.memberView(find(r.st.members, s(c, "member_id")), r.p("m_id"), s(c, "event_id")));
            v.put("from_event", s(event, "title"));
            v.put("date_time", time(at(c), event));
            out.add(v);
        }
        return obj("comment_list", out);
    }

    private static void writeComment(Req r, Map<String, Object> c) {
        if (StubServer.decode(r.p("comment")).trim().isEmpty()) throw new ApiError(0, "Please write a comment.");
        List<String> tags = jsonNames(r.p("tag"), "tag", "name"), mentions = jsonNames(r.p("member"), "member", "member_id");
        List<String> before = strings(c.get("mentions"));
        c.put("comment", r.p("comment"));
        c.put("tags", tags);
        c.put("mentions", mentions);
        addTags(r.st, s(c, "event_id"), tags);
        String name = s(find(r.st.members, r.p("m_id")), "name");
        for (String id : new LinkedHashSet<>(mentions))
            if (!before.contains(id))
                r.st.notify(s(c, "event_id"), id, r.p("m_id"), "comment_mentioned", s(c, "post_id"),
                        name + " mentioned you in a comment.");
    }

    private static Map<String, Object> addPostsComment(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> p = post(r);
        Map<String, Object> c = obj("id", r.st.newId(), "post_id", s(p, "id"), "event_id", s(e, "id"),
                "member_id", r.p("m_id"), "at", System.currentTimeMillis());
        writeComment(r, c);
        r.st.comments.add(c);
        r.st.notify(s(p, "event_id"), s(p, "member_id"), r.p("m_id"), "comment", s(p, "id"),
                s(find(r.st.members, r.p("m_id")), "name") + " commented on your post.");
        return null;
    }

    private static Map<String, Object> updatePostsComment(Req r) {
        r.ev();
        Map<String, Object> c = find(r.st.comments, r.p("comment_id"));
        if (c == null || b(c, "disabled")) throw new ApiError(0, "This comment has been removed.");
        if (!s(c, "member_id").equals(r.p("m_id"))) throw new ApiError(0, "You can only change your own comments.");
        if (r.p("disable").equals("1")) c.put("disabled", true);
        else writeComment(r, c);
        return null;
    }

    private static Map<String, Object> getTagList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : of(r.st.tags, "event_id", s(r.ev(), "id"))) out.add(pick(t, "id", "name"));
        return obj("tag_list", out);
    }

    // ---- media ----------------------------------------------------------------------------------

    /** Photos ("image") or videos ("video") of the event's live feed posts, newest first. */
    private static List<Map<String, Object>> feedMedia(Req r, String kind) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : of(r.st.posts, "event_id", s(e, "id")))
            if (!b(p, "deleted") && !b(p, "special") && !s(p, kind).isEmpty()) list.add(p);
        list.sort(newestFirst());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : list) {
            Map<String, Object> v = pick(p, "id", "title", "content");
            v.put("date_time", time(at(p), e));
            if (kind.equals("image")) {
                v.put("image", r.st.url(s(p, "image")));
            } else {
                v.put("thumbnail", r.st.url(s(p, "thumbnail")));
                v.put("video", s(p, "video"));
            }
            out.add(v);
        }
        return out;
    }

    /**
     * Organizer media rows whose key matches, newest first, with the fields the row has: image and thumbnail
     * become URLs on this server, file_name and video stay bare names (the app passes them through getFileUrl).
     */
    static List<Map<String, Object>> media(Req r, List<Map<String, Object>> rows, String key, String value) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> list = of(rows, key, value);
        list.sort(newestFirst());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : list) {
            Map<String, Object> v = pick(x, "id", "title");
            for (String k : new String[] {"content", "file_name", "file_size", "file_type", "video"})
                if (x.containsKey(k)) v.put(k, s(x, k));
            for (String k : new String[] {"image", "thumbnail"}) if (x.containsKey(k)) v.put(k, r.st.url(s(x, k)));
            v.put("date_time", time(at(x), e));
            out.add(v);
        }
        return out;
    }
}
