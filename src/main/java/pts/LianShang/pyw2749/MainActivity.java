/*
 * Runs the app's main screen: a bottom bar of up to five tab buttons switches fragments inside one
 * content container, and a "more" popup holds a grid plus a web page whose script can also switch
 * fragments or open detail screens. onCreate labels the tabs from the static list_btns, hides
 * spare bar slots, builds the ChangeButtonBackground highlighter and fakes a click on the first
 * tab. It then fetches navigation settings on a background thread and passes the raw response to
 * handler, which relabels tabs through parseInit and fills popwin, the list of grid items the
 * popup shows. Fragments are created on first use and after that only shown or hidden, so each
 * keeps its state. onActivityResult routes city, company and portrait-image results into the shop
 * and member fragments, shrinking large portrait images into a cache file first.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.MorePopwinAdepter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.ChangeButtonBackground;
import pts.LianShang.control.GetDataFromAssets;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.control.UILApplication;
import pts.LianShang.data.ButtonBean;
import pts.LianShang.data.InitMainBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.data.OptionPartnerItemBean;
import pts.LianShang.fragment.CommFragment;
import pts.LianShang.fragment.RemaiFragment;
import pts.LianShang.fragment.HomeFragment;
import pts.LianShang.fragment.MemberFragment;
import pts.LianShang.fragment.MoreFragment;
import pts.LianShang.fragment.ShopFragment;
import pts.LianShang.fragment.TypeFragment;
import pts.LianShang.fragment.WebViewFragment;
import pts.LianShang.fragment.WodefujinFragment;
import pts.LianShang.fragment.ZuhechaxunFragment;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyDiaLog;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private String TAG = "MainActivity";

	/**
	 * Read by onResume and by the end of onClick to show or hide the cart button; onClick sets it
	 * for each tab, so after returning to this screen it reflects the last tab or popup choice.
	 */
	public static boolean isShowCar = true; // 是否显示购物车
	
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static MainActivity intence = null;

	private DisplayMetrics displayMetrics;

	/**
	 * The a-set is loaded from the *_gray.png assets and the b-set from the *_01.png assets; every
	 * initBottomBar call reloads all ten.
	 */
	private Drawable drawable_a1, drawable_a2, drawable_a3, drawable_a4,
			drawable_a5, drawable_b1, drawable_b2, drawable_b3, drawable_b4,
			drawable_b5;
	
	/** 按钮 */
	private Button[] btnArray;
	/**
	 * Parallel to btnArray: index i holds the b-button paired with the a-button at index i, and
	 * ChangeButtonBackground gets both arrays plus an index.
	 */
	private Button[] btnArraySelected;
	
	private Button btn_a1, btn_a2, btn_a3, btn_a4, btn_a5,btn_b1, btn_b2, btn_b3, btn_b4, btn_b5;
	/**
	 * Holds tv_more_a at index 0 and tv_more_b at index 1; onClick and the popup's dismiss
	 * listener toggle which of the two is visible. Only filled when list_btns is non-empty.
	 */
	private TextView[] tv_more;// 更多
	private TextView tv_more_a, tv_more_b;
	
	private LinearLayout linear_btns;

	private View view_line;
	
	public static String home_title;
	/**
	 * main_type, main_shop and tv_more_title are filled by handler from response positions 2, 3
	 * and 0.
	 */
	public static String main_type;
	public static String tv_more_title;
	public static String main_shop;

	/**更多中的标题**/
	private String moreName = "更多";

	/** 按钮切换背景 */
	public ChangeButtonBackground changeButtonBackground;

	/** 首页 */
	private HomeFragment homeFragment;
	/** 网页 */
	private WebViewFragment myWebView;
	/** 我的 */
	private MemberFragment memberFragment;
	/** 商家 */
	private ShopFragment shopFragment;
	/** 分类 */
	private TypeFragment typeFragment;
	/** 组合查询*/
	private ZuhechaxunFragment zuhechaxun;
	/** 团购 */
	private CommFragment tuangou;
	/** 更多 */
	private MoreFragment moreFragment;
	/** 我的附近 */
	private WodefujinFragment morewodefujin;
	/** 首页按钮文字 */
	public static ArrayList<ButtonBean> list_btns;

	private RemaiFragment remai;

	/**
	 * Created while the activity is built on the UI thread, so the no-argument Handler binds to
	 * the main looper and handleMessage may touch views. It receives the raw navigation response
	 * posted by the thread started in onCreate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
    	    // parseInit returns null for a null or empty response or bad JSON, and then nothing is
    	    // relabeled.
    	    List<InitMainBean> list = parseInit((String) msg.obj);
    	    if (list != null && list.size() > 0) {
	    	    for (int i = 0; i < list.size(); i++) {
	    	    	InitMainBean item = list.get(i);
	    	    	// parseInit only produces position IDs "0" to "4", so parseInt succeeds here;
	    	    	// no position reaches btn_a5 or btn_b5. These labels overwrite those set from
	    	    	// list_btns in onCreate.
	    	    	switch (Integer.parseInt(item.getPositionID())) {

					// moreName only matters if the popup has not been built yet: getMorePopwinList
					// reads it when showWindow first creates the grid, and the grid is never
					// rebuilt.
					case 0:
						moreName = item.getValue();
						tv_more_title = item.getValue();
						break;
					case 1:
						btn_a1.setText(item.getValue());
						btn_b1.setText(item.getValue());
						break;
                    case 2:
                        btn_a2.setText(item.getValue());
                        btn_b2.setText(item.getValue());
                        main_type = item.getValue();
                        break;
                    case 3:
                        btn_a3.setText(item.getValue());
                        btn_b3.setText(item.getValue());
                        main_shop = item.getValue();
                        break;
                    case 4:
                        btn_a4.setText(item.getValue());
                        btn_b4.setText(item.getValue());
                        break;

					default:
						break;
					}
				}
    	    }
    	};
    };
	 public static List<OptionPartnerItemBean> list_option_partner;

    /**
     * Index passed to changeButtonBackground; set from 0 to 4 by the tab branch of onClick, and it
     * keeps its old value for any id the switch does not list.
     */
    private int current = 0;

	/** 判断更多的Popupwindow中有多少个按钮 */
	private String popwin="-1";
    /**
     * Built on the first showWindow call and reused afterwards. The grid inside it is built from
     * popwin, which starts as "-1" so that only the trailing "more" item shows until parseInit
     * replaces it.
     */
    public PopupWindow popup;
    private ImageView image2;
    private ImageView go_car; //购物车
    
    @Override
    protected void onResume() {
    	super.onResume();
    	clickPopup = false;
    	isShoeGoCarBtn(isShowCar);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Registers this activity with ActivityManager, whose AppExit the exit dialog calls.
		ActivityManager.getInstance().addActivity(this);
		
		intence = this;
		
        // Must exist before the background thread below starts, because that thread calls
        // obtainData on it.
        getDateFromHttp  = new MyHttp(MainActivity.this);

		displayMetrics = new DisplayMetrics();
		// Filled here because initBottomBar, called later in onCreate, sizes the icons from
		// scaledDensity.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Needed before the network response arrives, since parseInit saves through it, and by
		// dispatchKeyEvent.
		saveInfoService = new SaveInfoService(this);
		
		view_line = findViewById(R.id.view_line);
		
		image2 = (ImageView) findViewById(R.id.image2);
		
		go_car = (ImageView) findViewById(R.id.go_car);
		go_car.setOnClickListener(this); //去购物车
		
		tv_more_a = (TextView) findViewById(R.id.tv_more_a);
		tv_more_b = (TextView) findViewById(R.id.tv_more_b);
		
		// -------------按钮-------------------------
		
		btn_a1 = (Button) findViewById(R.id.btn_main_a1);
		btn_b1 = (Button) findViewById(R.id.btn_main_b1);
		btn_a2 = (Button) findViewById(R.id.btn_main_a2);
        btn_b2 = (Button) findViewById(R.id.btn_main_b2);
		btn_a3 = (Button) findViewById(R.id.btn_main_a3);
        btn_b3 = (Button) findViewById(R.id.btn_main_b3);
		btn_a4 = (Button) findViewById(R.id.btn_main_a4);
        btn_b4 = (Button) findViewById(R.id.btn_main_b4);
		btn_a5 = (Button) findViewById(R.id.btn_main_a5);
        btn_b5 = (Button) findViewById(R.id.btn_main_b5);
        
        btn_a1.setOnClickListener(this);
        btn_a2.setOnClickListener(this);
        btn_a3.setOnClickListener(this);
        btn_a4.setOnClickListener(this);
        btn_a5.setOnClickListener(this);
        // b1 to b4 get no listener, but b5 does, so both the a5 and b5 "more" buttons reach the
        // popup branch of onClick.
        btn_b5.setOnClickListener(this);

		linear_btns = (LinearLayout) findViewById(R.id.linearlayout_main_btns);

		// 初始化首页5个按钮
		if (MainActivity.list_btns != null && MainActivity.list_btns.size() > 0) {
			// Counts the bar children beyond the configured buttons and hides them, assuming the
			// children are the tab slots in order. Example: 6 children and 4 beans give num 2,
			// which hides the children at indices 4 and 5.
			int num = linear_btns.getChildCount() - MainActivity.list_btns.size();
			if (num > 0) {
				for (int i = 1; i <= num; i++) {
					linear_btns.getChildAt(MainActivity.list_btns.size() - 1
							+ i).setVisibility(View.GONE);
				}
			}
			
			// Arrays are sized to the list, and the switch fills only indices 0 to 4.
			Button[] array = new Button[MainActivity.list_btns.size()];
			Button[] arraySelected = new Button[MainActivity.list_btns.size()];
			for (int i = 0; i < MainActivity.list_btns.size(); i++) {
				ButtonBean bean = MainActivity.list_btns.get(i);
				switch (i) {
				case 0:
					btn_a1.setText(bean.getName());
					btn_b1.setText(bean.getName());
					// The type string stored under tag_id is read back in onClick to choose which
					// fragment to show.
					btn_a1.setTag(R.string.tag_id,bean.getType()); // 设置type
					initBottomBar(btn_a1, btn_b1,bean.getType());
					array[0] = btn_a1;
					arraySelected[0] = btn_b1;
					break;
				case 1:
					btn_a2.setText(bean.getName());
					btn_b2.setText(bean.getName());
					btn_a2.setTag(R.string.tag_id,bean.getType());
					initBottomBar(btn_a2, btn_b2,bean.getType());
					array[1] = btn_a2;
					arraySelected[1] = btn_b2;
					break;
				case 2:
					btn_a3.setText(bean.getName());
					btn_b3.setText(bean.getName());
					btn_a3.setTag(R.string.tag_id,bean.getType());
					initBottomBar(btn_a3, btn_b3,bean.getType());
					array[2] = btn_a3;
					arraySelected[2] = btn_b3;
					break;
				case 3:
					btn_a4.setText(bean.getName());
					btn_b4.setText(bean.getName());
					btn_a4.setTag(R.string.tag_id,bean.getType());
					initBottomBar(btn_a4, btn_b4, bean.getType());
					array[3] = btn_a4;
					arraySelected[3] = btn_b4;
					break;
				case 4:
					btn_a5.setText(bean.getName());
					btn_b5.setText(bean.getName());
					btn_a5.setTag(R.string.tag_id,bean.getType());
					initBottomBar(btn_a5, btn_b5,bean.getType());
					array[4] = btn_a5;
					arraySelected[4] = btn_b5;
					break;
				}
			}
			
			btnArray = array;
			btnArraySelected =arraySelected;
			
			//更多
			tv_more = new TextView[2];
			tv_more[0] = tv_more_a;
			tv_more[1] = tv_more_b;
			
			//------默认设置第一个按钮-----------//
			changeButtonBackground = new ChangeButtonBackground(btnArray,btnArraySelected);
			// Fakes a tap on the first tab so that its fragment is added and highlighted at
			// start-up.
			this.onClick(btn_a1);
		}
		
		// --------------------设置主题颜色------------------
		themeChange();

        //获取底部popwindows的值
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				
				// Same key and s parameter as the popup page URL in showWindow; here the JSON
				// response is fetched without a token.
				String URL = Interfaces.daohang + Interfaces.appKey + "&s="+ 221;
				 String result = getDateFromHttp.obtainData(URL);
				// The result, possibly null, goes to handler on the main thread, where parseInit
				// handles null.
				Message msg = handler.obtainMessage();
				msg.obj=result;
				handler.sendMessage(msg);
				Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
				Looper.loop();
			}
		}).start();

        //根据状态显示购物车按钮
        isShoeGoCarBtn(isShowCar);
	}
	
	/**
	 * 是否显示购物车按钮
	 * @param isShow true==显示，false==不显示
	 */
	public void isShoeGoCarBtn(boolean isShow){
		// GONE rather than INVISIBLE, so the cart button takes no layout space when hidden.
		if (isShow) {
			go_car.setVisibility(View.VISIBLE);
		} else {
			go_car.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_go_car).setVisibility(go_car.getVisibility()); // 按钮上的字随按钮显示
	}

	// 更多对话框
	public boolean clickPopup = false;
	
	/**
	 * Three branches: the cart icon opens the login screen if no token is saved, or the cart
	 * screen otherwise; the a5 or b5 button opens the "more" popup; any other button acts as a
	 * tab. Cart visibility is reapplied at the end in every case.
	 */
	@Override
	public void onClick(View v) {
		
		//购物车
		if (v == go_car) {
			SaveInfoService saveInfoService = new SaveInfoService(MainActivity.this);
			String token = saveInfoService.getData("token");
			Intent intent;
			// A null or empty token counts as logged out and leads to ActivityLogin.
			if (StringUtils.isEmpty(token)) {
				intent = new Intent(this , ActivityLogin.class);
			} else {
				intent = new Intent(this , MemberShoppingCartActivity.class);
			}
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_a5
				|| v.getId() == R.id.btn_main_b5) {
			// Opening the popup shows the open_more icon and tv_more_b instead of tv_more_a.
			// isShowCar is set false, so the cart stays hidden until a tab is chosen.
			image2.setImageResource(R.drawable.open_more);
			tv_more[0].setVisibility(View.GONE);
			tv_more[1].setVisibility(View.VISIBLE);
			FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.framlayout_1);
			showWindow(frameLayout);
			isShowCar = false;
		}

		else {
			//底部切换更换成+
			image2.setImageResource(R.drawable.close_more);
			tv_more[0].setVisibility(View.VISIBLE);
			tv_more[1].setVisibility(View.GONE);
            switch (v.getId()) {
            case R.id.btn_main_a1:
            	current = 0;
            	isShowCar = true;
                break;
            case R.id.btn_main_a2:
            	current = 1;
            	isShowCar = false;
                break;
            case R.id.btn_main_a3:
            	current = 2;
            	isShowCar = true;
                break;
            case R.id.btn_main_a4:
            	current = 3;
            	isShowCar = false;
                break;
            case R.id.btn_main_a5:
            	current = 4;
            	isShowCar = false;
                break;
            }

            // String.valueOf turns a missing tag into "null", which is not empty, so an untagged
            // button calls showFragmentByType("null"). That matches no type and hides every
            // created fragment.
            if (!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id)))) {
                showFragmentByType(String.valueOf(v.getTag(R.string.tag_id)));
            }
            // Highlights slot current; for an id the switch above does not list, the previous
            // index is used again.
            changeButtonBackground.changeButtonBackground(current);
        }
		
        isShoeGoCarBtn(isShowCar);
    }
	
	/**
	 * 根据type显示Fragment
	 * @param type
	 */
	public void showFragmentByType(String type) {
		// Uses one transaction for all nine fragments: the matching type is added to
		// framelayout_main_content on first use or shown afterwards, and every other fragment that
		// exists is hidden. An unknown type hides them all.
		FragmentManager fm = getSupportFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		if (type.equals("home")) {
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				ft.add(R.id.framelayout_main_content, homeFragment);
			} else {
				ft.show(homeFragment);
			}
		} else {
			if (homeFragment != null) {
				ft.hide(homeFragment);
			}
		}
		
		if (type.equals("option")) {
			if (typeFragment == null) {
				typeFragment = new TypeFragment();
				ft.add(R.id.framelayout_main_content, typeFragment);
			} else {
				ft.show(typeFragment);
			}
		} else {
			if (typeFragment != null) {
				ft.hide(typeFragment);
			}
		}
		
		if (type.equals("partner")) {
			if (shopFragment == null) {
				shopFragment = new ShopFragment();
				ft.add(R.id.framelayout_main_content, shopFragment);
			} else {
				ft.show(shopFragment);
			}
		} else {
			if (shopFragment != null) {
				ft.hide(shopFragment);
			}
		}
		
		if (type.equals("user")) {
			if (memberFragment == null) {
				memberFragment = new MemberFragment();
				ft.add(R.id.framelayout_main_content, memberFragment);
			} else {
				ft.show(memberFragment);
			}
		} else {
			if (memberFragment != null) {
				ft.hide(memberFragment);
			}
		}
	
		if (type.equals("more")) {
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				ft.add(R.id.framelayout_main_content, moreFragment);
			} else {
				ft.show(moreFragment);
			}
		} else {
			if (moreFragment != null) {
				ft.hide(moreFragment);
			}
		}
		/**
		 * 热卖
		 */
		if (type.equals("remai")) {
			if (remai == null) {
				remai = new RemaiFragment();
				ft.add(R.id.framelayout_main_content, remai);
			} else {
				ft.show(remai);
			}
		} else {
			if (remai != null) {
				ft.hide(remai);
			}
		}
		
		/**
		 * 团购
		 */
		if (type.equals("tuangou")) {
			if (tuangou == null) {
				tuangou = new CommFragment();
				ft.add(R.id.framelayout_main_content, tuangou);
			} else {
				ft.show(tuangou);
			}
		} else {
			if (tuangou != null) {
				ft.hide(tuangou);
			}
		}
		/**
		 * 组合查询
		 */
		if (type.equals("zuhechaxun")) {
			if (zuhechaxun == null) {
				zuhechaxun = new ZuhechaxunFragment();
				ft.add(R.id.framelayout_main_content, zuhechaxun);
			} else {
				ft.show(zuhechaxun);
			}
		} else {
			if (zuhechaxun != null) {
				ft.hide(zuhechaxun);
			}
		}
		/**
		 * 我的附近
		 */
		if (type.equals("morewodefujin")) {
			if (morewodefujin == null) {
				morewodefujin = new WodefujinFragment();
				ft.add(R.id.framelayout_main_content, morewodefujin);
			} else {
				ft.show(morewodefujin);
			}
		} else {
			if (morewodefujin != null) {
				ft.hide(morewodefujin);
			}
		}
		/**
		 * 网页相关
		 * */
		if (type.equals("myWebView")) {
			if (myWebView == null) {
				myWebView = new WebViewFragment();
				ft.add(R.id.framelayout_main_content, myWebView);
			} else {
				ft.show(myWebView);
			}
		} else {
			if (myWebView != null) {
				ft.hide(myWebView);
			}
		}
		
		// commit schedules the transaction instead of running it at once, so the fragment change
		// appears after this method returns.
		ft.commit();
	}

	/**
	 * 初始化我的底部按钮
	 * @param btn1
	 * @param btn2
	 * @param type
	 */
	private void initBottomBar(Button btn1,Button btn2,String type) {
		
		// All ten drawables are reloaded on every call, so the five calls in onCreate load each
		// asset five times; null results from GetDataFromAssets are skipped below.
		drawable_a1 = GetDataFromAssets.getDrawableFromAssets(this, "home_gray.png", 1);
		drawable_a2 = GetDataFromAssets.getDrawableFromAssets(this, "product_gray.png", 1);
		drawable_a3 = GetDataFromAssets.getDrawableFromAssets(this, "shop_gray.png", 1);
		drawable_a4 = GetDataFromAssets.getDrawableFromAssets(this, "member_gray.png", 1);
		drawable_a5 = GetDataFromAssets.getDrawableFromAssets(this, "more_gray.png", 1);
		
		drawable_b1 = GetDataFromAssets.getDrawableFromAssets(this, "home_01.png", 1);
		drawable_b2 = GetDataFromAssets.getDrawableFromAssets(this, "product_01.png", 1);
		drawable_b3 = GetDataFromAssets.getDrawableFromAssets(this, "shop_01.png", 1);
		drawable_b4 = GetDataFromAssets.getDrawableFromAssets(this, "member_01.png", 1);
		drawable_b5 = GetDataFromAssets.getDrawableFromAssets(this, "more_01.png", 1);
		
		// Only the types home, option, partner, user and more get icons; a tab of any other type,
		// such as remai, keeps the layout's own drawables.
		if (type.equals("home")) {
			if (drawable_a1 != null) {
				// Icon side = (scaledDensity / 1.5) * 37.8 px. Example: scaledDensity 3.0 gives 2
				// * 37.8 = 75.6, cast to 75 px. setCompoundDrawables draws with these bounds, so
				// they must be set first.
				drawable_a1.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn1.setCompoundDrawables(null, drawable_a1, null, null);
			}
			
			if (drawable_b1 != null) {
				drawable_b1.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn2.setCompoundDrawables(null, drawable_b1, null, null);
			}
		}
		
		if (type.equals("option")) {
			if (drawable_a2 != null) {
				drawable_a2.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn1.setCompoundDrawables(null, drawable_a2, null, null);
			}
			
			if (drawable_b2 != null) {
				drawable_b2.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn2.setCompoundDrawables(null, drawable_b2, null, null);
			}
		}
		
		if (type.equals("partner")) {
			if (drawable_a3 != null) {
				drawable_a3.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn1.setCompoundDrawables(null, drawable_a3, null, null);
			}
			
			if (drawable_b3 != null) {
				drawable_b3.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn2.setCompoundDrawables(null, drawable_b3, null, null);
			}
		}
		
		if (type.equals("user")) {
			if (drawable_a4 != null) {
				drawable_a4.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn1.setCompoundDrawables(null, drawable_a4, null, null);
			}
			
			if (drawable_b4 != null) {
				drawable_b4.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn2.setCompoundDrawables(null, drawable_b4, null, null);
			}
		}
		
		if (type.equals("more")) {
			if (drawable_a5 != null) {
				drawable_a5.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn1.setCompoundDrawables(null, drawable_a5, null, null);
			}
			
			if (drawable_b5 != null) {
				drawable_b5.setBounds(0, 0, (int) ((displayMetrics.scaledDensity/1.5)*37.8), (int) ((displayMetrics.scaledDensity/1.5)*37.8));
				btn2.setCompoundDrawables(null, drawable_b5, null, null);
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();

		// themeColor comes from the base class; Color.parseColor throws IllegalArgumentException
		// on a string it cannot parse. Only the b-buttons, tv_more_b and the divider line get the
		// theme color.
		view_line.setBackgroundColor(Color.parseColor(themeColor));
		
		btn_b1.setTextColor(Color.parseColor(themeColor));
		btn_b2.setTextColor(Color.parseColor(themeColor));
		btn_b3.setTextColor(Color.parseColor(themeColor));
		btn_b4.setTextColor(Color.parseColor(themeColor));
		btn_b5.setTextColor(Color.parseColor(themeColor));
		
		tv_more_b.setTextColor(Color.parseColor(themeColor));
	}

	/**
	 * Handles only the release of the back key and reports it as handled, so the framework's own
	 * back handling on key-up is skipped. Every other key event goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		WebView wv = UILApplication.webView_1;
		
		boolean call = true ;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Steps back in the shared application WebView only when it exists, has history and
			// the saved "moretype" equals "-1"; otherwise the exit dialog is shown.
			if (wv!=null&&saveInfoService.getData("moretype").equals("-1")&&wv.canGoBack()) {
				wv.goBack();
			} else {
				mDialog();
			}
		} else {
			call = super.dispatchKeyEvent(event);
		}
		return call;
	}
	
	/**
	 * Asks for confirmation before leaving: confirm calls ActivityManager.AppExit and then
	 * dismisses, and cancel only dismisses.
	 */
	private void mDialog() {
		String title = getResources().getString(R.string.app_name);
		final MyDiaLog mDialog = new MyDiaLog(MainActivity.this, title,
				"确认退出吗？", "确认", "取消");
		mDialog.show();
		mDialog.setClicklistener(new MyDiaLog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				ActivityManager.AppExit(MainActivity.this);
				mDialog.dismiss();
			}

			@Override
			public void doCancel() {
				mDialog.dismiss();
			}
		});
	}

	private MyHttp getDateFromHttp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		clickPopup = true;
		switch (requestCode) {
		// Both extras go to shopFragment only on RESULT_OK and only if that fragment was ever
		// created.
		case 301:
			if (resultCode == RESULT_OK && shopFragment!=null) {
				shopFragment.updataCity(data.getStringExtra("city"), data.getStringExtra("id"));
			}
			break;
		case 403:
			if (memberFragment!=null&&resultCode==RESULT_OK) {
				Log.e(TAG, "---onresult---"+data.getStringExtra("company"));
				memberFragment.updatUserInfo(data.getStringExtra("company"));
			}
			break;
		case 401:
			// The camera image is read from external storage, so the card must be mounted;
			// otherwise a toast is shown.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {

				try {

					// Fixed path portrait.jpeg in LianShangImageCache on external storage; if it
					// does not exist, nothing happens.
					File file = new File(Environment.getExternalStorageDirectory()+java.io.File.separator+"LianShangImageCache"+java.io.File.separator + "portrait.jpeg");
					
					/*************生成临时文件压缩处理********************/
					
					if (file.exists()) {
						
						String pathdata = null;
						
						// Files over 102400 bytes (100 KB) are downsampled and re-encoded to
						// imagecache.jpeg; smaller files are passed on unchanged.
						if (Float.valueOf(file.length())>102400) {

							BitmapFactory.Options newOpts = new BitmapFactory.Options();
							// A bounds-only decode fills outWidth and outHeight without loading
							// the pixels, so the sample size can be chosen before the real decode.
							newOpts.inJustDecodeBounds = true;
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), newOpts);// 此时返回bm为空
							newOpts.inJustDecodeBounds = false;
							int w = newOpts.outWidth;
							int h = newOpts.outHeight;
							
							float hh = 300f;// 这里设置高度为300f
							float ww = 300f;// 这里设置宽度为300f
							// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
							int be = 1;// be=1表示不缩放
							// Example: 1200x900 gives w > h and w > 300, so be = 1200 / 300 = 4,
							// and the decode yields roughly 300x225. A square image matches
							// neither branch and keeps be = 1; the decoder may round the sample
							// size down to a power of two.
							if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
								
								be = (int) (newOpts.outWidth / ww);
								
							} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
								
								be = (int) (newOpts.outHeight / hh);
								
							}

							if (be <= 0) {
								
								be = 1;
								
							}

							newOpts.inSampleSize = be;// 设置缩放比例
							// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
							bitmap = BitmapFactory.decodeFile(file.getPath(), newOpts);
							// break leaves the whole 401 case, so setPortrait is not called for an
							// image that cannot be decoded.
							if (bitmap == null) {// 解不出的照片不上传
								break;
							}

							File newFile = new File(Environment.getExternalStorageDirectory()+java.io.File.separator+ "LianShangImageCache"+java.io.File.separator+"imagecache.jpeg");

							// FileOutputStream below creates the file again after a delete and
							// truncates it otherwise, so the old cache image is always replaced.
							if (newFile.exists()) {
								
								newFile.delete();
								
							}else {
								
								newFile.createNewFile();
								
							}
							
							FileOutputStream out = new FileOutputStream(newFile);
							// Quality 100 keeps the JPEG at full quality; the size reduction comes
							// only from inSampleSize.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							
							// Only the file path is passed on, so the decoded bitmap is recycled
							// as soon as it has been written.
							if(bitmap!=null && !bitmap.isRecycled()){
								
								bitmap.recycle();
								
					        }
							
							//将生成的新的图片路径给出去
							pathdata = Environment.getExternalStorageDirectory()+java.io.File.separator+ "LianShangImageCache"+java.io.File.separator+"imagecache.jpeg";
							
						}else {
							
							pathdata = file.getPath();
							
						}
						
						// The chosen path reaches memberFragment only if that fragment was ever
						// created.
						if (memberFragment!=null) {
							
							Log.e(TAG, "url---camera---"+pathdata);
							memberFragment.setPortrait(true,pathdata);	
							
						}

					}
					
				} catch (ActivityNotFoundException e) {
					
					ToastUtil.showToast("没有找到储存目录",this);
					
				} catch (IOException e) {
					
					// A failure to create or write the cache file is only printed, and the
					// portrait is left unchanged.
					e.printStackTrace();
					
				}

			} else {
				
				ToastUtil.showToast("没有储存卡",this);
				
			}
			break;
		case 402:
			try {
				
				// The picked item's content Uri is queried for its DATA column (a file path) and
				// its SIZE column (bytes).
				Uri url = data.getData();
				Log.e(TAG, "url--photo----"+url.toString());
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = this.getContentResolver().query(url, null, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				cursor.moveToFirst();
				String length = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.SIZE));
				Log.e(TAG, "length---"+length);
				Float pics=null;
				if (length!=null&&length.length()>0) {
					pics = Float.valueOf(length);
				}
				
                String pathdata = null;
                
				// Under 100 KB the original file path from DATA is used; larger images are shrunk
				// with the same 300-pixel rule as the camera case.
				if (pics<102400) {
					
					 pathdata = cursor.getString(column_index);
					
				}else {
					
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					// This bounds pass consumes the stream, so the full decode below opens a new
					// one from the same Uri.
					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(url), null, newOpts);

					newOpts.inJustDecodeBounds = false;
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					
					float hh = 300f;// 这里设置高度为300f
					float ww = 300f;// 这里设置宽度为300f
					// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
					int be = 1;// be=1表示不缩放
					if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
						be = (int) (newOpts.outWidth / ww);
					} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
						be = (int) (newOpts.outHeight / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;// 设置缩放比例
					// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
					bitmap = BitmapFactory.decodeStream(cr.openInputStream(url), null, newOpts);
					
					// The same cache file as the camera case, so each larger pick or photo
					// overwrites the previous cached portrait.
					File newFile = new File(Environment.getExternalStorageDirectory()
							+ java.io.File.separator + "LianShangImageCache"+java.io.File.separator+"imagecache.jpeg");  
					
					newFile.getParentFile().mkdirs();// 没拍过照时缓存目录还不存在
					if (newFile.exists()) {
						
						newFile.delete();
						
					}else {
						newFile.createNewFile();
					}
					
					FileOutputStream out = new FileOutputStream(newFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							out);
					out.close();
					if(bitmap!=null && !bitmap.isRecycled()){
						
						bitmap.recycle();
		            }
					
					 pathdata = Environment.getExternalStorageDirectory()
							+ java.io.File.separator + "LianShangImageCache"+java.io.File.separator+"imagecache.jpeg";
					
				}

				if (memberFragment!=null) {
					
					memberFragment.setPortrait(true,pathdata);	
					
				}

				if (cursor!=null) {
					
					cursor.close();
					
				}
				
			} catch (Exception e) {
				// Any failure in this case, from the query to the file write, is printed and
				// leaves the portrait as it was.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the "more" popup centred over parent. The grid items come from popwin and a WebView
	 * loads the menu page below it; the activity window is dimmed until the popup is dismissed.
	 */
	@SuppressLint("NewApi")
	private void showWindow(View parent) {
		
		// split takes a regex, so the bar is escaped. Example: "2|4" gives ["2","4"]. An empty
		// popwin gives [""], which matches no item, so only the trailing "more" item remains.
		String[] morepopwin = popwin.split("\\|");
		final List<MorePopwinBean> morePopwinList = getMorePopwinList(morepopwin);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The view, grid and WebView are built only on the first call; later calls dismiss the
		// existing popup and show it again, so the grid keeps the items it had when it was first
		// built.
		if (popup == null) {

			View view = layoutInflater.inflate(R.layout.morepopwin, null);

			GridView gridView = (GridView) view.findViewById(R.id.more_gridview);
			gridView.setAdapter(new MorePopwinAdepter(MainActivity.this,morePopwinList));
			gridView.requestFocus();
			gridView.setOnItemClickListener(new MorePopwinOnItemListener(morePopwinList));
			// Consuming ACTION_MOVE stops the grid from scrolling while taps still reach the item
			// click listener.
			gridView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_MOVE == event.getAction()) {
						return true;
					}
					return false;
				}
			});

			// The progress indicator shown here is dismissed by onPageFinished once the page has
			// loaded.
			showProgress();
		    // Integer arithmetic: a screen 1920 px high gives 1920 / 5 * 3 = 1152 px for the
		    // WebView.
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    dm.heightPixels / 5 * 3);
			WebView pop_webview = (WebView) view.findViewById(R.id.pop_webview);
			pop_webview.setLayoutParams(lp);
			WebSettings setting = pop_webview.getSettings();
			pop_webview.setBackgroundColor(Color.TRANSPARENT);
			setting.setJavaScriptEnabled(true);
            pop_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            
            // Page script reaches callpd through the name "demo"; on newer platform versions only
            // methods marked @JavascriptInterface are exposed.
            pop_webview.addJavascriptInterface(new JsInterface(MainActivity.this), "demo");
			
			pop_webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links whose host matches the menu URL's host, ignoring case, stay in this
					// WebView, and so does every link if the menu URL has no host. Other links,
					// including those with no host, go to an ACTION_VIEW intent.
					Uri target = Uri.parse(url);
					String menuHost = Uri.parse(Interfaces.moredaohang).getHost();
					if (menuHost == null || menuHost.equalsIgnoreCase(target.getHost())) {
						return super.shouldOverrideUrlLoading(view, url);
					}
					// 其他站点的链接交给系统浏览器打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					// Returns true even if no app can handle the link, so the WebView never loads
					// a foreign URL itself.
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
					// Runs for every page start, including redirects, so each load shows the
					// progress indicator again.
					showProgress();
					
					super.onPageStarted(view, url, favicon);
				}
				
				
				@Override
				public void onPageFinished(WebView view, String url) {
					
					dismissProgress();
					
					super.onPageFinished(view, url);
				}
				
			});

			// The token is appended only when one is saved, so a logged-out user gets the page
			// without it.
			String URL = Interfaces.moredaohang + Interfaces.appKey + "&s="+ 221;
			
			SaveInfoService saveInfoService = new SaveInfoService(MainActivity.this);
			String token = saveInfoService.getData("token");
			if (!TextUtils.isEmpty(token)) {
				URL = URL+"&token="+token;
			}
			
			pop_webview.loadUrl(URL);
			
			// Height wraps the content, which includes the WebView fixed at three fifths of the
			// screen.
			popup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
		} else {
			popup.dismiss();
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Lowers the whole activity window's alpha to 0.3 while the popup shows; onDismiss sets it
		// back to 1.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		// An empty background drawable, together with focusable and outside-touchable, lets
		// touches outside the popup and the back key dismiss it; on older platforms a popup
		// without a background ignores them.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// clickPopup is true after a web menu callback or an activity result, and then the
			// open icon and tv_more_b stay. Otherwise the bar returns to the closed icon and
			// tv_more_a.
			public void onDismiss() {
				
				//底部切换更换成+
				if (clickPopup) {
					
					image2.setImageResource(R.drawable.open_more);
					tv_more[0].setVisibility(View.GONE);
					tv_more[1].setVisibility(View.VISIBLE);
					
				}else {
					image2.setImageResource(R.drawable.close_more);
					tv_more[0].setVisibility(View.VISIBLE);
					tv_more[1].setVisibility(View.GONE);
				}
				
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;//恢复背景透明度
				getWindow().setAttributes(lp);
			}
		});
		 
		// Clears clickPopup on every touch that reaches the popup and returns false so the touch
		// goes on as normal; a later callpd sets it true again before the dismissal.
		popup.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				clickPopup = false;
				return false;
			}
		});

		int x = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 - popup.getWidth()/2;
        // Centred in the window that holds parent, with no offset.
        popup.showAtLocation(parent, Gravity.CENTER,0,0);
	}
	/**
	 * Bridge object exposed to the popup page's script. Its method runs on a WebView background
	 * thread, so UI work is posted with runOnUiThread.
	 */
	@SuppressLint("NewApi")
	private class JsInterface {
        private Context mContext;  
        /** Instantiate the interface and set the context */  
        JsInterface(Context c) {  
            mContext = c;  
        }  
  
        /** 网页中菜单项的点击回调 */  
        @JavascriptInterface  
        public void callpd(String types, String title, String value) {
        	
        	// Set before any dismissal so onDismiss keeps the open icon. types must parse as an
        	// integer; values outside 0 to 8 do nothing.
        	clickPopup = true;
        	Log.e("URI", "main id:"+types);
        	final int type = Integer.parseInt(types);
        	
        	switch(type){
        	
        	case 4: 
        		// 组合查询
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("zuhechaxun");
						// Index 4 highlights the fifth (more) slot for these menu destinations;
						// case 5 instead highlights index 3, the fourth slot.
						changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	case 3:
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("tuangou");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	case 2:
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("remai");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	case 1:
        		//我的附近
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("morewodefujin");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	case 0: 
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("more");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	case 5:
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						showFragmentByType("user");
						changeButtonBackground.changeButtonBackground(3);
					}
				});
            	break;
        	// Cases 6 to 8 treat an empty value, or the literal string "null", as missing: they
        	// show a toast and return without dismissing the popup.
        	case 6:
        		//商铺详情
        	
        		if (value.equals("")||value.isEmpty()||value.equals("null")) {
					
					ToastUtil.showToast("没有找到相应的商铺！", MainActivity.this);
					return;
				}
				
				// value is passed as the "id" extra and title as "title" for ShopDetailActivity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						popup.dismiss();
						Intent intent = new Intent(MainActivity.this,ShopDetailActivity.class);
				        intent.putExtra("id", value);
				        intent.putExtra("title", title);
				        startActivity(intent);
					}
				});
	        	break;
        	case 7:
        		//产品详情
        	
        		if (value.equals("")||value.isEmpty()||value.equals("null")) {
					
					ToastUtil.showToast("没有找到相应的产品！", MainActivity.this);
					return;
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						
					}
				});
				// Only the dismissal is posted to the UI thread here; the ProductDetailActivity
				// intent is started directly from the calling thread.
				Intent intent = new Intent(MainActivity.this,ProductDetailActivity.class);
				intent.putExtra("id", value);
				intent.putExtra("title", title);
				startActivity(intent);
	        	break;
        	// value and title are saved under My_title and My_value before myWebView is shown.
        	case 8:
        		if (value.equals("")||value.isEmpty()||value.equals("null")) {
					
					ToastUtil.showToast("没有找到相应的lik！", MainActivity.this);
					return;
				}
        	        
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						popup.dismiss();
						
            	// When myWebView already exists it is hidden in its own transaction first, so the
            	// following show is a real change of hidden state even if it was already visible.
            	saveInfoService.saveData("My_title",title);
            	saveInfoService.saveData("My_value",value);
            	
            	if (null != myWebView) {
            		getSupportFragmentManager().beginTransaction().hide(myWebView).commit();
				}
            	showFragmentByType("myWebView");
        		changeButtonBackground.changeButtonBackground(4);
					}
				});
        		break;
        	}
        	
        }  
    }

	/**
	 * Converts dp to px with the current display density. Example: density 3.0 turns 10 dp into 30
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds the grid items in the order given by moreItem, choosing from the candidates with ids
	 * "1" to "4", and always adds the "-1" item labelled moreName at the end.
	 */
	private List<MorePopwinBean> getMorePopwinList(String[] moreItem) {
		List<MorePopwinBean> list = new ArrayList<MorePopwinBean>();
		MorePopwinBean zuhechaxun = new MorePopwinBean("4",
				R.drawable.more_search, "组合查询");
		MorePopwinBean wodefujin = new MorePopwinBean("1", R.drawable.more_nearme,
				"我的附近");
		MorePopwinBean tuangou = new MorePopwinBean("2",
				R.drawable.more_tuangou, "热卖");
		MorePopwinBean remai = new MorePopwinBean("3", R.drawable.more_remai, "团购");
		list.add(remai);
		list.add(tuangou);
		list.add(wodefujin);
		list.add(zuhechaxun);
		
		MorePopwinBean gengduo = new MorePopwinBean("-1", R.drawable.more_more, moreName);
		
		List<MorePopwinBean> morePopwinList = new ArrayList<MorePopwinBean>();
		
		// Repeated ids in moreItem add the same item more than once, and unknown ids are skipped.
		// Example: ["3","1"] gives the id-3 item, then the id-1 item, then the "more" item.
		for (int i = 0; i < moreItem.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (moreItem[i].equals(list.get(j).getId())) {
					morePopwinList.add(list.get(j));
				}
			}
		}
		
		
		morePopwinList.add(gengduo);
		return morePopwinList;
	}
	
	private SaveInfoService saveInfoService;
	/**
	 * Returns null for null or empty input, or when a JSONException is thrown, for example if
	 * btname_code or any positionN key is missing. Otherwise it returns five beans with positions
	 * 0 to 4.
	 */
	private List<InitMainBean> parseInit(String json){
		if (json!=null) {
			int length = json.length();
			try {
				if (length > 0) {
					JSONObject joData = new JSONObject(json);
					
					if (!joData.isNull("active")) {
						// isNull is true both for a missing key and for JSON null, and popwin then
						// keeps its previous value; a literal "null" string becomes "", which
						// leaves only the "more" grid item.
						popwin = joData.getString("active").equals("null")?"":joData.getString("active");
					}
					
					// Saved even when "active" was absent, in which case the current popwin value
					// is stored.
					saveInfoService.saveData("PopWindows", popwin);
					JSONObject jr = joData.getJSONObject("btname_code");
					
					List<InitMainBean> list = new ArrayList<InitMainBean>();
					
					list.add(new InitMainBean("0",jr.getString("position0"))); //更多
					list.add(new InitMainBean("1",jr.getString("position1")));
                    list.add(new InitMainBean("2",jr.getString("position2")));
                    list.add(new InitMainBean("3",jr.getString("position3")));
					list.add(new InitMainBean("4",jr.getString("position4")));
					
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Draws an opaque rounded rectangle the size of the input, then draws the bitmap with SRC_IN,
	 * which keeps source pixels only where that shape's alpha is set, so the corners become
	 * transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(rect);
		// The radius is fixed in pixels: a 180x180 input with radius 90 comes out as a circle,
		// while larger inputs keep straighter edges.
		final float roundPx = 90;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN uses only the destination alpha, so the fill color above acts purely as a mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * Maps grid item ids to fragments; every id comes from getMorePopwinList ("-1" to "4"), so
	 * parseInt always succeeds.
	 */
	class MorePopwinOnItemListener implements AdapterView.OnItemClickListener {
		
		private List<MorePopwinBean> morePopwinList;
		
		public MorePopwinOnItemListener(List<MorePopwinBean> morePopwinList) {
			this.morePopwinList = morePopwinList;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int type = Integer.parseInt(morePopwinList.get(position).getId()) ;
			switch (type) {
			case -1:
				showFragmentByType("more");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case 1:
				showFragmentByType("morewodefujin");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
            case 2:
            	// An existing fragment is hidden in its own transaction first, so the show inside
            	// showFragmentByType is a real change of hidden state even if it was already
            	// visible; cases 3 and 4 do the same.
            	if (null != remai) {
            		getSupportFragmentManager().beginTransaction().hide(remai).commit();
				}
				showFragmentByType("remai");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case 3:
				if (null != tuangou) {
            		getSupportFragmentManager().beginTransaction().hide(tuangou).commit();
				}
				showFragmentByType("tuangou");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case 4:
				if (null != zuhechaxun) {
            		getSupportFragmentManager().beginTransaction().hide(zuhechaxun).commit();
				}
				showFragmentByType("zuhechaxun");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			}
		}
	}
	
}
