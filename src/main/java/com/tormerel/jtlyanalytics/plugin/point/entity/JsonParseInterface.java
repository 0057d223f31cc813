package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONObject;

/**
 * A record the tracker sends: PointReq puts buildJson() under getShortName() in each dataList item,
 * with getDataType() beside it.
 */
public interface JsonParseInterface {

    JSONObject buildJson();

    void parseJson(JSONObject json);

    String getDataType();

    String getShortName();
}
