/*
 * Holds one session's start time, end time, accumulated duration and the page spans recorded
 * during it, and serializes them into a four-element JSON array. Spans live in a copy-on-write
 * list, so asJsonArray iterates a snapshot while addPageSpan may still be adding. reset zeroes the
 * times and empties that list so the object can be reused for the next session.
 */
package com.networkbench.agent.impl.useraction;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

// 会话信息存储
public class SessionInfo extends HarvestableArray {
    /**
     * Copy-on-write means iteration never throws ConcurrentModificationException when spans are
     * added meanwhile; because the field is final, reset clears it in place.
     */
    public final Collection<PageSpan> pageSpans = new CopyOnWriteArrayList<PageSpan>();
    private static final AgentLogger logger = LoggerFactory.getLogger();

    /**
     * Changed only by addAccumulatedTime and reset; as a plain int, sums past Integer.MAX_VALUE
     * wrap to negative.
     */
    private int accumulatedTime = 0;  // 累计时长
    private int startTime = 0;
    private int endTime = 0;   // 结束时间

    public SessionInfo() {
        // 会话初始值
        accumulatedTime = 0;
        startTime = 0;
        endTime = 0;
    }

    /**
     * A null source leaves every time at 0 and the list empty. Only the list is new; the PageSpan
     * objects themselves are shared with the source session.
     */
    public SessionInfo(SessionInfo sessionInfo) {
        if (sessionInfo == null) return;
        this.accumulatedTime = sessionInfo.getAccumulatedTime();
        this.startTime = sessionInfo.getStartTime();
        this.endTime = sessionInfo.getEndTime();

        if (sessionInfo.pageSpans != null) {
            // 页面监测信息
            pageSpans.addAll(sessionInfo.pageSpans);
        }
    }

    public void setStartTime(int start) {
        this.startTime = start;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setEndTime(int end) {
        this.endTime = end;
    }

    public int getEndTime() {
        return this.endTime;
    }

    /**
     * Adds rather than replaces, e.g. 300 then 200 gives 500; a negative argument lowers the
     * total.
     */
    public void addAccumulatedTime(int additionTime) {
        this.accumulatedTime += additionTime;
    }

    public int getAccumulatedTime() {
        return this.accumulatedTime;
    }

    public void addPageSpan(PageSpan pageSpan) {
        try {
            if (pageSpan != null) {
                pageSpans.add(pageSpan);
                // The span is already in the list before it is serialized for this message, so a
                // failure here still leaves it stored.
                AgentLog.debug("add in sessionInfo:pageName:" + pageSpan.asJsonArray());
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so callers never see a failed add.
            logger.error("addPageSpans occur an error " + e);
        }
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();

        jsonArray.add(new JsonPrimitive(this.startTime));  // [0] 开始时间
        jsonArray.add(new JsonPrimitive(this.endTime));  // [1] 结束时间
        jsonArray.add(new JsonPrimitive(this.accumulatedTime));  // [2] 累计时长
        // 页面监测数据
        JsonArray pageSpansData = new JsonArray();
        // Nulls are skipped. Example: start 100, end 160, accumulated 60 and two spans give
        // [100,160,60,[span1,span2]]; with no spans the last element is [].
        for (PageSpan pageSpan : pageSpans) {
            if (pageSpan != null) {
                pageSpansData.add(pageSpan.asJsonArray());
            }
        }
        jsonArray.add(pageSpansData);
        return jsonArray;
    }

    public void reset() {
        startTime = 0;
        endTime = 0;
        accumulatedTime = 0;
        pageSpans.clear();
    }
}
