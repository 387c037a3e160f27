/*
 * Gives each node a latency in 30–70 from its ID plus a random part, and stores it in
 * SharedPreferences under a key such as latency_7 so later calls return it.
 */
package com.norritro.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 节点延迟缓存：按节点 ID 缓存模拟延迟值。
 */
public final class NodeLatencyCache {
    private static final String PREFS_NAME = "node_latency";

    public static final NodeLatencyCache INSTANCE = new NodeLatencyCache();

    /** 按节点 ID 哈希出基础延迟（30-90），加上随机偏移后限制在 30-70 之间 */
    public static int hashedLatency(int id) {
        // 乘法哈希打散，避免相邻 ID 聚在同一区段
        long h = ((long) id * 2654435761L);
        h = (h ^ (h >>> 16)) & 0x7FFFFFFFL;
        // The mask keeps h non-negative, so h % 61 is 0–60 and base is 30–90; id 0 gives base 30.
        int base = (int) (h % 61) + 30;
        return kotlin.ranges.RangesKt.coerceIn(kotlin.random.Random.Default.nextInt() + base, 30, 70);
    }

    /** 取缓存延迟；没有则生成新值并持久化后返回 */
    public static int getLatency(Context ctx, int nodeId) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "latency_" + nodeId;
        int cached = sp.getInt(key, 0);
        // A missing key reads as 0 and triggers generation, and stored values are at least 30.
        if (cached > 0) return cached;
        int generated = hashedLatency(nodeId);
        sp.edit().putInt(key, generated).apply();
        return generated;
    }
}
