// Stand-in for the conference API server (not the real one): agenda, organizers, Q&A, polls, survey and registration.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Endpoint;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

/** Endpoints of the agenda, organizers, questions, polls, survey, leaderboard, FAQ, expo, pre-meeting and pre-event information, and registration. */
final class ContentApi {

    private static final String LETTERS = "abcdefghijklmno";

    private ContentApi() {
    }

    static void register(Map<String, Endpoint> e) {
        e.put("getAgendaList", ContentApi::getAgendaList);
        e.put("getAgendaDetail", ContentApi::getAgendaDetail);
        e.put("GetAgendaSpeakerList", ContentApi::getAgendaSpeakerList);
        e.put("getOrganizerList", ContentApi::getOrganizerList);
        e.put("getOrganizerDetail", ContentApi::getOrganizerDetail);
        e.put("getQuestionList", ContentApi::getQuestionList);
        e.put("postQuestion", ContentApi::postQuestion);
        e.put("getPollingList", ContentApi::getPollingList);
        e.put("setPolling", ContentApi::setPolling);
        e.put("getPollingResult", ContentApi::getPollingResult);
        e.put("getSurveyList", ContentApi::getSurveyList);
        e.put("setSurvey", ContentApi::setSurvey);
        e.put("getSurveyAnswer", ContentApi::getSurveyAnswer);
        e.put("getLeaderboard", ContentApi::getLeaderboard);
        e.put("getFAQ", r -> obj("faq_list", faqs(of(r.st.faqs, "event_id", s(r.ev(), "id")))));
        e.put("getExpoDetail", ContentApi::getExpoDetail);
        e.put("getInfomationType", ContentApi::getInfomationType);
        e.put("getMeetingPhoto", r -> obj("meetingPhoto_list", FeedApi.media(r, r.st.meetingPhotos, "category_id", category(r))));
        e.put("getMeetingVideo", r -> obj("meetingVideo_list", FeedApi.media(r, r.st.meetingVideos, "category_id", category(r))));
        e.put("getMeetingDoc", ContentApi::getMeetingDoc);
        e.put("getPreEventList", ContentApi::getPreEventList);
        e.put("getPreEventDetail", ContentApi::getPreEventDetail);
        e.put("CheckEventRegistration", r -> obj("status", status(r, r.ev())));
        e.put("getWebRegistration", ContentApi::getWebRegistration);
        e.put("setWebRegistration", ContentApi::setWebRegistration);
        e.put("WebRegistrationUploadFile", ContentApi::webRegistrationUploadFile);
        e.put("SubmitWebRegistration", ContentApi::submitWebRegistration);
        e.put("CancelWebRegistration", ContentApi::cancelWebRegistration);
        e.put("getBadgeInfo", ContentApi::getBadgeInfo);
    }

    // ---- agenda ---------------------------------------------------------------------------------

    private static List<Map<String, Object>> sessions(Store st, String eventId) {
        List<Map<String, Object>> list = of(st.agendas, "event_id", eventId);
        Map<String, Object> e = st.event(eventId);
        list.sort((a, b) -> agendaTime(a, e, "start").compareTo(agendaTime(b, e, "start")));
        return list;
    }

    private static Map<String, Object> agendaView(Map<String, Object> a, Map<String, Object> e) {
        Map<String, Object> v = pick(a, "id", "title");
        v.put("start_date_time", FULL.format(agendaTime(a, e, "start")));
        v.put("end_date_time", FULL.format(agendaTime(a, e, "end")));
        v.put("passed", passed(a, e));
        return v;
    }

    private static Map<String, Object> getAgendaList(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : sessions(r.st, s(e, "id"))) out.add(agendaView(a, e));
        return obj("agenda_list", out);
    }

    private static List<Map<String, Object>> faqs(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : rows) out.add(pick(f, "id", "question", "answer"));
        return out;
    }

    private static Map<String, Object> getAgendaDetail(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> a = find(r.st.agendas, r.p("agenda_id"));
        if (a == null || !s(a, "event_id").equals(s(e, "id"))) throw new ApiError(0, "This session could not be found.");
        Map<String, Object> v = agendaView(a, e);
        v.putAll(pick(a, "content", "address", "url", "url_name"));
        // Files come as URLs on this server: the app names its cached copy after the URL's last segment.
        v.put("floor_plan", r.st.url(s(a, "floor_plan")));
        List<Map<String, Object>> files = new ArrayList<>(), speakers = new ArrayList<>();
        for (Map<String, Object> f : rows(a, "pdf_list")) {
            Map<String, Object> x = pick(f, "id", "title", "file_size", "file_type");
            for (String k : new String[] {"file_name", "image", "thumbnail", "video"}) x.put(k, r.st.url(s(f, k)));
            x.put("date_time", time(at(f), e));
            files.add(x);
        }
        for (String id : strings(a.get("speakers"))) speakers.add(organizerItem(r.st, find(r.st.organizers, id)));
        v.put("pdf_list", files);
        v.put("organizer_list", speakers);
        v.put("faq_list", faqs(rows(a, "faq_list")));
        return obj("agenda_info", v);
    }

    private static Map<String, Object> speaker(Store st, Map<String, Object> o) {
        Map<String, Object> v = pick(o, "id", "name", "job_title");
        v.put("image", st.url(s(o, "image")));
        return v;
    }

    private static Map<String, Object> getAgendaSpeakerList(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> agendas = new ArrayList<>(), all = new ArrayList<>();
        for (Map<String, Object> a : sessions(r.st, s(e, "id"))) {
            Map<String, Object> v = agendaView(a, e);
            v.put("display_time", ((String) v.get("start_date_time")).substring(11, 16) + " - "
                    + ((String) v.get("end_date_time")).substring(11, 16));
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : strings(a.get("speakers"))) list.add(speaker(r.st, find(r.st.organizers, id)));
            v.put("speaker", list);
            agendas.add(v);
        }
        for (Map<String, Object> o : organizersOf(r.st, s(e, "id"), "speaker")) all.add(speaker(r.st, o));
        return obj("agenda_list", agendas, "all_speaker_list", all);
    }

    // ---- organizers -----------------------------------------------------------------------------

    private static List<Map<String, Object>> organizersOf(Store st, String eventId, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : of(st.organizers, "event_id", eventId))
            if (type.isEmpty() || s(o, "type").equals(type)) list.add(o);
        list.sort(byName());
        return list;
    }

    /** An organizer in the MemberInfo shape of lists: id is the organizer id, member_id the linked account. */
    private static Map<String, Object> organizerItem(Store st, Map<String, Object> o) {
        Map<String, Object> v = pick(o, "id", "name", "job_title", "company_name", "member_id", "type");
        v.put("image", st.url(s(o, "image")));
        v.put("staff_id", "0");
        return v;
    }

    private static Map<String, Object> getOrganizerList(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : organizersOf(r.st, s(e, "id"), r.p("type"))) out.add(organizerItem(r.st, o));
        return obj("organizer_list", out);
    }

    private static Map<String, Object> getOrganizerDetail(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> o = find(r.st.organizers, r.p("organizer_id"));
        if (o == null || !s(o, "event_id").equals(s(e, "id"))) throw new ApiError(0, "This organizer could not be found.");
        Map<String, Object> v = pick(o, "id", "name", "job_title", "company_name", "content", "member_id", "type", "mobile",
                "email", "wechat", "qq_number", "office", "belrovik_member_id", "ot_link_android", "ot_link_android2",
                "facebook_link", "in_link");
        v.put("image", r.st.url(s(o, "image")));
        v.put("is_belrovik_member", b(o, "is_belrovik_member"));
        v.put("belrovik_contact", obj("contactList", rows(o, "contacts"), "mobileList", strings(o.get("mobile_list"))));
        List<Map<String, Object>> agenda = new ArrayList<>();
        for (Map<String, Object> a : sessions(r.st, s(e, "id")))
            if (strings(a.get("speakers")).contains(s(o, "id"))) agenda.add(agendaView(a, e));
        v.put("agenda", agenda);
        return obj("organizer_info", v);
    }

    // ---- questions ------------------------------------------------------------------------------

    private static Map<String, Object> getQuestionList(Req r) {
        Map<String, Object> e = r.ev();
        String me = r.p("m_id"), type = r.p("type"), agenda = r.p("agenda_id");
        if (!type.equals("mq") && !type.equals("eq") && !type.equals("qtm"))
            throw new ApiError(0, "Unknown question list type: " + type);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> q : of(r.st.questions, "event_id", s(e, "id"))) {
            if (!agenda.isEmpty() && !s(q, "agenda_id").equals(agenda)) continue;
            boolean toMe = false;
            for (String id : strings(q.get("speakers"))) toMe |= s(find(r.st.organizers, id), "member_id").equals(me);
            if (type.equals("mq") ? s(q, "member_id").equals(me) : type.equals("eq") || toMe) list.add(q);
        }
        list.sort(newestFirst());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : list) {
            boolean anonymous = s(q, "is_anonymous").equals("1") && !type.equals("mq");
            List<Map<String, Object>> asked = new ArrayList<>();
            for (String id : strings(q.get("speakers")))
                asked.add(obj("speaker_id", number(id), "speaker_name", s(find(r.st.organizers, id), "name")));
            out.add(obj("id", s(q, "id"), "question", s(q, "question"), "member_id", n(q, "member_id"),
                    "member_name", anonymous ? "" : s(find(r.st.members, s(q, "member_id")), "name"),
                    "create_time", time(at(q), e), "asked", asked));
        }
        return obj("questions", out);
    }

    private static Map<String, Object> postQuestion(Req r) {
        Map<String, Object> e = r.ev();
        if (r.p("question").trim().isEmpty()) throw new ApiError(0, "Please enter your question.");
        List<String> speakers = new ArrayList<>();
        for (String id : r.p("speaker_id").split("_")) {
            if (id.isEmpty()) continue;
            Map<String, Object> o = find(r.st.organizers, id);
            if (o == null || !s(o, "event_id").equals(s(e, "id"))) throw new ApiError(0, "Unknown speaker: " + id);
            speakers.add(id);
        }
        if (speakers.isEmpty()) throw new ApiError(0, "Please choose a speaker for your question.");
        if (!r.p("agenda_id").isEmpty() && find(r.st.agendas, r.p("agenda_id")) == null)
            throw new ApiError(0, "This session could not be found.");
        r.st.questions.add(obj("id", r.st.newId(), "event_id", s(e, "id"), "member_id", r.p("m_id"), "question",
                r.p("question"), "speakers", speakers, "agenda_id", r.p("agenda_id"), "is_anonymous",
                r.p("is_anonymous").equals("1") ? "1" : "0", "at", System.currentTimeMillis()));
        return null;
    }

    // ---- polls and survey -----------------------------------------------------------------------

    private static Map<String, Object> answers(Map<String, Object> row, Map<String, Object> into) {
        List<String> list = strings(row.get("answers"));
        for (int i = 0; i < LETTERS.length(); i++) into.put("answer_" + LETTERS.charAt(i), i < list.size() ? list.get(i) : null);
        return into;
    }

    private static Map<String, Object> counts(Store st, Map<String, Object> poll) {
        Map<String, Object> v = new LinkedHashMap<>();
        List<String> options = strings(poll.get("answers"));
        Map<String, String> cast = st.votes.get(s(poll, "id"));
        for (int i = 0; i < options.size() && i < LETTERS.length(); i++) {
            int c = 0;
            for (String letter : cast.values()) if (letter.equalsIgnoreCase(String.valueOf(LETTERS.charAt(i)))) c++;
            v.put("count_" + LETTERS.charAt(i), Integer.toString(c));
        }
        return v;
    }

    private static Map<String, Object> poll(Req r, Map<String, Object> e) {
        Map<String, Object> p = find(r.st.pollings, r.p("polling_id"));
        if (p == null || !s(p, "event_id").equals(s(e, "id"))) throw new ApiError(0, "This poll could not be found.");
        return p;
    }

    private static Map<String, Object> getPollingList(Req r) {
        Map<String, Object> e = r.ev();
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : of(r.st.pollings, "event_id", s(e, "id"))) {
            if (p.containsKey("display_start_at") && (now < ms(p, "display_start_at") || now > ms(p, "display_end_at"))) continue;
            Map<String, Object> v = answers(p, pick(p, "id", "question"));
            v.put("start_date_polling", time(ms(p, "start_at"), e));
            v.put("end_date_polling", time(ms(p, "end_at"), e));
            v.put("start_date_display", p.containsKey("display_start_at") ? time(ms(p, "display_start_at"), e) : "");
            v.put("end_date_display", p.containsKey("display_end_at") ? time(ms(p, "display_end_at"), e) : "");
            v.put("is_polling", r.st.votes.get(s(p, "id")).containsKey(r.p("m_id")));
            out.add(v);
        }
        return obj("polling_list", out);
    }

    private static Map<String, Object> setPolling(Req r) {
        Map<String, Object> p = poll(r, r.ev());
        String letter = r.p("answer").toLowerCase();
        long now = System.currentTimeMillis();
        Map<String, String> cast = r.st.votes.get(s(p, "id"));
        if (letter.length() != 1 || LETTERS.indexOf(letter) < 0 || LETTERS.indexOf(letter) >= strings(p.get("answers")).size())
            throw new ApiError(0, "Please choose an answer.");
        if (now < ms(p, "start_at")) throw new ApiError(0, "Voting for this poll has not started yet.");
        if (now > ms(p, "end_at")) throw new ApiError(0, "Voting for this poll has closed.");
        if (cast.containsKey(r.p("m_id"))) throw new ApiError(0, "You have already voted in this poll.");
        cast.put(r.p("m_id"), letter.toUpperCase());
        return obj("polling", counts(r.st, p), "polling_message", s(p, "message"));
    }

    private static Map<String, Object> getPollingResult(Req r) {
        Map<String, Object> p = poll(r, r.ev());
        String mine = r.st.votes.get(s(p, "id")).get(r.p("m_id"));
        return obj("polling", counts(r.st, p), "answer", mine == null ? "" : mine);
    }

    private static Map<String, Object> getSurveyList(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> q : of(r.st.surveyItems, "event_id", s(e, "id"))) {
            Map<String, Object> v = answers(q, pick(q, "id", "question"));
            v.put("is_open_question", b(q, "is_open_question"));
            items.add(v);
        }
        boolean submitted = r.st.surveys.containsKey(s(e, "id") + ":" + r.p("m_id"));
        return obj("survey", obj("survey_list", items, "is_submit", submitted));
    }

    private static Map<String, Object> setSurvey(Req r) {
        Map<String, Object> e = r.ev();
        String key = s(e, "id") + ":" + r.p("m_id");
        if (r.st.surveys.containsKey(key)) throw new ApiError(0, "You have already submitted this survey.");
        Map<String, String> given = new LinkedHashMap<>();
        for (Map<String, Object> a : rows(parse(r.p("data")), "answer"))
            given.put(s(a, "question_id"), s(a, "solution"));
        for (Map<String, Object> q : of(r.st.surveyItems, "event_id", s(e, "id"))) {
            String answer = given.getOrDefault(s(q, "id"), "").trim();
            int letter = answer.length() == 1 ? LETTERS.indexOf(answer.toLowerCase()) : -1;
            if (answer.isEmpty() || (!b(q, "is_open_question") && (letter < 0 || letter >= strings(q.get("answers")).size())))
                throw new ApiError(0, "Please answer every question: " + s(q, "question"));
        }
        r.st.surveys.put(key, obj("is_anonymous", r.p("is_anonymous").equals("1") ? "1" : "0", "answers", given));
        return obj("survey_message", "Thank you for your feedback!");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getSurveyAnswer(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> sub = r.st.surveys.get(s(e, "id") + ":" + r.p("m_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (sub != null)
            ((Map<String, String>) sub.get("answers")).forEach((q, a) -> out.add(obj("survey_id", q, "answer", a)));
        return obj("member_answer", out, "is_anonymous", sub == null ? "0" : s(sub, "is_anonymous"));
    }

    /** Points: 10 per post, 5 per comment and 1 per like given, in this event; members with no points are left out. */
    private static Map<String, Object> getLeaderboard(Req r) {
        Map<String, Object> e = r.ev();
        String eventId = s(e, "id");
        List<Map<String, Object>> board = new ArrayList<>();
        for (Map<String, Object> mb : r.st.members) {
            String id = s(mb, "id");
            if (!admitted(mb, eventId)) continue;
            int point = 10 * r.st.postsOf(id, eventId);
            for (Map<String, Object> c : of(r.st.comments, "member_id", id))
                if (s(c, "event_id").equals(eventId) && !b(c, "disabled")) point += 5;
            for (Map<String, Object> p : of(r.st.posts, "event_id", eventId))
                if (!b(p, "deleted") && r.st.likers(s(p, "id")).contains(id)) point++;
            if (point > 0)
                board.add(obj("id", id, "name", s(mb, "name"), "profile_image", r.st.url(s(mb, "profile_image")),
                        "point", point));
        }
        board.sort((a, b) -> n(b, "point") != n(a, "point") ? n(b, "point") - n(a, "point") : byName().compare(a, b));
        for (int i = 0; i < board.size(); i++)
            board.get(i).put("rank", i > 0 && n(board.get(i), "point") == n(board.get(i - 1), "point")
                    ? n(board.get(i - 1), "rank") : i + 1);
        return obj("leaderboard", board, "last_update_time", time(System.currentTimeMillis(), e));
    }

    // ---- expo, pre-meeting and pre-event information --------------------------------------------

    private static Map<String, Object> getExpoDetail(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> x = find(r.st.expos, r.p("expo_id"));
        if (x == null || !s(x, "event_id").equals(s(e, "id"))) throw new ApiError(0, "This expo could not be found.");
        Map<String, Object> v = ShellApi.expoInfo(r.st, x);
        List<Map<String, Object>> floors = new ArrayList<>();
        for (Map<String, Object> f : rows(x, "floor")) {
            Map<String, Object> fv = pick(f, "id", "title", "sub_title");
            fv.put("floor_plan", r.st.url(s(f, "floor_plan")));
            fv.put("background", r.st.url(s(f, "background")));
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> d : rows(f, "detail")) {
                Map<String, Object> dv = pick(d, "id", "room", "title", "detail");
                dv.put("image", r.st.url(s(d, "image")));
                dv.put("thumbnail", r.st.url(s(d, "thumbnail")));
                rooms.add(dv);
            }
            fv.put("detail", rooms);
            floors.add(fv);
        }
        v.put("floor", floors);
        return obj("expo", v);
    }

    private static Map<String, Object> getInfomationType(Req r) {
        Map<String, Object> e = r.ev();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : of(r.st.infoTypes, "event_id", s(e, "id")))
            if (s(t, "kind").equals(r.p("type")))
                out.add(obj("id", s(t, "id"), "name", s(t, "name"), "image", r.st.url(s(t, "image"))));
        return obj("type", out);
    }

    /** The category_id of the request, checked to belong to the event. */
    private static String category(Req r) {
        Map<String, Object> t = find(r.st.infoTypes, r.p("category_id"));
        if (t == null || !s(t, "event_id").equals(s(r.ev(), "id"))) throw new ApiError(0, "This category could not be found.");
        return s(t, "id");
    }

    private static Map<String, Object> getMeetingDoc(Req r) {
        String type = r.p("type");
        if (!type.matches("pdf|ppt|doc|xls")) throw new ApiError(0, "Unknown document type: " + type);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : FeedApi.media(r, r.st.meetingDocs, "category_id", category(r))) {
            String ext = s(d, "file_name").replaceAll(".*\\.", "").toLowerCase();
            if (ext.equals(type) || ext.equals(type + "x") || (type.equals("xls") && ext.equals("csv"))) {
                // A URL on this server: the app downloads file_name as given and caches it under the URL's last segment.
                d.put("file_name", r.st.url(s(d, "file_name")));
                out.add(d);
            }
        }
        return obj("meetingDoc_list", out);
    }

    private static Map<String, Object> infoView(Store st, Map<String, Object> i) {
        Map<String, Object> v = pick(i, "id", "title", "content", "address", "phone");
        List<Map<String, Object>> pdfs = new ArrayList<>(), images = new ArrayList<>(), videos = new ArrayList<>();
        for (Map<String, Object> x : rows(i, "pdfs")) pdfs.add(pick(x, "id", "title", "pdf"));
        for (Map<String, Object> x : rows(i, "images"))
            images.add(obj("id", s(x, "id"), "title", s(x, "title"), "image", st.url(s(x, "image"))));
        for (Map<String, Object> x : rows(i, "videos")) videos.add(pick(x, "id", "title", "video"));
        v.put("pdfs", pdfs);
        v.put("images", images);
        v.put("videos", videos);
        return v;
    }

    private static Map<String, Object> getPreEventList(Req r) {
        Map<String, Object> e = r.ev();
        String category = r.p("category_id"), keyword = r.p("keyword").toLowerCase();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : of(r.st.infos, "event_id", s(e, "id")))
            if ((category.isEmpty() || s(i, "category_id").equals(category))
                    && (keyword.isEmpty() || (s(i, "title") + " " + s(i, "content")).toLowerCase().contains(keyword)))
                out.add(infoView(r.st, i));
        return obj("infomation", out);
    }

    private static Map<String, Object> getPreEventDetail(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> i = find(r.st.infos, r.p("info_id").isEmpty() ? r.p("id") : r.p("info_id"));
        if (i == null || !s(i, "event_id").equals(s(e, "id"))) throw new ApiError(0, "This information could not be found.");
        return obj("infomation", infoView(r.st, i));
    }

    // ---- registration ---------------------------------------------------------------------------

    private static Map<String, Object> form(Store st, Map<String, Object> e) {
        List<Map<String, Object>> f = of(st.forms, "event_id", s(e, "id"));
        return f.isEmpty() ? null : f.get(0);
    }

    /** The seed gives the deadline as days from today, so a negative offset means the deadline has passed. */
    private static boolean closed(Map<String, Object> form) {
        return form != null && n(form, "deadline_offset_days") < 0;
    }

    private static Map<String, Object> reg(Req r, Map<String, Object> e) {
        return r.st.regs.computeIfAbsent(s(e, "id") + ":" + r.p("m_id"),
                k -> obj("answers", new LinkedHashMap<String, Object>(), "register", false, "cancel", false));
    }

    private static Map<String, Object> status(Req r, Map<String, Object> e) {
        Map<String, Object> form = form(r.st, e), reg = r.st.regs.get(s(e, "id") + ":" + r.p("m_id"));
        boolean register = b(reg, "register"), cancel = b(reg, "cancel"), deadline = form != null && closed(form);
        String current = form == null ? "No registration is needed for this event."
                : register ? "You are registered." : cancel ? "Your registration was cancelled."
                : deadline ? "Registration is closed." : !m(reg, "answers").isEmpty() ? "Your registration is not submitted yet."
                : "You have not registered yet.";
        return obj("current_status", current, "closed_message", s(form, "closed_message"),
                "register_message", s(form, "register_message"), "is_shown_before", false, "is_register", register,
                "is_cancel", cancel, "is_deadline", deadline, "is_form", form != null);
    }

    private static Map<String, Object> getWebRegistration(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> form = form(r.st, e);
        Map<String, Object> answers = m(r.st.regs.get(s(e, "id") + ":" + r.p("m_id")), "answers");
        List<Map<String, Object>> sections = new ArrayList<>();
        for (Map<String, Object> sec : rows(form, "sections")) {
            List<Map<String, Object>> qs = new ArrayList<>();
            for (Map<String, Object> q : rows(sec, "question")) {
                Map<String, Object> v = pick(q, "form_question_id", "sfqr_seq_no", "type", "is_required", "question_title",
                        "label_area", "ans_type");
                v.put("value", s(answers, s(q, "form_question_id")));
                List<Map<String, Object>> options = new ArrayList<>();
                for (Map<String, Object> o : rows(q, "option")) {
                    Map<String, Object> ov = pick(o, "id", "answer_id", "answer", "attached_text");
                    if (s(o, "attached_text").isEmpty()) ov.put("attached_text", "0");
                    ov.put("attached_text_answer", "");
                    options.add(ov);
                }
                v.put("option", options);
                qs.add(v);
            }
            sections.add(obj("section_id", s(sec, "section_id"), "title", s(sec, "title"), "question", qs));
        }
        Map<String, Object> master = form == null || !(form.get("master_question") instanceof Map) ? null
                : pick(m(form, "master_question"), "section_id", "question_id", "answer_id");
        return obj("master_question", master, "registration", sections);
    }

    /** The question of the form with this id, or an error. */
    private static Map<String, Object> question(Map<String, Object> form, String id) {
        for (Map<String, Object> sec : rows(form, "sections"))
            for (Map<String, Object> q : rows(sec, "question")) if (s(q, "form_question_id").equals(id)) return q;
        throw new ApiError(0, "Unknown registration question: " + id);
    }

    /** The form of an event that is open for registration, or an error. */
    private static Map<String, Object> openForm(Req r, Map<String, Object> e) {
        Map<String, Object> form = form(r.st, e);
        if (form == null) throw new ApiError(0, "This event has no registration form.");
        if (closed(form))
            throw new ApiError(0, s(form, "closed_message").isEmpty() ? "Registration is closed." : s(form, "closed_message"));
        return form;
    }

    private static Map<String, Object> setWebRegistration(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> form = openForm(r, e), reg = reg(r, e);
        Map<String, Object> data = parse(r.p("data"));
        Map<String, Object> answers = m(reg, "answers");
        if (s(data, "is_reregistration").equals("1") && b(reg, "cancel")) answers.clear();
        for (Map<String, Object> a : rows(data, "answers")) {
            question(form, s(a, "form_question_id"));
            answers.put(s(a, "form_question_id"), s(a, "value"));
        }
        r.message = "Your answers have been saved.";
        return null;
    }

    private static Map<String, Object> webRegistrationUploadFile(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> form = openForm(r, e);
        if (!s(question(form, r.p("question_id")), "type").equals("5")) throw new ApiError(0, "This question takes no file.");
        Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) throw new ApiError(0, "Please choose a file to upload.");
        if (file.bytes.length > 20 * 1024 * 1024) throw new ApiError(0, "The file is larger than 20 MB.");
        m(reg(r, e), "answers").put(r.p("question_id"), r.st.keep(file, "bin"));
        return null;
    }

    private static Map<String, Object> submitWebRegistration(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> form = openForm(r, e), reg = reg(r, e), answers = m(reg, "answers");
        Map<String, Object> master = m(form, "master_question");
        String masterValue = s(answers, s(master, "question_id"));
        boolean masterTicked = masterValue.startsWith("{")
                && s(parse(masterValue), "v").equals(s(master, "answer_id"));
        if (!masterTicked)
            for (Map<String, Object> sec : rows(form, "sections"))
                for (Map<String, Object> q : rows(sec, "question"))
                    if (s(q, "is_required").equals("1") && !s(q, "type").equals("8")
                            && s(answers, s(q, "form_question_id")).trim().isEmpty())
                        throw new ApiError(0, "Please answer: " + s(q, "question_title"));
        reg.put("register", true);
        reg.put("cancel", false);
        r.message = "Thank you! Your registration for " + s(e, "title") + " is confirmed.";
        return null;
    }

    private static Map<String, Object> cancelWebRegistration(Req r) {
        Map<String, Object> e = r.ev();
        Map<String, Object> reg = r.st.regs.get(s(e, "id") + ":" + r.p("m_id"));
        if (!b(reg, "register")) throw new ApiError(0, "You have no registration to cancel.");
        reg.put("register", false);
        reg.put("cancel", true);
        r.message = "Your registration has been cancelled.";
        return null;
    }

    private static Map<String, Object> getBadgeInfo(Req r) {
        Map<String, Object> e = r.ev();
        if (!b(r.st.regs.get(s(e, "id") + ":" + r.p("m_id")), "register"))
            throw new ApiError(-6, "You have not registered for this event yet.");
        Map<String, Object> me = r.me();
        return obj("badge_info", obj("name", s(me, "name"), "job_title", s(me, "job_title"), "company",
                s(me, "company_name"), "office", s(me, "office")), "change_flag", false);
    }
}
