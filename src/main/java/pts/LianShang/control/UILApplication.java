/*
 * Sets up app-wide state once when the process starts. It prepares a Baidu location client whose
 * listener records the current city and coordinates. It reads a bundled JSON config asset and
 * pushes its values into static fields of Interfaces, MainActivity and the base screen classes,
 * then configures Universal Image Loader and starts JPush. The steps in onCreate run in order and
 * later ones rely on earlier ones: the image cache folder and display options must exist before
 * the loader is built, while location results arrive later through the listener and land in public
 * fields.
 */
package pts.LianShang.control;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.data.ButtonBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.fragment.BaseFragment;
import pts.LianShang.pyw2749.BaseActivity;
import pts.LianShang.pyw2749.BaseFragmentActivity;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.R;

/**
 * Shared state lives in public fields, so any holder of the instance can read or replace it; only
 * the coordinates are volatile.
 */
public class UILApplication extends Application {

	/**
	 * Default display settings, built in onCreate and handed to the loader configuration; they are
	 * null until then, so initImageLoader must run after they are built.
	 */
	private DisplayImageOptions options;
	/**
	 * Set in onCreate to the app's own cache subfolder; initImageLoader wraps it in an unbounded
	 * disc cache, so it has to be assigned first.
	 */
	public File cacheDir;

	// 定位相关
	public LocationClient mLocationClient;
    public BDLocationListener myListener;
	/**
	 * Stays null until a network fix arrives with a non-empty address string; GPS fixes never
	 * change it.
	 */
	public String city;
	/**
	 * Written by the location callback; volatile makes each write visible to other threads, but
	 * lat and lot are written one after the other, so a reader may briefly see one new value and
	 * one old.
	 */
	public volatile double lat,lot;// 我的附近在别的线程上等它
	/**
	 * Nothing here assigns this label; while it is null the listener skips the text update.
	 */
	public TextView tv_city;
	public static WebView webView_1;
	@Override
	public void onCreate() {
		super.onCreate();
		 // Only creates the client and registers the listener; results reach MyLocationListener
		 // when the client delivers them.
		 getlocation();//获取定位
		//定义配置文件config
		  InputStream is = null;  
	        try {  
	            is = getAssets().open("config.txt");//读配置文件  
	            // The whole asset is read into one array sized from available(), then decoded as
	            // UTF-8 text and parsed as a single JSON object.
	            byte[] bytes = new byte[is.available()];  
	            is.read(bytes);  
	            String result = new String(bytes, "utf-8");  
	            JSONObject config = new JSONObject(result);  
	            // app_color and appkey are read with getString, which throws JSONException when
	            // the key is absent; the catch then skips every later step of this block,
	            // including the theme color and appkey assignments.
	            String color=config.getString("app_color");
	            // The config stores the color without the hash, so a raw value such as ff6600
	            // becomes #ff6600.
	            color = "#" + color; // 主题色
	            String appkey = config.getString("appkey"); //appkey
	            if (config.has("app_name")) {
					 String title = config.getString("app_name");
					 MainActivity.home_title =title;//标题
				}
	            if (config.has("app_url")) {//获取接口
	            	// HOST must be set before updata, because updata builds every endpoint URL by
	            	// appending script names to it.
	            	Interfaces.HOST = config.getString("app_url");
	            	Interfaces.updata();
				}
	            if (config.has("web_url")) {//固定根地址
	            	// Rebases the fixed full URLs in Interfaces onto this root in place of their
	            	// built-in one.
	            	Interfaces.setWebRoot(config.getString("web_url"));
	            }
	            
	            if (config.has("foot")) {
	            	JSONArray foot = config.getJSONArray("foot");
					ArrayList<ButtonBean> list = new ArrayList<ButtonBean>();
					// Each entry needs name and type strings; a missing one throws JSONException,
					// which aborts the rest of the config and leaves theme color and appkey unset.
					// The list replaces MainActivity.list_btns only after every entry parses.
					for (int i = 0; i < foot.length(); i++) {
						JSONObject button = foot.optJSONObject(i);
						ButtonBean itemBean = new ButtonBean();
						itemBean.setName(button.getString("name"));
						itemBean.setType(button.getString("type"));
						list.add(itemBean);
					}
					MainActivity.list_btns=list;//图标
	            	
				}
	            
	            is.close();  
	            if (color != null && color.length() > 0) {
	                BaseActivity.themeColor = color;
	                BaseFragmentActivity.themeColor = color;
	                BaseFragment.themeColor = color;
	            }
	            // An empty appkey keeps whatever Interfaces.appKey already holds.
	            if (!TextUtils.isEmpty(appkey)) {
	            	Interfaces.appKey = appkey;
	            }
	        } catch (IOException e1) {  
	            e1.printStackTrace();  
	            if (is != null) {
	                try {  
	                    is.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	            try {  
	                is.close();  
	            } catch (IOException e1) {  
	                e1.printStackTrace();  
	            }  
	        }  
	        
	     // 1.创建一个缓冲文件夹
			cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
					"LianShang/ImageCache");
			/*
			 * 2.图片属性设置
			 */
			options = new DisplayImageOptions.Builder()
					/*
					 * 网络加载过程中显示的图片
					 */
					.showStubImage(R.color.gray_f0f0f0)
					/*
					 * url地址为空时显示的图片
					 */
					.showImageForEmptyUri(R.color.gray_f0f0f0)
					/*
					 * 在加载中或读取本地缓存失败时显示的图片
					 */
					.showImageOnFail(R.color.gray_f0f0f0)
					/*
					 * 对图片做缓存（是否开启这样对性能更好）
					 */
					.cacheInMemory().cacheOnDisc()
					/*
					 * 根据情况选择512kb*n还是256kb*n
					 */
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// 3.初始化加载器
			initImageLoader(getApplicationContext());
			getService();//初始化极光推送
	}
	/*
	 * 初始化极光推送
	 */
	private void getService() {
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
		
	}
	/*
	 * 初始化加载器和相关配置（缓存方法一定要的加入这里，不然报错）
	 */
	public void initImageLoader(Context context) {
		
		// Workers run at NORM_PRIORITY - 1, that is 5 - 1 = 4. Only one size of each image is kept
		// in memory, and the memory cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. The
		// disc cache has no size limit and names files by URL hash code. LIFO order loads the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				/** 工作线程的优先级 */
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
				/** 磁盘缓存路径 */
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)//图片属性设置
				.build();
		// ImageLoader is a process-wide singleton, and this init must happen before any load or
		// display call.
		ImageLoader.getInstance().init(config);
	}


	/**
	 * 实现实时位置回调监听
	 */
	private void getlocation(){
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener);
	}
	/**
	 * Turns each fix into updates of city, the coordinates and the optional city label.
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Gates the label and coordinate update; nothing in this class clears it, so every
		 * non-null fix passes.
		 */
		private boolean isLocation=true;//判断是否已经定位成功，
		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				int locationType = location.getLocType();
				// A GPS fix does not touch city, so the label keeps the value from the last
				// network fix, or null.
				if (locationType == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed()); // 单位：Km/h
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber()); // 卫星数目
				} else if (locationType == BDLocation.TypeNetWorkLocation) {
					sb.append(location.getCity());
					// 检测是否定位成功
					if (!location.getAddrStr().isEmpty()) {
						city = sb.toString();
					} else {
						System.out.println("位置获取中...");
					}
				}

				// 通知Activity进行数据更新
				if (isLocation) {
					if (tv_city!=null) {
						tv_city.setText(city);
					}
					// Coordinates are stored for both GPS and network fixes, unlike city.
					lot=location.getLongitude();
					lat=location.getLatitude();
					Log.e("TAG","定位的城市："+city);
					Log.e("TAG","定位的城市weidu..："+lot);
					Log.e("TAG","定位的城市jindu...："+lat);
				}
			}
		}

		/**
		 * POI results are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		
		}
	}
	
}
