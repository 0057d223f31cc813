/*
 * Runs one HTTP request off the main thread and hands the parsed result to a callback back on the
 * main thread. onPreExecute shows a loading dialog unless the task is silent. doInBackground sends
 * the first Request through BaseHttpClient and parses the reply with Gson into the given type.
 * onPostExecute closes the dialog before calling the callback, and the dialog is the only state
 * the two main-thread steps share.
 */
package com.torrevan.baselib.https.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.baselib.utils.ErrorTipsUtils;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SdkTools;
import com.torrevan.baselib.view.dialog.LoadingDialog;

import java.lang.reflect.Type;

public class AsyncRequestTask<T> extends AsyncTask<Request, Object, T> {

    public Context context;
    private ResultCallback<T> callback;
    private LoadingDialog loadingDialog = null;
    private Type type;
    private boolean silent;

    /**
     * The type is what Gson targets in requestData; passing silent as true keeps any dialog from
     * being shown.
     */
    public AsyncRequestTask(Context context, Type type, boolean silent, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        this.silent = silent;
    }

    public void showLoading() {
        if(silent) return;
        if (context != null) {
            Activity activity = SdkTools.findActivity(context);
            // No dialog is attached to a missing or finishing activity, so dismissLoading later
            // finds nothing to close.
            if (activity == null || activity.isFinishing()) return;
            loadingDialog = new LoadingDialog(context);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (context != null && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        showLoading();
    }

    @Override
    protected T doInBackground(Request... params) {
        return requestData(params);
    }

    @Override
    protected void onPostExecute(T result) {
        dismissLoading();
        callback.onResult(result);
    }

    /**
     * Only params[0] is sent. A null reply or unparsable JSON both give null, while an error JSON
     * string from BaseHttpClient parses like any other reply, so the callback receives it as a T.
     */
    protected T requestData(Request... params) {
        String json = dispatchRequest(params[0]);
        if(json == null) return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            ErrorTipsUtils.showErrorTips(context, GetResUtils.getString(context, "api_data_error"), 9003, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private String dispatchRequest(Request request) {
        String data = null;
        // GET and DELETE send no body and PUT and POST write one; any other type leaves data null,
        // so requestData returns null.
        switch (request.getRequestType()) {
            case GET:
            case DELETE:
                data = BaseHttpClient.executeGet(request);
                break;
            case PUT:
            case POST:
                data = BaseHttpClient.executePost(request);
                break;
        }
        return data;
    }

    interface ResultCallback<T> {
        void onResult(T data);
    }

}
