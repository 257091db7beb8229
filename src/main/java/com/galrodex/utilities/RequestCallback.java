package com.galrodex.utilities;

/**
 * Result of a DodRequest: onSuccess gets the reply's JSONObject, onFail an error code or message.
 */
public interface RequestCallback {
    void onSuccess(Object object);

    void onFail(Object error);
}
