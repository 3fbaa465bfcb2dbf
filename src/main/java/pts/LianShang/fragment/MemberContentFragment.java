/*
 * Shows the logged-in member page: a header with portrait, ID and company name, a five-entry list
 * that opens other screens, and a logout button. After the view is built, MemberInfoTask posts the
 * stored token on a Timer thread and reports back through memberHandler, whose main-thread
 * callbacks fill the header. A new portrait path arrives from the parent through setPortrait but
 * is acted on only in onResume, which shows the file, encodes it and uploads it in MemberHeadTask.
 * Logout posts the token; the handler then clears it and swaps this page for MemberLoginFragment.
 * Camera, gallery and edit screens are started on the activity with request codes 401, 402 and
 * 403.
 */
package pts.LianShang.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.MemberContentListAdapter;
import pts.LianShang.control.ImageToString;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Bean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.UserInfoBean;
import pts.LianShang.pyw2749.LogisticManagerActivity;
import pts.LianShang.pyw2749.MemberEditActivity;
import pts.LianShang.pyw2749.MemberShoppingCartActivity;
import pts.LianShang.pyw2749.MyOrderActivity;
import pts.LianShang.pyw2749.ProductCollectActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopCollectActivity;
import pts.LianShang.widget.MyListDiaLog;

/**
 * 二级页面
 */
public class MemberContentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Message codes passed from the timer tasks to memberHandler; they only need to be distinct
	 * within this class.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_USERINFO = 3;
	private static final int MSG_EXIT = 4;
	
	LinearLayout center_linea;
	
	private Intent intent;
	private ListView listView;
	private Button btn_exit;
	private ImageView image_portrait;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView tv_member_company, tv_member_id;
	private RelativeLayout relative_content_title;
	
	private MemberContentListAdapter memberContentListAdapter;
	
	private Timer timer;
	private MyHttp getDateFromHttp;
	private ParseData pareData;
	private SaveInfoService saveInfoService;
	
	/**
	 * Written by MemberInfoTask on the timer thread and read by the handler and by the
	 * center_linea click; it stays null until an info reply parses, so the edit screen can't open
	 * before that.
	 */
	private UserInfoBean userInfoBean;
	
	/**
	 * Set by setPortrait and consumed once in onResume, which resets it to "" so a later resume
	 * does not upload again.
	 */
	private String pathdata;
	private String postdata_alter;
	private String postdata_userinfo;
	private String postdata_exit;
	
	/**
	 * Paired with pathdata: both must be set for onResume to upload.
	 */
	private boolean isChange = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_member_content, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		saveInfoService = new SaveInfoService(getActivity());
		getDateFromHttp = new MyHttp(getActivity());
		pareData = new ParseData();
		imageLoader = ImageLoader.getInstance();
		// The default head picture covers loading, empty URI and failure; RGB_565 stores two bytes
		// per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head_pic)			//设置图片下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.default_head_pic)	//设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.default_head_pic)		//设置图片加载或解码过程中发生错误显示的图片        
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示  
		.cacheInMemory()                        //设置下载的图片是否缓存在内存中  
		.cacheOnDisc()                        //设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();                               //构建完成
		
		center_linea = (LinearLayout) getView().findViewById(R.id.center_linea);
		center_linea.setOnClickListener(this);
		
		relative_content_title = (RelativeLayout) getView().findViewById(R.id.relative_content_title);
		
		listView = (ListView) getView().findViewById(R.id.listview_member_content);
		memberContentListAdapter = new MemberContentListAdapter(getActivity());
		listView.setAdapter(memberContentListAdapter);
		listView.setOnItemClickListener(this);
		
		btn_exit = (Button) getView().findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
		tv_member_company = (TextView) getView().findViewById(R.id.tv_member_content_companyname);
		tv_member_id = (TextView) getView().findViewById(R.id.tv_member_content_id);
		
		image_portrait = (ImageView) getView().findViewById(R.id.image_member_content_portrait);
		image_portrait.setOnClickListener(this);
		
		// Must run after relative_content_title is found, since it colours that view.
		themeChange();
		
		// The token is read once here; a new login builds a new instance of this fragment, so it
		// gets a fresh token.
		postdata_userinfo = "appkey=" + Interfaces.appKey + 
				"&token=" + saveInfoService.getData("token");
				
		timer = new Timer();
		// Runs on the Timer's own thread after 400 ms, not on the main thread; results come back
		// only through memberHandler.
		timer.schedule(new MemberInfoTask(), 400);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reached on return from the camera or gallery once the parent has called setPortrait; an
		// empty or null path skips everything.
		if(isChange && !TextUtils.isEmpty(pathdata)){
			Bitmap vBitmap = BitmapFactory.decodeFile(pathdata);
			image_portrait.setImageBitmap(vBitmap);
			
			postdata_alter = "appkey=" + Interfaces.appKey + 
					"&token=" + saveInfoService.getData("token") + 
					"&photo=" + ImageToString.sendPhoto(image_portrait);
			
			// A new Timer per upload; the field keeps only the latest one.
			timer = new Timer();
			timer.schedule(new MemberHeadTask(), 0);
			
			pathdata = "";
			isChange = false;
		}
	}
	
	/**
	 * MemberFragment调用，设置用户头像路径
	 * @param isChange
	 * @param path
	 */
	public void setPortrait(boolean isChange, String path){
		this.isChange = isChange;
		this.pathdata = path;
	}
	
	/**
	 * Changes only the on-screen company name; userInfoBean keeps its old value, so the edit
	 * screen still receives the previous uname.
	 */
	public void updataUserInfo(String uname){
		tv_member_company.setText(uname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logout is posted to the login URL with an extra type parameter; the reply is never read.
		case R.id.btn_exit:
			
			postdata_exit = "appkey=" + Interfaces.appKey + 
					"&type=" + "zx"  + 
					"&token=" + saveInfoService.getData("token");
			
			timer = new Timer();
			timer.schedule(new MemberExitTask(), 0);
			
			break;
		case R.id.image_member_content_portrait:
			// The order matters: myDiaLog treats position 0 as camera and 1 as gallery.
			List<Bean> list = new ArrayList<Bean>();
			list.add(new Bean("1", "拍照", "", ""));// 调用相机
			list.add(new Bean("1", "相册", "", ""));// 调用相册
			myDiaLog(list);
			break;
		case R.id.center_linea:
			// Ignored until user info has loaded; the edit screen's result goes to the activity
			// under request code 403.
			if(userInfoBean != null){
				Intent intent = new Intent(getActivity(),MemberEditActivity.class);
				intent.putExtra("id", userInfoBean.getName());
				intent.putExtra("company", userInfoBean.getUname());
				intent.putExtra("tel", userInfoBean.getTel());
				getActivity().startActivityForResult(intent,403);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the picker titled for portrait upload; a click on position 0 starts the camera, 1
	 * opens a gallery picker with request code 402, and the dialog is dismissed only when the item
	 * at that position is not null.
	 */
	public void myDiaLog(final List<Bean> list) {
		final MyListDiaLog mDialog = new MyListDiaLog(getActivity(), list,
				"头像上传", 1);
		mDialog.show();
		mDialog.setClicklistener(new MyListDiaLog.ClickListenerInterface() {
			@Override
			public void doClck(int ClickPositon) {
				if (list.get(ClickPositon) != null) {
					if (ClickPositon == 0) {
						camera("portrait");
					} else if (ClickPositon == 1) {
						Intent intentimageupload = new Intent();
						intentimageupload.setType("image/*");
						intentimageupload
								.setAction(Intent.ACTION_GET_CONTENT);
						intentimageupload.putExtra("orientation", 0);// 兼容三星相机，有些手机拍出来的照片方向不对，看不到照片
						getActivity().startActivityForResult(intentimageupload,
								402);
					}
					mDialog.dismiss();
				}
			}
		});

	}
	/**
	 * Asks the camera app to write its picture to LianShangImageCache/<name>.jpeg on external
	 * storage, e.g. "portrait" gives portrait.jpeg, overwritten on each capture; request code 401.
	 */
	private void camera(String name) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "LianShangImageCache");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, name + ".jpeg");
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				getActivity().startActivityForResult(intent, 401);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "没有找到储存目录",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有储存卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions must match the adapter's row order: 0 cart, 1 orders, 2 shop collect, 3
		// product collect, 4 logistics; any other position does nothing.
		switch (position) {
		case 0:
			intent = new Intent(getActivity(),MemberShoppingCartActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getActivity(),ShopCollectActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getActivity(),ProductCollectActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(getActivity(),LogisticManagerActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
		
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException if themeColor is not a colour string it
		// accepts.
		relative_content_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/**
	 * A null bean leaves the header as it was; the photo URL is loaded asynchronously, showing the
	 * default picture on an empty URI or failure.
	 */
	private void addDataUserInfo(UserInfoBean userInfoBean){
		if(userInfoBean != null){
			tv_member_id.setText(userInfoBean.getName());
			tv_member_company.setText(userInfoBean.getUname());
			imageLoader.displayImage(userInfoBean.getPhoto(), image_portrait, options);
		}
	}
	
	/**
	 * Outcomes: empty reply dismisses progress; an unparsable reply dismisses and toasts; returns
	 * "0" toasts the server message and dismisses; any other returns value lets the handler fill
	 * the header.
	 */
	private class MemberInfoTask extends TimerTask{
		
		@Override
		public void run() {
			// The thread gets its own Looper before any toast is shown from it; quit before loop
			// makes loop return at once so the thread can finish.
			Looper.prepare();
			
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			String str_data = getDateFromHttp.obtainDataForPost(Interfaces.URL_USERINFO, postdata_userinfo);
			
			if(!TextUtils.isEmpty(str_data)){
				userInfoBean = ParseData.parseUserInfo(str_data);
				if(userInfoBean != null){
					if(userInfoBean.getReturns().equals("0")){
						ToastUtil.showToast(userInfoBean.getMmessage(), getActivity());
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}else{
						sendHandlerMessage(MSG_ADDDATA_USERINFO);
					}
				}else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					ToastUtil.showToast("获取用户信息失败！", getActivity());
				}
			}else{
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
	
	/**
	 * Reads the raw JSON itself: returns "0" shows the server's message and any other value shows
	 * success; a missing key throws JSONException, which only dismisses progress.
	 */
	private class MemberHeadTask extends TimerTask{
		
		@Override
		public void run() {
			Looper.prepare();
			
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			String str_data = getDateFromHttp.obtainDataForPost(Interfaces.URL_ALTER_PORTRAIT, postdata_alter);
			if(!TextUtils.isEmpty(str_data)){
				try {
					JSONObject jsonObject = new JSONObject(str_data);
					
					if(jsonObject.getString("returns").equals("0")){
						ToastUtil.showToast(jsonObject.getString("message"), getActivity());
					}else{
						ToastUtil.showToast("修改头像成功！", getActivity());
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} catch (JSONException e) {
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}else{
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
	
	/**
	 * MSG_EXIT is sent whatever the request returns, so the local logout happens even if the post
	 * fails.
	 */
	private class MemberExitTask extends TimerTask{
		
		@Override
		public void run() {
			Looper.prepare();
			
			getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGIN, postdata_exit);
			
			sendHandlerMessage(MSG_EXIT);
			
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
	
	/**
	 * obtainMessage reuses a pooled Message; sendMessage from any thread queues it on the
	 * handler's Looper.
	 */
	private void sendHandlerMessage(int what){
		Message msg = memberHandler.obtainMessage();
		msg.what = what;
		memberHandler.sendMessage(msg);
	}
	
	/**
	 * Built at field initialisation with the no-argument constructor, so it binds to the Looper of
	 * the thread creating the fragment, the main thread here; that is what lets the timer tasks
	 * update views.
	 */
	private Handler memberHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_USERINFO:
				dismissProgress();
				addDataUserInfo(userInfoBean);
				break;
			case MSG_EXIT:
				// The token must be cleared first: MemberLoginFragment forwards straight back to
				// this page in onActivityCreated while a token is stored.
				saveInfoService.clean("token");
				
				// getFragmentManager here is the parent's child manager that owns
				// framelayout_member; this replace is not added to the back stack.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.framelayout_member, new MemberLoginFragment());
				ft.commit();
				break;
			default:
				break;
			}
		};
	};
	
}
