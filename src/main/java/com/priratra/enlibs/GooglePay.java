/*
 * A lazily created singleton that implements IGooglePay. Apart from getInstance, every method is
 * empty or returns null. init, getInApps, getSubs, refreshPurchases and buySku do nothing and
 * never call their listeners. Every LiveData getter returns null, so callers must check for null
 * before observing.
 */
package com.priratra.enlibs;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.priratra.globallibs.base.IGooglePay;
import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.listener.IGetDataListener;

import java.util.List;

public class GooglePay implements IGooglePay {

    private static GooglePay _instance;

    public static GooglePay getInstance() {
        if (_instance == null) {
            _instance = new GooglePay();
        }
        return _instance;
    }

    @Override
    public void init(@NonNull Application application, String[] normalSkuList, String[] subSkuList, String[] allSkuList) {

    }

    @Override
    public LiveData<Boolean> getBillingFlowInProcess() {
        return null;
    }


    @Override
    public LiveData<GoogleOrderInfoEntity> newOrders() {
        return null;
    }

    @Override
    public LiveData<List<String>> newPurchases() {
        return null;
    }

    @Override
    public LiveData<String> getSkuPrice(String skuID) {
        return null;
    }

    /**
     * dataListeners is never invoked, so any code waiting on it will not continue.
     */
    @Override
    public void getInApps(IGetDataListener<List<GoogleOrderInfoEntity>> dataListeners) {

    }

    @Override
    public void getSubs(IGetDataListener<List<GoogleOrderInfoEntity>> dataListeners) {

    }

    @Override
    public LiveData<String> getVIP() {
        return null;
    }


    public final void refreshPurchases() {
    }

    @Override
    public void buySku(@NonNull Activity activity, @NonNull String sku, String oldSku) {

    }


}
