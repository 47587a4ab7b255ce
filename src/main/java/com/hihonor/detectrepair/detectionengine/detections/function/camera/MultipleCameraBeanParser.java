/*
 * Turns a JSON array of product entries into MultipleCameraBean objects. startFaultTreeParse walks
 * the array and hands each object to parseJsonContent, which splits the product string and builds
 * the rear and front camera lists through getMaskCameraBean. Camera entries missing a name or mask
 * id are dropped, and a parse error stops the walk, keeping the beans already built.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configfile MultipleCameraBeanParser
 *
 */
public class MultipleCameraBeanParser {
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_REAR_CAMERA = "rearCamera";
    private static final String KEY_FRONT_CAMERA = "frontCamera";
    private static final String KEY_NAME = "name";
    private static final String KEY_MASKID = "maskId";
    private static final String TAG_SPLIT = ",";
    private static final String TAG = "MultipleCameraBeanParser";
    private static final int INIT_SIZE = 10;

    /**
     * 解析多摄像头配置列表
     *
     * @param json json
     * @return List<MultipleCameraBean>
     */
    public List<MultipleCameraBean> startFaultTreeParse(String json) {
        // Empty or null input gives an empty list, never null.
        List<MultipleCameraBean> beanList = new ArrayList<>(INIT_SIZE);
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "json empty");
            return beanList;
        }
        // A JSONException from any entry ends the loop; beans parsed before it are returned and
        // later ones are lost. Input that is not a JSON array returns an empty list.
        try {
            JSONArray jsonArray = new JSONArray(json);
            int jsonArrayLength = jsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
                MultipleCameraBean bean = parseJsonContent(jsonArray.getJSONObject(i));
                beanList.add(bean);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "getJSONObject error");
        }
        return beanList;
    }

    private MultipleCameraBean parseJsonContent(JSONObject jsonObject) throws JSONException {
        MultipleCameraBean bean = new MultipleCameraBean();
        if (jsonObject.has(KEY_PRODUCT)) {
            // Splits on commas without trimming, so "A, B" yields "A" and " B"; Arrays.asList
            // makes the list fixed-size.
            bean.setProductList(Arrays.asList(jsonObject.getString(KEY_PRODUCT).split(TAG_SPLIT)));
        }
        parseRearCameraList(jsonObject, bean);
        parseFrontCameraList(jsonObject,bean);
        return bean;
    }

    private void parseRearCameraList(JSONObject jsonObject,
                                       MultipleCameraBean bean) throws JSONException {
        List<MaskCameraBean> cameraList = new ArrayList<>(INIT_SIZE);
        // getString returns the value's JSON text even for an embedded array, so both an array and
        // a string holding array text parse here. A camera list is always set, empty when the key
        // is absent.
        if (jsonObject.has(KEY_REAR_CAMERA)) {
            String rearCameraArray = jsonObject.getString(KEY_REAR_CAMERA);
            JSONArray jsonArrayLength = new JSONArray(rearCameraArray);
            int rear_length = jsonArrayLength.length();
            for (int j = 0; j < rear_length; j++) {
                MaskCameraBean cameraBean = getMaskCameraBean(jsonArrayLength.getJSONObject(j));
                // An entry is kept only when both its name and mask id are non-empty.
                if (!TextUtils.isEmpty(cameraBean.getName()) && !TextUtils.isEmpty(cameraBean.getMaskId())) {
                    cameraList.add(cameraBean);
                }
            }
        }
        bean.setRearCameraList(cameraList);
    }

    private void parseFrontCameraList(JSONObject jsonObject,
                                      MultipleCameraBean bean) throws JSONException {
        List<MaskCameraBean> cameraList = new ArrayList<>(INIT_SIZE);
        if (jsonObject.has(KEY_FRONT_CAMERA)) {
            String frontCameraArray = jsonObject.getString(KEY_FRONT_CAMERA);
            JSONArray jsonArrayLength = new JSONArray(frontCameraArray);
            int front_length = jsonArrayLength.length();
            for (int j = 0; j < front_length; j++) {
                MaskCameraBean cameraBean = getMaskCameraBean(jsonArrayLength.getJSONObject(j));
                if (!TextUtils.isEmpty(cameraBean.getName()) && !TextUtils.isEmpty(cameraBean.getMaskId())) {
                    cameraList.add(cameraBean);
                }
            }
        }
        bean.setFrontCameraList(cameraList);
    }

    /**
     * Absent keys leave the field unset; getString turns numeric values into their text.
     */
    private MaskCameraBean getMaskCameraBean(JSONObject cameraObject) throws JSONException {
        MaskCameraBean cameraBean = new MaskCameraBean();
        if (cameraObject.has(KEY_NAME)) {
            cameraBean.setName(cameraObject.getString(KEY_NAME));
        }
        if (cameraObject.has(KEY_MASKID)) {
            cameraBean.setMaskId(cameraObject.getString(KEY_MASKID));
        }
        return cameraBean;
    }
}
