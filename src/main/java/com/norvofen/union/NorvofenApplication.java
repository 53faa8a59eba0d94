/*
 * Hands the Application's attachBaseContext and onCreate steps to the platform's
 * NorvofenApplicationAdapter, when one is configured.
 */
package com.norvofen.union;

import android.app.Application;
import android.content.Context;

import com.norvofen.union.platform.NorvofenApplicationAdapter;

/**
 * Application生命周期代理
 * 原理：Application本身不会执行逻辑，通过配置参数access_platform动态加载对应平台的LtsdkApplicationAdapter子类完成生命周期代理
 * 注意：若需要从应用启动执行则必须配置到AndroidManifest.xml中的<application>标签的android:name
 */
public class NorvofenApplication extends Application {
	
	@Override
    protected void attachBaseContext(Context base) {
        
        // The platform hook runs before super.attachBaseContext(), so it receives only the raw
        // base context.
        NorvofenApplicationAdapter adapter = NorvofenApplicationAdapter.getInstance(base);
        if(adapter != null) {
            adapter.attachBaseContext(base);
        }

        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
    	
    	// Likewise, the platform onCreate() runs before the superclass's.
    	NorvofenApplicationAdapter adapter = NorvofenApplicationAdapter.getInstance(getApplicationContext());
    	if(adapter != null) {
    		adapter.onCreate();
    	}
    	
        super.onCreate();
    }

}
