/*
 * Stand-in for the cloud API's fat-thickness interfaces (FatCloudManager): fat records and family
 * members, kept in memory. CloudServer hands these actions here. Replies are the cloud's
 * {"errorcode","message","data"}; errors use the SDK's RequestErrorCode values (-1 bad parameter,
 * -5 delete error, -10 no data). A record keeps the id it comes with (the app's local row id,
 * which the app clears its offline flag by), or gets a new one.
 */
package zalribex.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FatApi {

    private int nextId;
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> members = new ArrayList<>();

    /** The actions answered here. */
    static boolean handles(String action) {
        return action.contains("fat_record") || action.contains("member");
    }

    synchronized void reset() {
        nextId = 0;
        records.clear();
        members.clear();
    }

    /** Records stored for a user, oldest first. */
    public synchronized List<JSONObject> records(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records) {
            if (userId.equals(r.getString("userId"))) list.add(r);
        }
        return list;
    }

    synchronized JSONObject api(String action, JSONObject p) {
        switch (action) {
            case "add_fat_record": {
                if (isEmpty(p.getString("userId")) || isEmpty(p.getString("bodyPosition"))
                        || isEmpty(p.getString("recordValue")) || isEmpty(p.getString("recordDate"))) return reply(-1, null);
                int id = p.getInteger("id") != null ? p.getInteger("id") : ++nextId;
                nextId = Math.max(nextId, id);
                records.remove(find(records, id));
                JSONObject record = (JSONObject) p.clone();
                record.put("id", id);
                record.put("isLocalCache", false);
                records.add(record);
                return reply(0, String.valueOf(id));
            }
            case "query_fat_record": {
                if (isEmpty(p.getString("userId"))) return reply(-1, null);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject r : newestFirst(p)) {
                    if (isEmpty(p.getString("recordDate")) || day(r).equals(day(p))) list.add(r);
                }
                return reply(0, page(list, p));
            }
            case "query_fat_record_by_date": {
                // daily averages from recordDate on, newest day first
                if (isEmpty(p.getString("userId")) || isEmpty(p.getString("recordDate"))) return reply(-1, null);
                Map<String, List<JSONObject>> days = new LinkedHashMap<>();
                for (JSONObject r : newestFirst(p)) {
                    if (day(r).compareTo(day(p)) >= 0) days.computeIfAbsent(day(r), d -> new ArrayList<>()).add(r);
                }
                JSONArray list = new JSONArray();
                for (List<JSONObject> rows : days.values()) list.add(average(rows));
                return reply(0, list);
            }
            case "query_all_fat_record_by_recently": {
                // per body position, the average of its latest day
                if (isEmpty(p.getString("userId"))) return reply(-1, null);
                Map<String, List<JSONObject>> positions = new LinkedHashMap<>();
                for (JSONObject r : newestFirst(p)) {
                    List<JSONObject> rows = positions.computeIfAbsent(r.getString("bodyPosition"), b -> new ArrayList<>());
                    if (rows.isEmpty() || day(rows.get(0)).equals(day(r))) rows.add(r);
                }
                JSONArray list = new JSONArray();
                for (List<JSONObject> rows : positions.values()) list.add(average(rows));
                return reply(0, list);
            }
            case "query_fat_record_by_recently": {
                if (isEmpty(p.getString("userId")) || isEmpty(p.getString("bodyPosition"))) return reply(-1, null);
                List<JSONObject> list = newestFirst(p);
                return list.isEmpty() ? reply(-10, null) : reply(0, list.get(0));
            }
            case "del_fat_record": {
                JSONObject record = find(records, p.getInteger("id"));
                if (record == null) return reply(-5, null);
                records.remove(record);
                return reply(0, null);
            }
            case "add_member": {
                if (isEmpty(p.getString("userId")) || isEmpty(p.getString("name"))) return reply(-1, null);
                JSONObject member = find(members, p.getInteger("id"));
                if (member == null) {
                    member = new JSONObject();
                    member.put("id", ++nextId);
                    members.add(member);
                }
                for (String key : p.keySet()) {
                    if (!"id".equals(key)) member.put(key, p.get(key));
                }
                return reply(0, member);
            }
            case "query_member_by_userid": {
                if (isEmpty(p.getString("userId"))) return reply(-1, null);
                JSONArray list = new JSONArray();
                for (JSONObject m : members) {
                    if (p.getString("userId").equals(m.getString("userId"))) list.add(m);
                }
                return reply(0, list);
            }
            case "query_member_by_id": {
                JSONObject member = find(members, p.getInteger("id"));
                return member == null ? reply(-10, null) : reply(0, member);
            }
            case "query_del_member": {
                JSONObject member = find(members, p.getInteger("id"));
                if (member == null) return reply(-5, null);
                members.remove(member);
                return reply(0, null);
            }
            default:
                return reply(-9, null);
        }
    }

    /** The user's records for the body position (when given) and family (none when not given), newest first. */
    private List<JSONObject> newestFirst(JSONObject p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records) {
            if (p.getString("userId").equals(r.getString("userId"))
                    && (isEmpty(p.getString("bodyPosition")) || p.getString("bodyPosition").equals(r.getString("bodyPosition")))
                    && Objects.equals(p.getInteger("familyId"), r.getInteger("familyId"))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> b.getString("recordDate").compareTo(a.getString("recordDate")));
        return list;
    }

    /** One row for a day's records: the day, the mean recordValue ("mm" stripped), user and position. */
    private static JSONObject average(List<JSONObject> rows) {
        float sum = 0;
        for (JSONObject r : rows) sum += Float.parseFloat(r.getString("recordValue").replace("mm", ""));
        JSONObject row = new JSONObject();
        row.put("recordDate", day(rows.get(0)));
        row.put("recordValue", String.valueOf(sum / rows.size()));
        row.put("bodyPosition", rows.get(0).getString("bodyPosition"));
        row.put("userId", rows.get(0).getString("userId"));
        row.put("arrayAvg", rows.get(0).getString("arrayAvg"));
        return row;
    }

    private static String day(JSONObject o) {
        String date = o.getString("recordDate");
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static JSONObject page(List<JSONObject> all, JSONObject p) {
        int pageSize = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
        int curPage = Math.max(1, p.getIntValue("curPage"));
        int from = Math.min(all.size(), (curPage - 1) * pageSize);
        JSONObject page = new JSONObject();
        page.put("currentPage", curPage);
        page.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        return page;
    }

    private static JSONObject find(List<JSONObject> list, Integer id) {
        for (JSONObject o : list) {
            if (id != null && id.equals(o.getInteger("id"))) return o;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject reply(int errorcode, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("errorcode", errorcode);
        reply.put("message", errorcode == 0 ? "success" : "error");
        reply.put("data", data);
        return reply;
    }
}
