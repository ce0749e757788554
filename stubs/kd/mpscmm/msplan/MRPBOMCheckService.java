package kd.mpscmm.msplan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in of the msplan app's IMRPBOMCheckService: finds the nesting loops among the BOM rows it is given.
 * A row is one edge: the BOM of materialid uses entrymaterialid.
 */
public class MRPBOMCheckService {

    /**
     * @param bomsJson JSON array of {id, number, materialid, materialname, entrymaterialid, entrymaterialname, entryreplaceplan}
     * @return {"data":[{"boms":[row, ...]}, ...]}, one data item per loop with the rows that form it
     */
    public String bomCyclicCheck(String bomsJson) {
        JSONArray boms = JSON.parseArray(bomsJson);
        Map<String, Set<String>> uses = new HashMap<>();
        for (int i = 0; i < boms.size(); i++) {
            JSONObject bom = boms.getJSONObject(i);
            uses.computeIfAbsent(bom.getString("materialid"), k -> new HashSet<>()).add(bom.getString("entrymaterialid"));
        }
        Map<Set<String>, JSONArray> loops = new LinkedHashMap<>();
        for (int i = 0; i < boms.size(); i++) {
            JSONObject bom = boms.getJSONObject(i);
            String material = bom.getString("materialid");
            if (reach(uses, bom.getString("entrymaterialid")).contains(material)) {
                Set<String> loop = reach(uses, material).stream()
                        .filter(other -> reach(uses, other).contains(material)).collect(Collectors.toSet());
                loops.computeIfAbsent(loop, k -> new JSONArray()).add(bom);
            }
        }
        JSONArray data = new JSONArray();
        loops.values().forEach(rows -> data.add(new JSONObject().fluentPut("boms", rows)));
        return new JSONObject().fluentPut("data", data).toJSONString();
    }

    private static Set<String> reach(Map<String, Set<String>> uses, String from) {
        Set<String> seen = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>(Set.of(from));
        while (!todo.isEmpty()) {
            for (String next : uses.getOrDefault(todo.pop(), Set.of())) {
                if (seen.add(next)) {
                    todo.push(next);
                }
            }
        }
        return seen;
    }
}
