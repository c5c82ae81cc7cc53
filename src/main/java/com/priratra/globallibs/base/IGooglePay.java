/*
 * Google Play billing contract: callers set it up once with SKU lists, start purchases with
 * buySku, and read results through LiveData values or IGetDataListener callbacks rather than
 * return values.
 */
package com.priratra.globallibs.base;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.listener.IGetDataListener;

import java.util.List;

/**
 * Google Play billing. getVIP carries the active membership (null or empty when there is none).
 */
public interface IGooglePay {
    /**
     * SKU ids come in three arrays by kind (normal, subscription and all), as the parameter names
     * split them.
     */
    void init(@NonNull Application application, String[] normalSkuList, String[] subSkuList, String[] allSkuList);

    LiveData<Boolean> getBillingFlowInProcess();

    LiveData<GoogleOrderInfoEntity> newOrders();

    LiveData<List<String>> newPurchases();

    LiveData<String> getSkuPrice(String skuID);

    void getInApps(IGetDataListener<List<GoogleOrderInfoEntity>> dataListeners);

    void getSubs(IGetDataListener<List<GoogleOrderInfoEntity>> dataListeners);

    LiveData<String> getVIP();

    /**
     * oldSku may be null; activity and sku may not.
     */
    void buySku(@NonNull Activity activity, @NonNull String sku, String oldSku);
}
