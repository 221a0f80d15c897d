package com.calvinix.mediaplayer.utils.http;

import android.content.Context;

import com.calvinix.mediaplayer.utils.CommonFunctions;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Fetches a URL and parses the JSON body with Gson. The target type is the type argument that the
 * concrete subclass gives, e.g. new MediaAsyncTask&lt;FlickrPhotoStreamResponse&gt;(...) {...}
 * parses into FlickrPhotoStreamResponse.
 */
public abstract class GsonAsyncTask<T> extends HttpAsyncTask<T> {

    public GsonAsyncTask(Context context, String urlString) {
        super(context, urlString);
    }

    @Override
    protected T instanceObject(String json) throws Exception {
        if (json == null)
            return null;
        return CommonFunctions.getGsonObject().fromJson(json, getResultType());
    }

    /**
     * The first concrete type argument found walking up from the runtime class; Object when the
     * subclasses give none.
     */
    protected Type getResultType() {
        Class<?> type = getClass();
        while (type != null && type != GsonAsyncTask.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                if (arguments.length > 0 && !(arguments[0] instanceof java.lang.reflect.TypeVariable))
                    return arguments[0];
            }
            type = type.getSuperclass();
        }
        return Object.class;
    }

}
