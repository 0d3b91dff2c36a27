/*
 * Contract for REST clients. It defines parameter keys, the actions a client can run, two
 * getResponse overloads that report through an AQuery AjaxCallback and one marked synchronous that
 * takes a Bundle. onInitInstance gives the client a Context and a base URL.
 */
package com.lansavex.library.model.network;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;

public interface RESTClientInterface {

  //region ENUM

  public enum RESTParams {

    //Generic params
    GET_LOCALE,
    GET_SINCE,
    GET_DEVICE,
    GET_OFFSET,
    GET_LIMIT,
    GET_TOKEN,
    GET_STATUS,
    GET_COUNT,
    GET_FILE_URL,
    GET_THEME_ID,
    GET_ORG,
    GET_WISHLIST_REQUEST,

    //Wishlist
    GET_WISHLIST,
    GET_WISHLIST_LIST,

    //Config
    GET_VERSION
  }

  /**
   * Enum use in order to detect the action to perform
   */
  public enum RESTAction {

    /**
     * Of these actions, only SYNC_ALL, GET_CONFIG_FILE and SYNC_WISHLIST start a service through
     * RESTClientManager.performRequest.
     */
    DOWNLOAD_FILE,
    GET_CONFIG_FILE,
    SYNC_ALL,
    SYNC_POIS,
    SYNC_HIGHLIGHTS,
    SYNC_ROUTES,
    SYNC_ACCOMODATIONS,
    SYNC_EVENTS,
    SYNC_WISHLIST,
    CREATEUPDATE_WISHLIST,
    DELETE_WISHLIST,
    SHARE_WISHLIST,
    SYNC_DRADALOR
  }

  //endregion

  public <T>BaseResponse getResponse(RESTAction action, Bundle params, AjaxCallback<T> callback);

  public <T> BaseResponse getResponse(RESTAction action, AjaxCallback<T> callback);

  /** Sincrono */
  public BaseResponse getResponse(RESTAction action, Bundle params);

  public void onInitInstance(Context ctx, String baseUrl);

}
