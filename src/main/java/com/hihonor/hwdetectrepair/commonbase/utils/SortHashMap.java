/*
 * Builds new maps whose iteration order follows a sort by key or by value, ascending or
 * descending. Entries are sorted with Collections.sort and copied into a LinkedHashMap, which
 * keeps that order. The exception is sortMapByKey, which returns a TreeMap with a matching
 * comparator. Null or empty input always gives an empty map.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * description: hashMap 的排序
 */
public class SortHashMap {
    /**
     * This is the initial capacity of the LinkedHashMap results.
     */
    private static final int DEFAULT_SIZE = 16;

    private SortHashMap() {
    }

    /**
     * 把List转换为Map,然后按key排序
     *
     * @param list list
     * @param isSortAscending isSortAscending
     * @param <S> key类型
     * @param <T> value类型
     * @return map
     */
    public static <S extends Comparable, T> Map<S, T> sortArrayListByKey(List<Map.Entry<S, T>> list,
        final boolean isSortAscending) {
        Map<S, T> sortedMap = new LinkedHashMap<>(DEFAULT_SIZE);
        if (list == null || list.isEmpty()) {
            return sortedMap;
        }
        // Collections.sort reorders the caller's list in place, so the list stays sorted after the
        // call. A null key throws NullPointerException in compareTo.
        if (isSortAscending) {
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> entry1, Map.Entry<S, T> entry2) {
                    return (entry1.getKey().compareTo(entry2.getKey()));
                }
            });
        } else {
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> entry1, Map.Entry<S, T> entry2) {
                    return (entry2.getKey().compareTo(entry1.getKey()));
                }
            });
        }
        // With duplicate keys, the later entry's value replaces the earlier one, but the key keeps
        // its first position. Because the sort is stable, equal keys keep their list order.
        for (Map.Entry<S, T> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * description: 按key排序Map
     *
     * @param map  map
     * @param isSortAscending isSortAscending
     * @param <S>  S
     * @param <T>  T
     * @return sortedMap
     */
    public static <S extends Comparable, T> Map<S, T> sortMapByKey(Map<S, T> map,
        final boolean isSortAscending) {
        // This TreeMap is only the empty result; non-empty input goes into result below.
        Map<S, T> sortedMap = new TreeMap<>();
        if (map == null || map.isEmpty()) {
            return sortedMap;
        }
        // Keys that compare as equal collapse into one entry, and putAll keeps the value of the
        // last such key in the source map's iteration order. For example, keys b, a, c sorted
        // descending iterate as c, b, a.
        Map<S, T> result;
        // 新定义个SortedMap比较实例
        if (isSortAscending) {
            result = new TreeMap<>(new Comparator<S>() {
                @Override
                public int compare(S key1, S key2) {
                    return (key1.compareTo(key2));
                }
            });
        } else {
            result = new TreeMap<>(new Comparator<S>() {
                @Override
                public int compare(S key1, S key2) {
                    return (key2.compareTo(key1));
                }
            });
        }
        result.putAll(map);
        return result;
    }

    /**
     * description: 按value排序Map
     *
     * @param map  map
     * @param isSortAscending isSortAscending
     * @param <S>  S
     * @param <T>  T
     * @return sortedMap
     */
    public static <S, T extends Comparable> Map<S, T> sortMapByValue(Map<S, T> map,
        final boolean isSortAscending) {
        // A LinkedHashMap is needed here because a TreeMap would reorder the entries by key and
        // lose the value order.
        Map<S, T> sortedMap = new LinkedHashMap<>(DEFAULT_SIZE);
        if (map == null || map.isEmpty()) {
            return sortedMap;
        }
        // Only the comparator differs between the branches. For {a=3, b=1, c=2}, ascending gives
        // b, c, a and descending gives a, c, b. Equal values keep the source map's iteration order
        // because the sort is stable.
        if (isSortAscending) {
            List<Map.Entry<S, T>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> entry1, Map.Entry<S, T> entry2) {
                    return (entry1.getValue().compareTo(entry2.getValue()));
                }
            });
            for (Map.Entry<S, T> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        } else {
            List<Map.Entry<S, T>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> entry1, Map.Entry<S, T> entry2) {
                    return (entry2.getValue().compareTo(entry1.getValue()));
                }
            });
            for (Map.Entry<S, T> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        }
        return sortedMap;
    }
}
