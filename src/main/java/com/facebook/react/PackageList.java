// Hand-written in place of the file React Native's autolinking generates in a Gradle build.
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The core package plus the packages of the linked npm modules
 * (@react-native-async-storage/async-storage).
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new AsyncStoragePackage()
        ));
    }
}
