/*
 * Hosts a WebView whose title and address come from SaveInfoService. init wires a WebViewClient
 * that shows the progress dialog while a page loads. When a page finishes, the client shows or
 * hides a back arrow depending on WebView history. loadUrl then reads the stored values, and it
 * runs again each time the fragment is unhidden, so returning to it loads the latest saved page.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pts.LianShang.control.SaveInfoService;
import pts.LianShang.pyw2749.R;

/**
 * 网页：显示更多弹窗中保存的标题（My_title）和地址（My_value）
 */
public class WebViewFragment extends BaseFragment {
	private WebView webView;
	private TextView tv_more_title;
	private RelativeLayout relativeLayout_more_title;
	private ImageView iv_more_back;
	private SaveInfoService saveInfoService;

	/**
	 * Root view inflated in onCreateView; init finds children through it, so onCreateView must
	 * have run first.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more_webview, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		loadUrl();
	}

	/**
	 * 初始化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		saveInfoService = new SaveInfoService(getActivity());

		iv_more_back = (ImageView) view.findViewById(R.id.iv_more_back);
		relativeLayout_more_title = (RelativeLayout) view.findViewById(R.id.relativeLayout_more_title);
		tv_more_title = (TextView) view.findViewById(R.id.tv_more_title);
		webView = (WebView) view.findViewById(R.id.webview_web);
		// Called after relativeLayout_more_title is found, because themeChange colors it.
		themeChange();
		webView.setFocusable(true);
		// JavaScript is enabled for every page loaded in this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// 网页在当前WebView内部转跳
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 监听网页结束
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
				// The back arrow shows only while history exists. INVISIBLE, unlike GONE, keeps
				// the title layout from shifting.
				if (webView.canGoBack()) {
					iv_more_back.setVisibility(View.VISIBLE);
				} else {
					iv_more_back.setVisibility(View.INVISIBLE);
				}
				super.onPageFinished(view, url);
			}

			// 监听网页开始
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}
		});
		iv_more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no history, a tap on the arrow does nothing.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	/**
	 * 加载最近一次保存的网页
	 */
	private void loadUrl() {
		tv_more_title.setText(saveInfoService.getData("My_title"));
		// Both values are read fresh from SaveInfoService on each call, so the page changes only
		// after new My_title and My_value are saved.
		webView.loadUrl(saveInfoService.getData("My_value"));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again loads the stored address anew, even if it has not changed.
		if (!hidden) {
			loadUrl();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relativeLayout_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}

}
