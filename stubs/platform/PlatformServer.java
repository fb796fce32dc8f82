/*
 * Stand-in for the distance-learning platform server, which can't be had here. A small working
 * replacement: it answers every /edu3/... path the app calls, with the fields each screen sends and
 * reads, over its own small data for one student, and changes that data where a screen books,
 * cancels, saves, submits, praises or writes. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort; the request URI then holds the app's full URL.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    public static final String STUID = "S1001";
    public static final String USERID = "U1001";
    public static final String USERNAME = "张三";

    private final HttpServer server;
    private final KeyPair keys;
    /** Every request as its path's last part, in order, with its form fields. */
    public final List<String> requests = new ArrayList<>();
    public final Map<String, Map<String, String>> lastForm = new HashMap<>();

    // The student's level and each booking batch's state ("100" open, "200" not yet, "300" closed).
    public String level;
    public final Map<String, String> batchStatus = new HashMap<>();
    // Mutable platform data.
    public final Map<String, JSONArray> bookings = new HashMap<>();
    public final Map<String, JSONArray> videosByNode = new HashMap<>();
    public final Map<String, JSONArray> reviews = new HashMap<>();
    public final Map<String, String> rated = new HashMap<>();
    public final JSONArray courseNotices = new JSONArray();
    public final JSONArray affairNotices = new JSONArray();
    public final Map<String, JSONObject> messages = new HashMap<>();
    public final Map<String, JSONArray> attachments = new HashMap<>();
    public final Map<String, JSONArray> problems = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> savedAnswers = new HashMap<>();
    public final Map<String, Boolean> submitted = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();

    public PlatformServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String rsaModulus() {
        return ((RSAPrivateKey) keys.getPrivate()).getModulus().toString();
    }

    public String rsaPrivateExponent() {
        return ((RSAPrivateKey) keys.getPrivate()).getPrivateExponent().toString();
    }

    /** The student's level as the platform hands it over at login: RSA with the student's key, in hex. */
    public String encryptedLevel() throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(level.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Puts the data back as it was at the start. */
    public synchronized void reset() throws JSONException {
        requests.clear();
        lastForm.clear();
        level = "本科";
        batchStatus.put("study", "100");
        batchStatus.put("exam", "100");
        batchStatus.put("thesis", "100");
        bookings.put("orderCourse", arr(
                obj("coursename", "线性代数", "term", "2", "type", "5", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC1", "stulearnplanid", "SLP1", "bookType", "5"),
                obj("coursename", "概率论", "term", "2", "type", "6", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC2", "stulearnplanid", "SLP2", "bookType", "5")));
        bookings.put("orderExam", arr(
                obj("coursename", "高等数学", "term", "1", "type", "2", "courseid", "C01", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC3", "stulearnplanid", "SLP3", "bookType", "2"),
                obj("coursename", "大学英语", "term", "1", "type", "7", "courseid", "C02", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC4", "stulearnplanid", "SLP4", "bookType", "2"),
                obj("coursename", "计算机基础", "term", "1", "type", "4", "courseid", "C03", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC5", "stulearnplanid", "SLP5", "bookType", "4")));
        bookings.put("orderGraduatePaper", arr(
                obj("coursename", "毕业论文", "term", "6", "type", "1", "teachingPlan_Id", "TP1",
                        "teachingPlanCourseId", "TPC6", "stulearnplanid", "SLP6", "bookType", "1")));
        videosByNode.clear();
        videosByNode.put("N11", arr(video("M1", "函数的概念", "函数", 3, 1)));
        videosByNode.put("N12", arr(video("M2", "数列极限", "极限", 5, 0), video("M3", "函数极限", "极限", 2, 2)));
        reviews.clear();
        reviews.put("M1", arr(obj("user", "李四", "content", "讲得很清楚", "time", "2026-11-02", "mateid", "M1")));
        rated.clear();
        clear(courseNotices);
        courseNotices.put(obj("msgid", "K1", "title", "期末考试安排", "sendman", "李老师", "time", "2026-12-01",
                "coursename", "高等数学", "isRead", false));
        courseNotices.put(obj("msgid", "K2", "title", "作业提交提醒", "sendman", "王老师", "time", "2026-11-20",
                "coursename", "大学英语", "isRead", true));
        clear(affairNotices);
        affairNotices.put(obj("resourceid", "T1", "msgTitle", "选课通知", "sender", "教务处", "sendTime", "2026-12-05",
                "isRead", false));
        affairNotices.put(obj("resourceid", "T2", "msgTitle", "缴费通知", "sender", "财务处", "sendTime", "2026-09-01",
                "isRead", true));
        messages.clear();
        messages.put("K1", obj("title", "期末考试安排", "general", "李老师 2026-12-01",
                "content", "<p>期末考试于1月10日举行。</p><img src=\"/edu3/img/k1.png\" />", "attachs", "Y"));
        messages.put("K2", obj("title", "作业提交提醒", "general", "王老师 2026-11-20", "content", "<p>请按时提交作业。</p>",
                "attachs", "N"));
        messages.put("T1", obj("title", "选课通知", "general", "教务处 2026-12-05", "content", "<p>下学期选课已开始。</p>",
                "attachs", "Y"));
        messages.put("T2", obj("title", "缴费通知", "general", "财务处 2026-09-01", "content", "<p>请于本月缴清学费。</p>",
                "attachs", "N"));
        attachments.clear();
        attachments.put("K1", arr(obj("attachsname", "考试安排.pdf", "attachsdetail", "120KB",
                "downurl", "http://learn.example/edu3/attach/k1.pdf")));
        attachments.put("T1", arr(obj("attachsname", "选课说明.doc", "attachsdetail", "48KB",
                "downurl", "http://learn.example/edu3/attach/t1.doc"),
                obj("attachsname", "课程表.xls", "attachsdetail", "20KB", "downurl", "http://learn.example/edu3/attach/t1.xls")));
        problems.clear();
        problems.put("P11", arr(
                question("Q1", 1, 1, "函数y=x²的定义域是？A.全体实数 B.正数 C.负数 D.零", "A", 4),
                question("Q2", 2, 2, "下列哪些是初等函数？A.sin x B.eˣ C.ln x D.狄利克雷函数", "ABC", 4),
                question("Q3", 3, 3, "常数函数是有界函数。", "T", 2)));
        problems.put("P2", arr(question("Q4", 1, 1, "(x²)′等于？A.x B.2x C.x² D.2", "B", 4)));
        savedAnswers.clear();
        submitted.clear();
        feedback.clear();
    }

    private synchronized String answer(String path, Map<String, String> f) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        requests.add(name);
        lastForm.put(name, f);
        switch (name) {
            case "course-status.html":
                return courseStatus(f.get("type"));
            case "mycourse-coursetree.html":
                return ok().put("data", courseTree(f.get("courseid"), false)).toString();
            case "mycoursestlx-coursetree.html":
                return ok().put("ednTime", "2027-01-31").put("data", courseTree(f.get("courseid"), true)).toString();
            case "mycourse-corsevideo.html":
                return ok().put("data", videosByNode.getOrDefault(f.get("syllabusid"), new JSONArray())).toString();
            case "course-chapter-paiseorstep.html":
                return praiseOrStep(f);
            case "video-lst.html":
                return reviews.getOrDefault(f.get("mateId"), new JSONArray()).toString();
            case "video-save.html":
                reviews.computeIfAbsent(f.get("mateId"), k -> new JSONArray()).put(obj("user", f.get("userName"),
                        "content", f.get("content"), "time", "2026-12-17", "mateid", f.get("mateId")));
                return ok().put("status", "200").toString();
            case "getstuactive.html":
                return practiceSummary(f.get("studentid"), f.get("nodeid"));
            case "getproblem.html":
                return problemList(f.get("studentid"), f.get("nodeid"));
            case "save.html":
                return saveAnswer(f.get("studentid"), f.get("sceid"), f.get("answer"));
            case "submit.html":
                submitted.put(f.get("studentid") + "/" + f.get("nodeid"), true);
                return new JSONObject().put("code", 1).toString();
            case "studentinfo-myExamination.html":
                return ok().put("data", arr(
                        obj("courseName", "高等数学", "examType", "笔试", "seat", "12", "ecamTime", "2027-01-10 09:00",
                                "ecamAddr", "教学楼A101"),
                        obj("courseName", "大学英语", "examType", "机考", "seat", "7", "ecamTime", "2027-01-12 14:00",
                                "ecamAddr", "机房B203"))).toString();
            case "feedback-info.html":
                feedback.add(f);
                return ok().put("status", "200").toString();
            case "payfee-ajax.html":
                return ok().put("data", arr(
                        obj("chargeyear", "2025", "recpayFee", "3200", "derateFee", "200", "facepayFee", "3000"),
                        obj("chargeyear", "2026", "recpayFee", "3200", "derateFee", "0", "facepayFee", "3200"))).toString();
            case "studentinfo-historyCourseScore.html":
                return ok().put("dataScore", arr(
                        obj("index", 1, "courseName", "计算机基础", "examType", "笔试", "courseType", "必修",
                                "writtenScore", 82, "usuallyScore", 90, "integratedScore", 85, "stydyHour", "2025秋"),
                        obj("index", 2, "courseName", "马克思主义基本原理", "examType", "笔试", "courseType", "必修",
                                "writtenScore", 70, "usuallyScore", 76, "integratedScore", 72, "stydyHour", "2025秋")))
                        .put("dataStu", obj("byzxf", 80, "sjqdzxf", 8, "bybxxf", 60, "sjqdbxxf", 8, "bxksm", 20,
                                "yxbxksm", 2, "bxlwsqzdxf", 70)).toString();
            case "studentinfo-getinfo.html":
                return ok().put("data", arr(obj("name", "姓名", "content", USERNAME), obj("name", "学号", "content", STUID),
                        obj("name", "层次", "content", level), obj("name", "专业", "content", "计算机科学与技术"),
                        obj("name", "邮箱"))).toString();
            case "studentinfo-myTeacherInfo.html":
                return ok().put("data", arr(
                        obj("courseName", "高等数学", "mailTcNameAndEmail", "李老师(li@learn.example)",
                                "coachTcNameAndEmail", "赵老师(zhao@learn.example)"),
                        obj("courseName", "大学英语", "mailTcNameAndEmail", "王老师(wang@learn.example)",
                                "coachTcNameAndEmail", ""),
                        obj("courseName", "计算机基础", "mailTcNameAndEmail", "孙老师(sun@learn.example)"))).toString();
            case "message-kcgg.html":
                return ok().put("data", courseNotices).toString();
            case "message-ajax.html":
                return ok().put("data", affairNotices).toString();
            case "message-kcgg-item.html":
            case "message-content.html":
                return readMessage(f.get("msgid"));
            case "message-attchslist.html":
                return ok().put("data", attachments.getOrDefault(f.get("msgid"), new JSONArray())).toString();
            case "public-orderstudy-batch.html":
                return ok().put("status", batchStatus.get("study")).toString();
            case "public-orderexam-batch.html":
                return ok().put("status", batchStatus.get(f.get("type"))).toString();
            case "course-orderstudy.html":
                return book(f);
            case "course-orderexam-cancelorder.html":
                return cancel(f.get("operateType"), f.get("stuLearnPlanId"));
            case "course-orderexam.html":
                // A course being retaken has resources, must redo its exam and has usual results.
                boolean retake = "againExam".equals(f.get("isNeedReExamination"));
                return ok().put("hasResource", retake ? "Y" : "N").put("isRedoCourseExam", retake ? "Y" : "N")
                        .put("isHasUsualResults", retake ? "Y" : "N").put("usualResults", retake ? "60" : "").toString();
            case "course-orderexam-isuserscore.html":
                return ok().put("status", "200").toString();
            case "myprogress-kczy-courseinfo.html":
            case "myprogress-stlx-courseinfo.html":
                return ok().put("data", arr(obj("ID", "C01", "COURSENAME", "高等数学", "TERM", "1", "SCORE", 88),
                        obj("ID", "C02", "COURSENAME", "大学英语", "TERM", "1", "SCORE", 0))).toString();
            case "myprogress-kczy-ItemInfo.html":
                return ok().put("data", "C01".equals(f.get("courseid")) ? arr(
                        obj("name", "第一次作业", "year", "2026", "term", "秋季", "type", "在线作业", "status", "已批改",
                                "starttime", "2026-10-01", "endtime", "2026-10-15", "surplustime", "0天", "score", "90",
                                "isdxpg", "否", "sfyxzy", "是"),
                        obj("name", "第二次作业", "year", "2026", "term", "秋季", "type", "在线作业", "status", "未提交",
                                "starttime", "2026-12-01", "endtime", "2026-12-31", "surplustime", "14天",
                                "isdxpg", "否", "sfyxzy", "否")) : new JSONArray()).toString();
            case "myprogress-stlx-distribute.html":
                return practiceDistribution(f.get("stuid"), f.get("courseid"));
            default:
                return null;
        }
    }

    private String courseStatus(String type) throws JSONException {
        JSONArray data;
        switch (type) {
            case "zxcourse":
                data = arr(obj("COURSEID", "C01", "COURSENAME", "高等数学", "TERM", "1", "STATUS", "学习中",
                                "isStlx", "Y", "isend", "N", "ISMOBILECOURSE", "Y"),
                        obj("COURSEID", "C02", "COURSENAME", "大学英语", "TERM", "1", "STATUS", "学习中",
                                "isStlx", "N", "isend", "N", "ISMOBILECOURSE", "N"));
                break;
            case "yxcourse":
                data = arr(obj("COURSEID", "C03", "COURSENAME", "计算机基础", "TERM", "1", "STATUS", "已通过",
                                "SCORE", 85, "ISMOBILECOURSE", "Y"),
                        obj("COURSEID", "C04", "COURSENAME", "马克思主义基本原理", "TERM", "1", "STATUS", "已通过",
                                "SCORE", 72, "ISMOBILECOURSE", "Y"));
                break;
            case "wxcourse":
                data = arr(obj("COURSEID", "C05", "COURSENAME", "数据结构", "TERM", "3", "STATUS", "未开课",
                                "OPENCOURSE", "N"),
                        obj("COURSEID", "C01", "COURSENAME", "高等数学", "TERM", "1", "STATUS", "已开课",
                                "OPENCOURSE", "Y"));
                break;
            default:
                data = bookings.get(type);
        }
        return data == null ? new JSONObject().put("code", "0").toString() : ok().put("data", data).toString();
    }

    /**
     * A course's chapters as the platform sends them: the tree as a JSON text, each node's index
     * its place in a pre-order walk, with its video count, or whether it has a practice.
     */
    private String courseTree(String courseid, boolean practice) throws JSONException {
        String[][] rows = { // id, name, level, videos, practice
                { "N1", "函数与极限", "1", "0", "N" }, { "N11", "函数", "2", "1", "Y" }, { "N12", "极限", "2", "2", "N" },
                { "N2", "导数与微分", "1", "0", "Y" }, { "N21", "导数的概念", "2", "0", "N" } };
        JSONObject root = obj("id", courseid, "name", courseid, "index", 0, "level", 0, "nodes", new JSONArray());
        JSONObject chapter = null;
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            String id = practice ? r[0].replace('N', 'P') : r[0];
            JSONObject node = obj("id", id, "name", r[1], "index", i + 1, "level", Integer.parseInt(r[2]),
                    "exAttribute", practice ? obj("exam", r[4]) : obj("count", Integer.parseInt(r[3])),
                    "nodes", new JSONArray());
            if ("1".equals(r[2])) {
                root.getJSONArray("nodes").put(node);
                chapter = node;
            } else {
                chapter.getJSONArray("nodes").put(node);
            }
        }
        return root.toString();
    }

    private String praiseOrStep(Map<String, String> f) throws JSONException {
        String key = f.get("userId") + "/" + f.get("mateId");
        if (rated.containsKey(key)) {
            return new JSONObject().put("status", "300").put("msg", "您已经评价过该视频了！").toString();
        }
        rated.put(key, f.get("isPaise"));
        for (JSONArray videos : videosByNode.values()) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                if (v.getString("mateId").equals(f.get("mateId"))) {
                    String count = "Y".equals(f.get("isPaise")) ? "goodnum" : "badnum";
                    v.put(count, v.getInt(count) + 1);
                }
            }
        }
        return new JSONObject().put("status", "200").put("isPaise", f.get("isPaise")).put("msg", "评价成功").toString();
    }

    private String problemList(String student, String nodeid) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray qs = problems.getOrDefault(nodeid, new JSONArray());
        Map<String, String> saved = savedAnswers.getOrDefault(student, new HashMap<>());
        boolean done = submitted.getOrDefault(student + "/" + nodeid, false);
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = new JSONObject(qs.getJSONObject(i).toString());
            String mine = saved.get(q.getString("aceid"));
            if (mine != null) {
                q.put("stuanswer", mine);
                if (done) {
                    q.put("status", mine.equals(q.getString("answer")) ? 1 : 0);
                }
            }
            list.put(q);
        }
        return new JSONObject().put("isend", "N").put("datas", list).toString();
    }

    private String saveAnswer(String student, String aceid, String answer) throws JSONException {
        for (Map.Entry<String, JSONArray> node : problems.entrySet()) {
            if (submitted.getOrDefault(student + "/" + node.getKey(), false)) {
                continue;
            }
            for (int i = 0; i < node.getValue().length(); i++) {
                if (node.getValue().getJSONObject(i).getString("aceid").equals(aceid)) {
                    savedAnswers.computeIfAbsent(student, k -> new HashMap<>()).put(aceid, answer);
                    return new JSONObject().put("code", 1).toString();
                }
            }
        }
        return new JSONObject().put("code", 0).toString();
    }

    /** Questions of a chapter's practice, how many were submitted and how many of those are right. */
    private int[] practiceCounts(String student, String nodeid) throws JSONException {
        JSONArray qs = problems.getOrDefault(nodeid, new JSONArray());
        int commit = 0, correct = 0;
        if (submitted.getOrDefault(student + "/" + nodeid, false)) {
            Map<String, String> saved = savedAnswers.getOrDefault(student, new HashMap<>());
            for (int i = 0; i < qs.length(); i++) {
                String mine = saved.get(qs.getJSONObject(i).getString("aceid"));
                if (mine != null) {
                    commit++;
                    correct += mine.equals(qs.getJSONObject(i).getString("answer")) ? 1 : 0;
                }
            }
        }
        return new int[] { qs.length(), commit, correct };
    }

    private String practiceSummary(String student, String nodeid) throws JSONException {
        int[] c = practiceCounts(student, nodeid);
        return new JSONObject().put("all", c[0]).put("commitnum", c[1]).put("correct", c[2]).toString();
    }

    private String practiceDistribution(String student, String courseid) throws JSONException {
        JSONArray data = new JSONArray();
        if ("C01".equals(courseid)) {
            String[][] chapters = { { "P11", "函数" }, { "P12", "极限" }, { "P2", "导数与微分" } };
            for (String[] ch : chapters) {
                int[] c = practiceCounts(student, ch[0]);
                data.put(obj("knowleageName", ch[1], "stlxSum", c[0], "submitSum", c[1], "sureSum", c[2],
                        "stlxStatus", c[0] > 0 && c[1] >= c[0] ? "已完成" : "未完成"));
            }
        }
        return ok().put("data", data).toString();
    }

    private String readMessage(String msgid) throws JSONException {
        for (JSONArray list : new JSONArray[] { courseNotices, affairNotices }) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                if (msgid.equals(m.optString("msgid", m.optString("resourceid")))) {
                    m.put("isRead", true);
                }
            }
        }
        JSONObject m = messages.get(msgid);
        return m == null ? "" : m.toString();
    }

    private JSONObject findBooking(String list, String key, String value) throws JSONException {
        JSONArray items = bookings.get(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private String book(Map<String, String> f) throws JSONException {
        // teachingPlanCourseStatus "1" books study, "2" an exam, "thesis" the thesis: list, booked type, batch.
        String status = f.get("teachingPlanCourseStatus");
        String[] kind = "1".equals(status) ? new String[] { "orderCourse", "6", "study" }
                : "2".equals(status) ? new String[] { "orderExam", "7", "exam" }
                : new String[] { "orderGraduatePaper", "8", "thesis" };
        JSONObject item = findBooking(kind[0], "teachingPlanCourseId", f.get("teachingPlanCourseId"));
        if (item == null || !"100".equals(batchStatus.get(kind[2]))) {
            return new JSONObject().put("code", "0").toString();
        }
        item.put("type", kind[1]);
        if (f.containsKey("orderBook")) {
            item.put("orderBook", f.get("orderBook"));
        }
        return ok().put("status", "200").put("msg", "你已成功预约《" + item.getString("coursename") + "》！").toString();
    }

    private String cancel(String operateType, String stuLearnPlanId) throws JSONException {
        JSONObject item = findBooking(operateType, "stulearnplanid", stuLearnPlanId);
        if (item == null) {
            return new JSONObject().put("code", "0").toString();
        }
        item.put("type", item.getString("bookType"));
        return ok().put("status", "200").put("msg", "已取消《" + item.getString("coursename") + "》的预约！").toString();
    }

    private static JSONObject video(String mateId, String nodename, String matename, int good, int bad)
            throws JSONException {
        return obj("mateId", mateId, "nodename", nodename, "matename", matename,
                "videoUrl", "/edu3/video/" + mateId + ".mp4", "goodnum", good, "badnum", bad);
    }

    private static JSONObject question(String aceid, int num, int topic, String title, String answer, int optionNum)
            throws JSONException {
        return obj("aceid", aceid, "num", num, "topic", topic, "title", title, "answer", answer, "optionNum", optionNum);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "1");
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONArray arr(JSONObject... items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            a.put(o);
        }
        return a;
    }

    private static void clear(JSONArray a) {
        while (a.length() > 0) {
            a.remove(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String answer = answer(ex.getRequestURI().getPath(), form);
            if (answer == null) {
                code = 404;
                answer = "";
            }
            out = answer.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
