/*
 * Shows a shop's contact details and turns each row into an action: dialling a number, opening a
 * website, routing to the address in an external map app, or launching a chat app by its label.
 * onActivityCreated binds every row, separator and text view, then fills them from the host
 * activity's ShopDetailBean through addDataContact. addDataContact stores the shop's coordinates
 * as tags on the address text. onClick reads those tags, converts them with bd_decrypt into the
 * gg_lon and gg_lat fields, and puts them in the route request. When the map app is missing,
 * mDialog offers a download instead.
 */
package pts.LianShang.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pts.LianShang.control.CheckApkIsInstall;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopDetailActivity;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyDiaLog;

public class ShopdetailContactFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_company;
	private TextView tv_uname;
	private TextView tv_phone;
	private TextView tv_tel;
	private TextView tv_web;
	private TextView tv_address;
	private TextView tv_qq;
	/**
	 * Each row is a clickable container; the matching view_shopdetail_* view is shown or hidden
	 * together with it. The company row has no such companion view.
	 */
	private RelativeLayout relative_shopdetail_company;
	private RelativeLayout relative_shopdetail_name;
	private RelativeLayout relative_shopdetail_phone;
	private RelativeLayout relative_shopdetail_tel;
	private RelativeLayout relative_shopdetail_web;
	private RelativeLayout relative_shopdetail_address;
	private RelativeLayout relative_shopdetail_qq;

	private View view_shopdetail_name;
	private View view_shopdetail_phone;
	private View view_shopdetail_tel;
	private View view_shopdetail_web;
	private View view_shopdetail_address;
	private View view_shopdetail_qq;

	/**
	 * Created in onActivityCreated because it needs the host activity; used only to test whether
	 * the map app's package is installed.
	 */
	private CheckApkIsInstall checkApkIsInstall;
	/**
	 * Written by bd_decrypt and read right after it in the address click, so they only hold the
	 * result of the most recent conversion.
	 */
	private double gg_lon, gg_lat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_shopdetail_contact, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before any click can reach the address branch, which dereferences this helper.
		checkApkIsInstall = new CheckApkIsInstall(getActivity());

		// Every findViewById below needs getView(), which is only non-null after onCreateView has
		// returned the inflated layout.
		relative_shopdetail_qq = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_qq);
		relative_shopdetail_qq.setOnClickListener(this);
		relative_shopdetail_address = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_address);
		relative_shopdetail_address.setOnClickListener(this);
		relative_shopdetail_phone = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_phone);
		relative_shopdetail_phone.setOnClickListener(this);
		relative_shopdetail_tel = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_tel);
		relative_shopdetail_tel.setOnClickListener(this);
		relative_shopdetail_web = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_web);
		relative_shopdetail_web.setOnClickListener(this);
		relative_shopdetail_company = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_company);
		relative_shopdetail_company.setOnClickListener(this);
		relative_shopdetail_name = (RelativeLayout) getView().findViewById(R.id.relative_shopdetail_name);
		relative_shopdetail_name.setOnClickListener(this);

		view_shopdetail_name = getView().findViewById(R.id.view_shopdetail_name);
		view_shopdetail_qq = getView().findViewById(R.id.view_shopdetail_qq);
		view_shopdetail_address = getView().findViewById(R.id.view_shopdetail_address);
		view_shopdetail_phone = getView().findViewById(R.id.view_shopdetail_phone);
		view_shopdetail_tel = getView().findViewById(R.id.view_shopdetail_tel);
		view_shopdetail_web = getView().findViewById(R.id.view_shopdetail_web);

		tv_company = (TextView) getView().findViewById(R.id.tv_shopdetail_company);
		tv_uname = (TextView) getView().findViewById(R.id.tv_shopdetail_name);
		tv_phone = (TextView) getView().findViewById(R.id.tv_shopdetail_phone);
		tv_tel = (TextView) getView().findViewById(R.id.tv_shopdetail_tel);
		tv_web = (TextView) getView().findViewById(R.id.tv_shopdetail_web);
		tv_address = (TextView) getView().findViewById(R.id.tv_shopdetail_address);
		tv_qq = (TextView) getView().findViewById(R.id.tv_shopdetail_qq);

		// The host must be ShopDetailActivity or this cast throws. It runs last because
		// addDataContact writes into the views bound above.
		addDataContact(((ShopDetailActivity) getActivity()).shopDetailBean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_shopdetail_phone:
			// The emptiness check uses trimmed text, but the dial URI uses the text as displayed.
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is used.
			if (!TextUtils.isEmpty(tv_phone.getText().toString().trim())) {
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_DIAL);
				intent1.setData(Uri.parse("tel:" + tv_phone.getText().toString()));
				startActivity(intent1);
			}
			break;
		case R.id.relative_shopdetail_tel:
			if (!TextUtils.isEmpty(tv_tel.getText().toString().trim())) {
				Intent intent2 = new Intent();
				intent2.setAction(Intent.ACTION_DIAL);
				intent2.setData(Uri.parse("tel:" + tv_tel.getText().toString()));
				startActivity(intent2);
			}
			break;
		case R.id.relative_shopdetail_web:
			String url = tv_web.getText().toString().trim();
			if (!StringUtils.isEmpty(url)) {
				try {
					if (!url.startsWith("http")) {
						url = "http://" + tv_web.getText().toString().trim();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast("打开网页失败！", getActivity());
				}
			}
			break;
		case R.id.relative_shopdetail_address:
			// The tags are set by addDataContact and are "" when the bean lacks either coordinate,
			// so a tap then does nothing.
			if (!TextUtils.isEmpty(String.valueOf(tv_address.getTag(R.string.tag_locatX)))
					&& !TextUtils.isEmpty(String.valueOf(tv_address.getTag(R.string.tag_locatY)))) {
				if (checkApkIsInstall.isApkInstalled("com.autonavi.minimap")) {
					// The Y tag is passed as latitude and the X tag as longitude. Double.valueOf
					// throws if a tag is not numeric. The converted values land in gg_lat and
					// gg_lon for the URI built next.
					bd_decrypt(Double.valueOf(String.valueOf(tv_address.getTag(R.string.tag_locatY))),
							Double.valueOf(String.valueOf(tv_address.getTag(R.string.tag_locatX))));
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The start coordinates are left blank, and the destination name is
					// URI-encoded so spaces or '&' in the address cannot break the query string.
					String data = "androidamap://route?sourceApplication=" + getResources().getString(R.string.app_name) + "&slat=&slon=&sname=我的位置&dlat="
							+ gg_lat + "&dlon=" + gg_lon + "&dname=" + Uri.encode(tv_address.getText().toString()) + "&dev=0&m=0&t=2&showType=1";
					intent.setData(Uri.parse(data));
					// Pinning the package keeps the custom route URI from resolving to any other
					// app.
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				} else {
					mDialog();
				}
			}
			break;
		case R.id.relative_shopdetail_qq:
			openApp("QQ", getActivity());
			break;
		}
	}

	/**
	 * 百度经纬度转高德经纬度
	 * 
	 * @param bd_lat
	 * @param bd_lon
	 */
	public void bd_decrypt(double bd_lat, double bd_lon) {
		// Shifts the input by fixed offsets, then applies a small radius and angle correction in
		// polar form and converts back. It returns nothing; the results are stored in gg_lon and
		// gg_lat.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double x_pi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
	}

	/**
	 * Shows a confirm dialog. Confirm opens a download URL with a view intent, and both buttons
	 * dismiss the dialog.
	 */
	private void mDialog() {
		String title = "提示";
		final MyDiaLog mDialog = new MyDiaLog(getActivity(), title, "你没有安装高德地图,是否安装?", "安装", "取消");
		mDialog.show();
		mDialog.setClicklistener(new MyDiaLog.ClickListenerInterface() {

			public void doConfirm() {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://mapdownload.autonavi.com/mobileapk/amap_android.apk");
				intent.setData(content_url);
				startActivity(intent);
				mDialog.dismiss();
			}

			public void doCancel() {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Shows each row only when its bean field is non-empty and hides it together with its
	 * separator otherwise. A null bean leaves every view as the layout declared it.
	 */
	public void addDataContact(ShopDetailBean shopDetailBean) {
		if (shopDetailBean != null) {
			if (!StringUtils.isEmpty(shopDetailBean.getName())) {
				relative_shopdetail_company.setVisibility(View.VISIBLE);
				tv_company.setText(shopDetailBean.getName());
			} else {
				relative_shopdetail_company.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(shopDetailBean.getUname())) {
				view_shopdetail_name.setVisibility(View.VISIBLE);
				relative_shopdetail_name.setVisibility(View.VISIBLE);
				tv_uname.setText(shopDetailBean.getUname());
			} else {
				view_shopdetail_name.setVisibility(View.GONE);
				relative_shopdetail_name.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(shopDetailBean.getUtel())) {
				view_shopdetail_phone.setVisibility(View.VISIBLE);
				relative_shopdetail_phone.setVisibility(View.VISIBLE);
				tv_phone.setText(shopDetailBean.getUtel());
			} else {
				view_shopdetail_phone.setVisibility(View.GONE);
				relative_shopdetail_phone.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(shopDetailBean.getTel())) {
				view_shopdetail_tel.setVisibility(View.VISIBLE);
				relative_shopdetail_tel.setVisibility(View.VISIBLE);
				tv_tel.setText(shopDetailBean.getTel());
			} else {
				view_shopdetail_tel.setVisibility(View.GONE);
				relative_shopdetail_tel.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(shopDetailBean.getNet())) {
				view_shopdetail_web.setVisibility(View.VISIBLE);
				relative_shopdetail_web.setVisibility(View.VISIBLE);
				tv_web.setText(shopDetailBean.getNet());
			} else {
				view_shopdetail_web.setVisibility(View.GONE);
				relative_shopdetail_web.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(shopDetailBean.getAddress())) {
				view_shopdetail_address.setVisibility(View.VISIBLE);
				relative_shopdetail_address.setVisibility(View.VISIBLE);
				tv_address.setText(shopDetailBean.getAddress());
				// Both coordinates must be present for the pair to be stored. Otherwise both tags
				// are reset to "", which the address click treats as "no location".
				if (!TextUtils.isEmpty(shopDetailBean.getLocation_x()) && !TextUtils.isEmpty(shopDetailBean.getLocation_y())) {
					tv_address.setTag(R.string.tag_locatX, shopDetailBean.getLocation_x());
					tv_address.setTag(R.string.tag_locatY, shopDetailBean.getLocation_y());
				} else {
					tv_address.setTag(R.string.tag_locatX, "");
					tv_address.setTag(R.string.tag_locatY, "");
				}
			} else {
				// The address tags are not set on this path, but the row is hidden, so it cannot
				// be clicked.
				view_shopdetail_address.setVisibility(View.GONE);
				relative_shopdetail_address.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lists every launcher activity on the device, sorted by display label, and starts the first
	 * one whose application label exactly equals APPName. If none matches, it shows a toast.
	 */
	private void openApp(String APPName, Context mContext) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager mPackageManager = mContext.getPackageManager();
		List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
		// The sort fixes which entry wins when several apps share the same label: the first in
		// label order is launched.
		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(mPackageManager));
		List<Map<String, Object>> mAppList = new ArrayList<Map<String, Object>>();

		boolean flag = false; // 应用程序存在标识
		for (ResolveInfo res : mAllApps) {
			String pkgname = res.activityInfo.packageName;
			String classname = res.activityInfo.name;
			String appname = (String) res.activityInfo.applicationInfo.loadLabel(mPackageManager);// 获取应用程序的名字
			if (appname.contentEquals(APPName)) {
				flag = true;
				// 获得ComponentName 组合名，
				ComponentName componet = new ComponentName(pkgname, classname);
				Intent intent1 = new Intent();
				intent1.setComponent(componet);
				// NEW_TASK is added because the launch goes through the passed Context rather than
				// the fragment.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent1);
				break;
			}
		}
		if (flag == false) // 没有安装应用程序时提示
		{
			Toast.makeText(getActivity(), "您未安装" + APPName + "！", Toast.LENGTH_SHORT).show();
		}

	}
}
