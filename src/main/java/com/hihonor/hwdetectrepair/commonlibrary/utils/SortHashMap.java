package com.hihonor.hwdetectrepair.commonlibrary.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sort HashMap
 */
public class SortHashMap {
    private static final int DEFAULT_SIZE = 16;

    private SortHashMap() {
    }

    /**
     * Sort the maps by value. If multiple values are the same, the random sequence of keys is different. but it is
     * not the topic research intention.
     *
     * @param map Map waiting to be sorted
     * @param positive Whether to sort in ascending order
     * @param <S> Generic key, various transmission types are allowed
     * @param <T> generic value requires comparable
     * @return Sorted map
     */
    public static <S, T extends Comparable> Map<S, T> sortMapByValue(Map<S, T> map,
            boolean positive) {
        // A LinkedHashMap keeps the order in which entries are inserted, so the sorted entry order
        // survives in the returned map.
        final Map<S, T> ret = new LinkedHashMap<>(DEFAULT_SIZE);
        if (map == null || map.isEmpty()) {
            // Null or empty input gives a new empty map rather than null.
            return ret;
        }
        if (positive) {
            final List<Map.Entry<S, T>> entryList = new ArrayList<>(map.entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<S, T>>() {
                // sort multiple values,the pasted right method is not allow parameter nulls here
                @Override
                public int compare(Map.Entry<S, T> mapping1, Map.Entry<S, T> mapping2) {
                    // A null value throws NullPointerException here. Equal values keep their
                    // relative order from the source map's iteration, because Collections.sort is
                    // stable.
                    return mapping1.getValue().compareTo(mapping2.getValue());
                }
            });
            for (final Map.Entry<S, T> mapping : entryList) {
                ret.put(mapping.getKey(), mapping.getValue());
            }
        } else {
            final List<Map.Entry<S, T>> entryList = new ArrayList<>(map.entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<S, T>>() {
                // sort multiple values,the pasted right method is not allow parameter nulls here
                @Override
                public int compare(Map.Entry<S, T> mapping1, Map.Entry<S, T> mapping2) {
                    // The operands are swapped to give descending order. A null value still
                    // throws.
                    return mapping2.getValue().compareTo(mapping1.getValue());
                }
            });
            for (final Map.Entry<S, T> mapping : entryList) {
                ret.put(mapping.getKey(), mapping.getValue());
            }
        }
        return ret;
    }

    /**
     * Sort the list of entries(convert to LinkedMap) by key.
     *
     * @param list list waiting to be sorted
     * @param positive Whether to sort in ascending order
     * @param <S> Generic key, various transmission types are allowed, but comparable is required.
     * @param <T> generic value
     * @return Sorted map
     */
    public static <S extends Comparable, T> Map<S, T> sortArrayListByKey(List<Map.Entry<S, T>> list,
            boolean positive) {
        final Map<S, T> ret = new LinkedHashMap<>(DEFAULT_SIZE);
        if (list == null || list.isEmpty()) {
            return ret;
        }
        if (positive) {
            // This sorts the caller's list in place, so the caller sees the new order after the
            // call.
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> mapping1, Map.Entry<S, T> mapping2) {
                    // A null key throws NullPointerException.
                    return mapping1.getKey().compareTo(mapping2.getKey());
                }
            });
        } else {
            Collections.sort(list, new Comparator<Map.Entry<S, T>>() {
                @Override
                public int compare(Map.Entry<S, T> mapping1, Map.Entry<S, T> mapping2) {
                    return mapping2.getKey().compareTo(mapping1.getKey());
                }
            });
        }
        // If two entries share an equal key, the later one overwrites the earlier value but keeps
        // the earlier position in the map.
        for (Map.Entry<S, T> entry : list) {
            ret.put(entry.getKey(), entry.getValue());
        }
        return ret;
    }

    /**
     * Sort the maps by key
     *
     * @param map Map waiting to be sorted
     * @param positive Whether to sort in ascending order
     * @param <S> Generic key, various transmission types are allowed, but comparable is required.
     * @param <T> generic value
     * @return Sorted map
     */
    public static <S extends Comparable, T> Map<S, T> sortMapByKey(Map<S, T> map, boolean positive) {
        // A TreeMap is returned even for empty input, so callers always get a key-ordered map.
        Map<S, T> emptymap = new TreeMap<>();
        if (map == null || map.isEmpty()) {
            return emptymap;
        }
        Map<S, T> sortedHashMap;
        if (positive) {
            sortedHashMap = new TreeMap<>(new Comparator<S>() {
                @Override
                public int compare(S str1, S str2) {
                    return (str1).compareTo(str2);
                }
            });
        } else {
            // For example, keys 1, 3, 2 come out as 3, 2, 1.
            sortedHashMap = new TreeMap<>(new Comparator<S>() {
                @Override
                public int compare(S str1, S str2) {
                    return (str2).compareTo(str1);
                }
            });
        }
        // Keys that compare as equal collapse into one entry, and the value put last wins. A null
        // key throws.
        sortedHashMap.putAll(map);
        return sortedHashMap;
    }
}
