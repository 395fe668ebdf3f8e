/*
 * Application subclass that sets up shared services once per process start. In order, it loads app
 * config, configures the Universal Image Loader singleton, fixes a stored work/test mode,
 * initialises the Baidu map SDK, runs the parent MyApplication setup and finally starts ACRA crash
 * reporting. Two in-memory values, a login flag and a notification target id, are held here for
 * other code to read and write through the getters and setters.
 */
package com.fenrevio.xiaoshiqy;

import cn.jallarix.data.MyApplication;
import cn.jallarix.data.Utils;

import com.jalrera.Config;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pz.kd.util.SysPreference;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA sends only the listed fields to the form URI, and only after ACRA.init at the end of
 * onCreate.
 */
@ReportsCrashes(formUri = "http://crash-reports.example/bplat/serviceEntrance.pz?class=com.xiaoshi.kd.mobile.interfaces.KdCommon&method=reportsCrashes",customReportContent = { ReportField.ANDROID_VERSION,
        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
        ReportField.DEVICE_ID, ReportField.PHONE_MODEL, ReportField.BRAND,
        ReportField.PRODUCT, ReportField.STACK_TRACE,
        ReportField.USER_CRASH_DATE, ReportField.PACKAGE_NAME })
public class KdApp extends MyApplication {
	// Kept only in memory and reset to false at each process start.
	private boolean iflogin = false;

	// Starts at -1 until setDestactivityid is called.
	private int destactivityid = -1; // 点击通知要打开的活动界面

	@Override
	public void onCreate() {
		iflogin = false;

		Config.initAppData(this);

		// The memory cache is capped at 2 MB (2 × 1024 × 1024 = 2,097,152 bytes), the disk cache
		// at 50 MB and 100 files. Three threads download images, and LIFO order serves the most
		// recent request first. This must be initialised before any ImageLoader use.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// You can pass your own memory cache
				// implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				// connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// The mode is derived only when nothing is stored yet, so once written it survives later
		// starts whatever the meta-data says.
		String isWorkTestModel = SysPreference.getInstance(this)
				.isWorkTestModel();
		if (isWorkTestModel.length() < 1) {
			// Reads the "version" manifest meta-data. "test" stores "2", "simulated" stores "1",
			// and anything else, including the "" default, stores "0".
			String ut = Utils.getMetaDataValue(MyApplication
					.getInstance(), "version", "");
			if ("test".equals(ut)) {
				// 临时版本
				SysPreference.getInstance(this).setWorkTestModel("2");
			} else if ("simulated".equals(ut)) {
				// 测试环境
				SysPreference.getInstance(this).setWorkTestModel("1");
			} else {
				SysPreference.getInstance(this).setWorkTestModel("0");
			}
		}

		// 百度地图sdk初始化
		SDKInitializer.initialize(this);

		// 云推送
		super.onCreate();

		// Runs after all other setup in onCreate.
		ACRA.init(this);

	}

	public boolean isIflogin() {
		return iflogin;
	}

	public void setIflogin(boolean iflogin) {
		this.iflogin = iflogin;
	}

	public int getDestactivityid() {
		return destactivityid;
	}

	public void setDestactivityid(int destactivityid) {
		this.destactivityid = destactivityid;
	}
	
	
}
