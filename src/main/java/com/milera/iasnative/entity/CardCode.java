/*
 * Parses an answer card description into card info, an optional barcode area, optional student ID
 * info and lists of topics sorted by type. The constructor reads the JSON string held under
 * cardCode and then fills the public fields. Any missing required key throws.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.Rect;

/**
 * 答题卡 json 对象
 */
public class CardCode {

    /** 选择题 */
    public List<Choice> choices = new ArrayList<>();
    /** 主观题 */
    public List<Topic> topics = new ArrayList<>();
    /** 选做题 */
    public List<OptionTopic> optionTopics = new ArrayList<>();
    /** 条形码范围 */
    public Rect codeRect = null;

    /** 答题卡基本信息 */
    public JSONObject cardInfo;

    /** 学号 */
    public StudentIDInfo studentIDInfo;

    public CardCode(JSONObject json) throws Exception {
        // The value is itself JSON text, so it is parsed a second time below.
        String cardCode = json.getString("cardCode");
        JSONObject cardJson = new JSONObject(cardCode);
        // If card is present, it is used as is. Otherwise card info is built from pageCount and
        // currentPage, which are then required, and eid defaults to 0.
        if (cardJson.has("card")) {
            cardInfo = cardJson.getJSONObject("card");
        } else {
            int pageCount = cardJson.getInt("pageCount");
            int currentPage = cardJson.getInt("currentPage");

            cardInfo = new JSONObject();
            cardInfo.put("pageCount", pageCount);
            cardInfo.put("currentPage", currentPage);
            if (cardJson.has("eid")) {
                int eid = cardJson.getInt("eid");
                cardInfo.put("eid", eid);
            } else {
                cardInfo.put("eid", 0);
            }
        }


        if (cardJson.has("codeRect")) {
            codeRect = JsonUtils.readValue(cardJson.getJSONObject("codeRect").toString(), Rect.class);
        }
        if (cardJson.has("studentID")) {
            studentIDInfo = JsonUtils.readValue(cardJson.getJSONObject("studentID").toString(), StudentIDInfo.class);
        }


        JSONArray topicArray = cardJson.getJSONArray("topic");
        for (int i = 0, len = topicArray.length(); i < len; i++) {
            JSONObject topic = topicArray.getJSONObject(i);
            // Type 1 goes to choices only when it has blockPiecesRect; otherwise it goes to
            // topics, like type 2. Type 3 goes to optionTopics, and any other type is skipped.
            int type = topic.getInt("type");
            if (type == 1) {
                if (topic.has("blockPiecesRect"))
                    this.choices.add(JsonUtils.readValue(topic.toString(), Choice.class));
                else
                    this.topics.add(JsonUtils.readValue(topic.toString(), Topic.class));
            } else if (type == 2) {
                this.topics.add(JsonUtils.readValue(topic.toString(), Topic.class));
            } else if (type == 3) {
                this.optionTopics.add(JsonUtils.readValue(topic.toString(), OptionTopic.class));
            }
        }

    }
}
